/*
 * Message model for one step in a data-flow run: it holds the task and target ids, the service and
 * its IP, node status, error text, node count and the previous node's time, action and operate
 * types, trace id, tenant and creator. Only getters and setters act on the state, and
 * publishkitGroupKey is the one field with a non-null default. The class is marked deprecated and
 * is Serializable.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import java.io.Serializable;

/**
 * Marked deprecated, so the compiler warns at every use, but it keeps working for senders and
 * receivers that still exchange it.
 */
@Deprecated
public class DataFlowMessageDTO implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible changes.
     * Changing the value breaks deserialization of those copies.
     */
    private static final long serialVersionUID = 6458096973483849034L;

    /**
     * 主键
     */
    private Long id;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 目标对象ID
     */
    private String targetId;

    /**
     * 服务名
     */
    private String serviceName;

    /**
     * 节点报错信息
     */
    private String nodeErrorMsg;

    /**
     * 节点信息（记录当前节点信息）
     */
    private String nodeInfo;

    /**
     * 执行节点数
     */
    private Integer nodeNum;

    /**
     * 前一个节点时间
     */
    private Long preNodeTime;

    /**
     * 操作类型
     */
    private String actionType;

    /**
     * 数据类型
     */
    private String ietype;

    /**
     * 操作类型（入栈或者出栈）
     */
    private String operateType;

    /**
     * 节点状态
     */
    private String nodeStatus;

    /**
     * 自定义值传递
     */
    private String publishkitGroupKey = String.valueOf('0');

    /**
     * 链路追踪ID
     */
    private Long traceId;

    /**
     * 当前时服务的ip
     */
    private String serviceIp;

    /**
     * 租户id
     */
    private String tenantKey;

    /**
     * 操作人
     */
    private Long creator;

    /**
     * Every field is a wrapper or String with no default except publishkitGroupKey, so each getter
     * below returns null until its setter runs.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getNodeErrorMsg() {
        return nodeErrorMsg;
    }

    public void setNodeErrorMsg(String nodeErrorMsg) {
        this.nodeErrorMsg = nodeErrorMsg;
    }

    public String getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(String nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    /**
     * Integer rather than int, so an unset count reads as null and must be checked before
     * unboxing.
     */
    public Integer getNodeNum() {
        return nodeNum;
    }

    public void setNodeNum(Integer nodeNum) {
        this.nodeNum = nodeNum;
    }

    /**
     * Long holding the previous node's time. The unit is decided by whoever sets it.
     */
    public Long getPreNodeTime() {
        return preNodeTime;
    }

    public void setPreNodeTime(Long preNodeTime) {
        this.preNodeTime = preNodeTime;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(String nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    /**
     * Returns the one-character string "0" from String.valueOf('0') unless a setter has replaced
     * it.
     */
    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    /**
     * Accepts null and overwrites the "0" default. The default is not restored afterwards.
     */
    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public Long getTraceId() {
        return traceId;
    }

    public void setTraceId(Long traceId) {
        this.traceId = traceId;
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * Fully qualified Override annotation, which behaves exactly like the short form.
     */
    @java.lang.Override
    public String toString() {
        // Prints 13 of the 17 fields, in an order that differs from declaration. nodeStatus,
        // traceId, tenantKey and creator are not included, so they do not show in this output.
        return "DataFlowMessageDTO{" +
                "id=" + id +
                ", taskId='" + taskId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", nodeErrorMsg='" + nodeErrorMsg + '\'' +
                ", nodeInfo='" + nodeInfo + '\'' +
                ", nodeNum=" + nodeNum +
                ", preNodeTime=" + preNodeTime +
                ", actionType='" + actionType + '\'' +
                ", ietype='" + ietype + '\'' +
                ", serviceIp='" + serviceIp + '\'' +
                ", operateType='" + operateType + '\'' +
                ", publishkitGroupKey='" + publishkitGroupKey + '\'' +
                '}';
    }
}
