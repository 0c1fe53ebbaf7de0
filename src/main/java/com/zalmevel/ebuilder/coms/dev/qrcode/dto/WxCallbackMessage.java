/*
 * Mutable holder for three strings, a scene code, an employee id and a tenant key, that
 * IQrCodeService.handleWxCallback accepts. It has only the default constructor and does no
 * validation.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.dto;

/**
 * 微信消息
 *
 */
public class WxCallbackMessage {
    private String sceneCode;
    private String employeeId;
    private String tenantKey;

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

}
