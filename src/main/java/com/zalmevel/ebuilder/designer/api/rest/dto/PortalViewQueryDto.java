/*
 * Query for viewing a portal page by id, version, language and theme. builder() only creates an
 * instance, and each fluent method sets one field on that same object and returns it. build()
 * returns the object unchanged, so there is no separate builder object.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import java.io.Serializable;

public class PortalViewQueryDto implements Serializable {
    /**
     * 页面id
     */
    private Long pageId;
    /**
     * 版本id
     */
    private String versionId;

    /**
     * 语言id
     */
    private String languageId;
    /**
     * The accessors are isNoTenantPage() and setNoTenantPage(), matching the names Lombok gives
     * the same field in PageLayoutQueryDto.
     */
    private boolean isNoTenantPage;
    /**
     * 引用主题
     */
    private Long refSysTheme;
    /**
     * 当前主题
     */
    private Long currThemeId;

    /**
     * 主题版本
     */
    private String themeVersion;

    /**
     * Returns a new instance on each call, with every field null and the flag false.
     */
    public static PortalViewQueryDto builder(){
        return new PortalViewQueryDto();
    }

    public PortalViewQueryDto pageId(Long pageId){
        this.pageId = pageId;
        return this;
    }

    public PortalViewQueryDto versionId(String versionId){
        this.versionId = versionId;
        return this;
    }

    /**
     * languageId is kept as a String here, while PageLayoutQueryDto holds it as an int.
     */
    public PortalViewQueryDto languageId(String languageId){
        this.languageId = languageId;
        return this;
    }
    public PortalViewQueryDto isNoTenantPage(boolean isNoTenantPage){
        this.isNoTenantPage = isNoTenantPage;
        return this;
    }

    public PortalViewQueryDto refSysTheme(Long refSysTheme){
        this.refSysTheme = refSysTheme;
        return this;
    }
    public PortalViewQueryDto currThemeId(Long currThemeId){
        this.currThemeId = currThemeId;
        return this;
    }
    public PortalViewQueryDto themeVersion(String themeVersion){
        this.themeVersion = themeVersion;
        return this;
    }
    /**
     * Returns this rather than a copy, so calling a fluent method on the kept object later alters
     * what was built earlier.
     */
    public PortalViewQueryDto build(){
        return this;
    }

    @Override
    public String toString() {
        // Lists all seven fields, with null fields printed as "null".
        return "PortalViewQueryDto(pageId=" + pageId + ", versionId=" + versionId + ", languageId=" + languageId + ", isNoTenantPage=" + isNoTenantPage + ", refSysTheme=" + refSysTheme + ", currThemeId=" + currThemeId + ", themeVersion=" + themeVersion + ")";
    }

    public Long getPageId() {
        return pageId;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getLanguageId() {
        return languageId;
    }

    public boolean isNoTenantPage() {
        return isNoTenantPage;
    }

    public Long getRefSysTheme() {
        return refSysTheme;
    }

    public Long getCurrThemeId() {
        return currThemeId;
    }

    public String getThemeVersion() {
        return themeVersion;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setVersionId(final String versionId) {
        this.versionId = versionId;
    }

    public void setLanguageId(final String languageId) {
        this.languageId = languageId;
    }

    public void setNoTenantPage(final boolean isNoTenantPage) {
        this.isNoTenantPage = isNoTenantPage;
    }

    public void setRefSysTheme(final Long refSysTheme) {
        this.refSysTheme = refSysTheme;
    }

    public void setCurrThemeId(final Long currThemeId) {
        this.currThemeId = currThemeId;
    }

    public void setThemeVersion(final String themeVersion) {
        this.themeVersion = themeVersion;
    }
}
