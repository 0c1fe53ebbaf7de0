/*
 * Holds the settings for generating one QR code: what it encodes (qrContentType and qrContent),
 * inviter and callback identifiers, and free-form custom parameters, on top of the scan and
 * validity limits inherited from QrcodeValidatorConfig. It declares no equals, hashCode or
 * toString of its own. The inherited ones therefore compare, hash and print only the parent's
 * eight fields, so two configs that differ only in qrContent are equal.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class QrCodeConfig extends QrcodeValidatorConfig {
    private String agentKey;
    private String weChatOfficalId;
    private String inviter;
    private String inviterEsbId;
    private String callBackEsbId;
    private Map<String, Object> qrCodeCustomParams;
    private String qrContentType;
    private String qrContent;

    public QrCodeConfig() {
    }

    public String getAgentKey() {
        return this.agentKey;
    }

    public void setAgentKey(String agentKey) {
        this.agentKey = agentKey;
    }

    public String getInviter() {
        return this.inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getCallBackEsbId() {
        return this.callBackEsbId;
    }

    public void setCallBackEsbId(String callBackEsbId) {
        this.callBackEsbId = callBackEsbId;
    }

    public String getInviterEsbId() {
        return this.inviterEsbId;
    }

    public void setInviterEsbId(String inviterEsbId) {
        this.inviterEsbId = inviterEsbId;
    }

    public String getWeChatOfficalId() {
        return this.weChatOfficalId;
    }

    public void setWeChatOfficalId(String weChatOfficalId) {
        this.weChatOfficalId = weChatOfficalId;
    }

    public Map<String, Object> getQrcodeCustomParams() {
        // Never returns null. When no map was set, it returns a fresh empty HashMap that is not
        // stored in the field, so entries put into it are lost; call setQrcodeCustomParams first
        // to make additions stick.
        return Optional.ofNullable(this.qrCodeCustomParams).orElse(new HashMap(1));
    }

    public void setQrcodeCustomParams(Map<String, Object> customParams) {
        this.qrCodeCustomParams = customParams;
    }

    public String getQrContent() {
        return this.qrContent;
    }

    public void setQrContent(String content) {
        this.qrContent = content;
    }

    public String getQrContentType() {
        return this.qrContentType;
    }

    public void setQrContentType(String qrContentType) {
        this.qrContentType = qrContentType;
    }
}
