/*
 * Fills request bodies bound to Map or BaseRequest controller parameters in the form package with
 * the current user, a trace id from the traceId header and a mobile flag from the User-Agent
 * header. supports picks the parameters to handle. afterBodyRead then runs after the body has been
 * converted, reads the headers through getTraceId and isMobile, and merges the values in.
 */
package com.zalmevel.ebuilder.form.handler;

import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;


/**
 * 对请求中单独加的参数进行处理
 *
 */
@RestControllerAdvice(basePackages = {"com.zalmevel.ebuilder.form"})
public class BaseRequestAdvice extends RequestBodyAdviceAdapter {

    private static final Logger log = LoggerFactory.getLogger(BaseRequestAdvice.class);

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Tested against the declared parameter type, so a Map or any BaseRequest subclass
        // qualifies whatever the JSON body holds.
        return  Map.class.isAssignableFrom(methodParameter.getParameterType()) || BaseRequest.class.isAssignableFrom(methodParameter.getParameterType());
    }

    @Override
    public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        try {
            HttpHeaders headers = inputMessage.getHeaders();
            String traceId = getTraceId(headers);
            boolean isMobile = isMobile(headers);
            SimpleEmployee user = UserContext.getCurrentUser();

            if(body instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) body;
                // put rather than putIfAbsent: a user key sent by the client is always replaced
                // with the one from UserContext, while traceId and isMobile keep any
                // client-supplied values.
                map.put("user", user);
                map.putIfAbsent("traceId", traceId);
                map.putIfAbsent("isMobile", isMobile);
            } else if(body instanceof BaseRequest) {
                BaseRequest baseRequest = (BaseRequest) body;
                baseRequest.setUserIfAbsent(user);
                baseRequest.setTraceIdIfAbsent(traceId);
                baseRequest.setIsMobileIfAbsent(isMobile);
            }
        } catch (Exception e) {
            // Any failure, such as a map that rejects put, is only logged, and the body continues
            // unchanged or partly filled.
            log.error("BaseRequestAdvice error:", e);
        }
        return super.afterBodyRead(body, inputMessage, parameter, targetType, converterType);
    }

    protected static String getTraceId(HttpHeaders headers){
        // Spring's HttpHeaders looks names up without regard to case. Only the first value is
        // used, and a missing header yields an empty string.
        List<String> values =  headers.get("traceId");
        String value = "";
        if(Util.isNotEmpty(values)){
            value = values.get(0);
        }
        return value;
    }

    protected static boolean isMobile(HttpHeaders headers){
        List<String> values =  headers.get("user-agent");
        boolean isMobile = false;
        if(Util.isNotEmpty(values)){
            String value = values.get(0);
            // Hutool classifies the first User-Agent value; with no header the flag stays false.
            UserAgent ua = UserAgentUtil.parse(value);
            isMobile = ua.isMobile();
        }
        return isMobile;
    }
}
