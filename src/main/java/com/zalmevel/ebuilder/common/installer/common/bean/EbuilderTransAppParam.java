/*
 * Carries the inputs for an app transfer as one serializable bean: the tenant and operating
 * employee, the module enum, a market group key, and flags for a single main app and for a
 * supplemental app with its attachment id. It has only getters and setters and checks nothing.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderTransModuleEnum;

import java.io.Serializable;

public class EbuilderTransAppParam implements Serializable {
    /**
     * Fixed, so serialized instances stay readable across builds as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1169934189294993820L;
    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * 当前用户id
     */
    private Long employeeId;
    /**
     * 所属模块
     */
    private EbuilderTransModuleEnum moduleEnum;
    /**
     * 是否需要一个唯一的主应用
     */
    private Boolean onlyOneApp;
    /**
     * 生态市场信息
     */
    private String publishkitGroupKey;
    /**
     * 是否为增量应用
     */
    private Boolean supplementalApp;
    /**
     * 应用附件id
     */
    private Long supplementalFileId;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public EbuilderTransModuleEnum getModuleEnum() {
        return moduleEnum;
    }

    public void setModuleEnum(EbuilderTransModuleEnum moduleEnum) {
        this.moduleEnum = moduleEnum;
    }

    /**
     * Returns a Boolean that may be null. Unboxing it into a boolean then throws
     * NullPointerException, so compare with Boolean.TRUE.equals.
     */
    public Boolean getOnlyOneApp() {
        return onlyOneApp;
    }

    public void setOnlyOneApp(Boolean onlyOneApp) {
        this.onlyOneApp = onlyOneApp;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    /**
     * Nullable like onlyOneApp, so an unset flag reads as null, not false.
     */
    public Boolean getSupplementalApp() {
        return supplementalApp;
    }

    public void setSupplementalApp(Boolean supplementalApp) {
        this.supplementalApp = supplementalApp;
    }

    public Long getSupplementalFileId() {
        return supplementalFileId;
    }

    public void setSupplementalFileId(Long supplementalFileId) {
        this.supplementalFileId = supplementalFileId;
    }
}
