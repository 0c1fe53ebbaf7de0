/*
 * Consumes messages from the async topic projectWxSubscription. Each JSON payload is parsed into a
 * map, three values are copied into a WxCallbackMessage, and qrCodeService.handleWxCallback
 * processes it. The service is supplied through the constructor of this Spring component.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.consumer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.coms.dev.qrcode.dto.WxCallbackMessage;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.IQrCodeService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WxSubscription {
    private static final Logger log = LoggerFactory.getLogger(WxSubscription.class);
    private final IQrCodeService qrCodeService;

    public WxSubscription(IQrCodeService qrCodeService) {
        this.qrCodeService = qrCodeService;
    }

    @AsyncListener(
        topic = "projectWxSubscription"
    )
    public AsyncListenerResultBean subscription(AsyncBean<String> request) {
        String message = request.getMessage();
        log.info("微信扫码订阅消息：{}", message);
        Map<String, Object> messageMap = (Map)JSONUtil.parse(request.getMessage(), new TypeReference<Map<String, Object>>() {
        });
        WxCallbackMessage wxCallbackMessage = new WxCallbackMessage();
        // Keys are read as spelled in the payload, senceCode and lowercase employeeid, so they
        // must match the producer exactly even though the setters use other spellings.
        wxCallbackMessage.setSceneCode(MapUtils.getString(messageMap, "senceCode"));
        wxCallbackMessage.setTenantKey(MapUtils.getString(messageMap, "tenantKey"));
        wxCallbackMessage.setEmployeeId(MapUtils.getString(messageMap, "employeeid"));
        this.qrCodeService.handleWxCallback(wxCallbackMessage);
        // Success is reported only after handleWxCallback returns; if it throws, the exception
        // leaves this method and no result is built.
        AsyncListenerResultBean result = new AsyncListenerResultBean();
        result.setStatus(true);
        return result;
    }
}
