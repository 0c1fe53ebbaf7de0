/*
 * Carries the parameters of a page layout query: the app, module, page and page version, theme and
 * theme version, terminal type, tenant and user, language, and two string maps of app and system
 * parameters. It also carries an optional NestedStopWatch. Lombok generates the getters and
 * setters. Instances come from the nested builder, whose build() copies each stored value into a
 * fresh object through those setters. The theme reference has two names, themeId and refSysTheme,
 * and both read and write the same field.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面查询请求参数
 */
@Setter
@Getter
public class PageLayoutQueryDto implements Serializable {
    private Long appId;
    private BelongModule belongModule;
    /**
     * 页面id
     */
    private Long pageId;
    private String pageVersion;
    /**
     * 主题版本
     */
    private String themeVersion;
    /**
     * 终端类型
     */
    private TerminalType terminalType;
    /**
     * Lombok drops the "is" prefix here, so the accessors are isNoTenantPage() and
     * setNoTenantPage(), and build() relies on that setter name.
     */
    private boolean isNoTenantPage;
    private Long userId;
    private String tenantKey;

    /**
     * 当前主题
     */
    private Long currThemeId;
    /**
     * 引用主题
     */
    private Long themeId;
    /**
     * 是否需要返回自定义组件
     */
    private boolean returnCusComp;
    /**
     * 语言id
     */
    private int languageId;
    /**
     * 应用参数
     */
    private Map<String, String> params;
    /**
     * 系统参数
     */
    private Map<String, String> sysParams;

    /**
     * The stopwatch is not a query value. build() hands on the same instance given to the builder,
     * so the caller and the query code hold one shared object.
     */
    private NestedStopWatch stopWatch;

    /**
     * The constructor is package-private, so code outside this package gets instances through
     * builder().
     */
    PageLayoutQueryDto() {
    }

    public static PageLayoutQueryDtoBuilder builder() {
        return new PageLayoutQueryDtoBuilder();
    }

    /**
     * 引用主题
     */
    public Long getRefSysTheme() {
        // This getter is an alias that returns themeId, the same value getThemeId() returns.
        return this.themeId;
    }

    /**
     * The builder holds values until build(). Unset fields keep Java defaults, so languageId is 0,
     * both booleans are false and the object fields are null.
     */
    public static class PageLayoutQueryDtoBuilder {
        private Long appId;
        private Long pageId;
        private TerminalType terminalType;
        private boolean isNoTenantPage;
        private Long userId;
        private String tenantKey;
        private Long themeId;
        private boolean returnCusComp;
        private int languageId;
        private Map<String, String> params;
        private Long currThemeId;
        private String pageVersion;
        private String themeVersion;
        private BelongModule belongModule;
        private Map<String, String> sysParams;
        private NestedStopWatch stopWatch;

        PageLayoutQueryDtoBuilder() {
        }

        public PageLayoutQueryDtoBuilder appId(final Long appId) {
            this.appId = appId;
            return this;
        }

        public PageLayoutQueryDtoBuilder pageId(final Long pageId) {
            this.pageId = pageId;
            return this;
        }

        public PageLayoutQueryDtoBuilder terminalType(final TerminalType terminalType) {
            this.terminalType = terminalType;
            return this;
        }

        public PageLayoutQueryDtoBuilder isNoTenantPage(final boolean isNoTenantPage) {
            this.isNoTenantPage = isNoTenantPage;
            return this;
        }

        public PageLayoutQueryDtoBuilder userId(final Long userId) {
            this.userId = userId;
            return this;
        }

        public PageLayoutQueryDtoBuilder tenantKey(final String tenantKey) {
            this.tenantKey = tenantKey;
            return this;
        }

        public PageLayoutQueryDtoBuilder themeId(final Long themeId) {
            this.themeId = themeId;
            return this;
        }

        public PageLayoutQueryDtoBuilder returnCusComp(final boolean returnCusComp) {
            this.returnCusComp = returnCusComp;
            return this;
        }

        public PageLayoutQueryDtoBuilder languageId(final int languageId) {
            this.languageId = languageId;
            return this;
        }

        public PageLayoutQueryDtoBuilder params(final Map<String, String> params) {
            this.params = params;
            return this;
        }

        public PageLayoutQueryDtoBuilder sysParams(final Map<String, String> sysParams) {
            this.sysParams = sysParams;
            return this;
        }

        /**
         * 引用主题
         */
        public PageLayoutQueryDtoBuilder refSysTheme(final Long refSysTheme) {
            // This writes the same field as themeId(), so when both are called the later call
            // wins: themeId(5L).refSysTheme(7L) builds with themeId 7.
            this.themeId = refSysTheme;
            return this;
        }

        public PageLayoutQueryDtoBuilder currThemeId(final Long currThemeId) {
            this.currThemeId = currThemeId;
            return this;
        }

        public PageLayoutQueryDtoBuilder pageVersion(final String pageVersion) {
            this.pageVersion = pageVersion;
            return this;
        }

        public PageLayoutQueryDtoBuilder themeVersion(final String themeVersion) {
            this.themeVersion = themeVersion;
            return this;
        }

        public PageLayoutQueryDtoBuilder belongModule(final BelongModule belongModule) {
            this.belongModule = belongModule;
            return this;
        }

        public PageLayoutQueryDtoBuilder stopWatch(final NestedStopWatch stopWatch) {
            this.stopWatch = stopWatch;
            return this;
        }

        public PageLayoutQueryDto build() {
            // Each call creates a new object, so one builder can produce several DTOs. The map and
            // stopwatch references are shared among them, not copied.
            PageLayoutQueryDto pageLayoutQueryDto = new PageLayoutQueryDto();
            pageLayoutQueryDto.setPageId(this.pageId);
            pageLayoutQueryDto.setTerminalType(this.terminalType);
            pageLayoutQueryDto.setNoTenantPage(this.isNoTenantPage);
            pageLayoutQueryDto.setLanguageId(this.languageId);
            pageLayoutQueryDto.setThemeId(this.themeId);
            pageLayoutQueryDto.setReturnCusComp(this.returnCusComp);
            pageLayoutQueryDto.setTenantKey(this.tenantKey);
            pageLayoutQueryDto.setUserId(this.userId);
            pageLayoutQueryDto.setParams(this.params);
            pageLayoutQueryDto.setSysParams(this.sysParams);
            pageLayoutQueryDto.setPageVersion(this.pageVersion);
            pageLayoutQueryDto.setCurrThemeId(this.currThemeId);
            pageLayoutQueryDto.setThemeVersion(this.themeVersion);
            pageLayoutQueryDto.setAppId(this.appId);
            pageLayoutQueryDto.setBelongModule(this.belongModule);
            pageLayoutQueryDto.setStopWatch(this.stopWatch);
            return pageLayoutQueryDto;
        }

        @Override
        public String toString() {
            // Only pageId through languageId are printed. The appId, version, module, map and
            // stopwatch values are left out of the text.
            return "PageLayoutQueryDto.PageLayoutQueryDtoBuilder(pageId=" + this.pageId + ", terminalType=" + this.terminalType + ", isNoTenantPage=" + this.isNoTenantPage + ", userId=" + this.userId + ", tenantKey=" + this.tenantKey + ", themeId=" + this.themeId + ", returnCusComp=" + this.returnCusComp + ", languageId=" + this.languageId + ")";
        }
    }

}
