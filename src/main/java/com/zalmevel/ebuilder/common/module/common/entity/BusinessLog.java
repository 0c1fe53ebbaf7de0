/*
 * Records one business call together with exception details: the class and method it belongs to,
 * the method arguments, the exception message and stack, and a trace id. It also holds request
 * context: server and client IP, URL, request parameters and user agent. It has no behaviour
 * beyond its accessors, except toString, which turns the whole record into JSON through JSONUtil.
 */
package com.zalmevel.ebuilder.common.module.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.serializer.StackTraceElementArraySerializer;
import com.zalmevel.ebuilder.common.util.JSONUtil;

/**
 * Inherits its identity and common columns from BaseEntity.
 */
public class BusinessLog extends BaseEntity {
  // 所属的类名
  private String belongClass ;
  // 所属的方法名
  private String belongMethod;
  // 方法参数
  private Object[] methodParams;
  // 异常详情
  private String exceptionMessage;
  /**
   * Jackson writes this array through StackTraceElementArraySerializer instead of its default
   * handling.
   */
  @JsonSerialize(using = StackTraceElementArraySerializer.class)
  private StackTraceElement[] exceptionStack;
  // 本次请求traceId
  private String traceId;
  // 服务器ip地址
  private String serverIp;
  // 客户端ip地址
  private String requestIp;
  // 请求地址
  private String requestUrl;
  // 请求参数
  private String requestParams;
  // 请求用户终端信息, user agent
  private String userAgent;

  /**
   * Printing or string-concatenating a BusinessLog yields JSONUtil's serialized form of every
   * field, not Object's default text.
   */
  @Override
  public String toString() {
    return JSONUtil.stringify(this);
  }

  public String getBelongClass() {
    return belongClass;
  }

  public String getBelongMethod() {
    return belongMethod;
  }

  /**
   * Returns the stored array itself, so changes made by the caller show up in this record.
   */
  public Object[] getMethodParams() {
    return methodParams;
  }

  public String getExceptionMessage() {
    return exceptionMessage;
  }

  /**
   * Returns the same array instance that was stored; it is not copied.
   */
  public StackTraceElement[] getExceptionStack() {
    return exceptionStack;
  }

  public String getTraceId() {
    return traceId;
  }

  public String getServerIp() {
    return serverIp;
  }

  public String getRequestIp() {
    return requestIp;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public String getRequestParams() {
    return requestParams;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setBelongClass(final String belongClass) {
    this.belongClass = belongClass;
  }

  public void setBelongMethod(final String belongMethod) {
    this.belongMethod = belongMethod;
  }

  /**
   * Keeps a reference to the caller's array; later changes to that array are visible here.
   */
  public void setMethodParams(final Object[] methodParams) {
    this.methodParams = methodParams;
  }

  public void setExceptionMessage(final String exceptionMessage) {
    this.exceptionMessage = exceptionMessage;
  }

  /**
   * Stores the array reference as given; null is accepted.
   */
  public void setExceptionStack(final StackTraceElement[] exceptionStack) {
    this.exceptionStack = exceptionStack;
  }

  public void setTraceId(final String traceId) {
    this.traceId = traceId;
  }

  public void setServerIp(final String serverIp) {
    this.serverIp = serverIp;
  }

  public void setRequestIp(final String requestIp) {
    this.requestIp = requestIp;
  }

  public void setRequestUrl(final String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public void setRequestParams(final String requestParams) {
    this.requestParams = requestParams;
  }

  public void setUserAgent(final String userAgent) {
    this.userAgent = userAgent;
  }
}
