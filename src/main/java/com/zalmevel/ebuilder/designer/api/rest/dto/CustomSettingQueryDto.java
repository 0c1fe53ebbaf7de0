/*
 * Collects the inputs for a custom setting query: page, terminal type, whether the page has no
 * tenant, current theme id, theme version, system theme reference, employee and tenant. Unlike the
 * other builders in this package, builder() simply returns a new instance of this class, and each
 * fluent method sets one field on that instance and returns it, so a chain such as
 * builder().pageId(1L).tenantKey(k) fills the object in place. Plain setters and getters sit
 * alongside the fluent methods for bean-style access to the same fields.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.io.Serializable;

public class CustomSettingQueryDto implements Serializable {

    /**
     * These three fields have package access, unlike the private ones below, so classes in the
     * same package can read and write them without the accessors.
     */
    Long pageId;
    TerminalType terminalType;
    /**
     * Primitive boolean, so it reads false until set through isNoTenantPage(boolean) or
     * setNoTenantPage.
     */
    boolean isNoTenantPage;
    private Long currThemeId;
    private String themeVersion;
    private Long refSysTheme;
    private Long employeeId;
    private String tenantKey;

    public static CustomSettingQueryDto builder() {
        return new CustomSettingQueryDto();
    }

    public CustomSettingQueryDto pageId(Long pageId) {
        this.pageId = pageId;
        return this;
    }

    public CustomSettingQueryDto terminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
        return this;
    }

    /**
     * Shares its name with the getter isNoTenantPage(); with an argument it sets the flag and
     * returns this, without one it reads the flag.
     */
    public CustomSettingQueryDto isNoTenantPage(boolean isNoTenantPage) {
        this.isNoTenantPage = isNoTenantPage;
        return this;
    }

    public CustomSettingQueryDto currThemeId(Long currThemeId) {
        this.currThemeId = currThemeId;
        return this;
    }

    public CustomSettingQueryDto themeVersion(String themeVersion) {
        this.themeVersion = themeVersion;
        return this;
    }

    public CustomSettingQueryDto refSysTheme(Long refSysTheme) {
        this.refSysTheme = refSysTheme;
        return this;
    }

    public CustomSettingQueryDto employeeId(Long employeeId) {
        this.employeeId = employeeId;
        return this;
    }

    public CustomSettingQueryDto tenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
        return this;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setTerminalType(final TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Under JavaBeans naming, setNoTenantPage and isNoTenantPage together expose a property called
     * noTenantPage, not isNoTenantPage.
     */
    public void setNoTenantPage(final boolean isNoTenantPage) {
        this.isNoTenantPage = isNoTenantPage;
    }

    public void setCurrThemeId(final Long currThemeId) {
        this.currThemeId = currThemeId;
    }

    public void setThemeVersion(final String themeVersion) {
        this.themeVersion = themeVersion;
    }

    public void setRefSysTheme(final Long refSysTheme) {
        this.refSysTheme = refSysTheme;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getPageId() {
        return pageId;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public boolean isNoTenantPage() {
        return isNoTenantPage;
    }

    public Long getCurrThemeId() {
        return currThemeId;
    }

    public String getThemeVersion() {
        return themeVersion;
    }

    public Long getRefSysTheme() {
        return refSysTheme;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public CustomSettingQueryDto() {
    }
}
