/*
 * Carries one component config update for a page: page id, component id, config text, page name,
 * and the acting user and tenant. Values come through the setters, the all-argument constructor or
 * the nested builder. The builder's build() passes its stored values to that constructor in one
 * call.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import java.io.Serializable;

/**
 * 更新配置参数
 */
public class UpdateConfigDto implements Serializable {
    /**
     * 页面id
     */
    private Long pageId;
    /**
     * 组件id
     */
    private String compId;
    /**
     * 配置参数
     */
    private String config;
    /**
     * 页面名称
     */
    private String pageName;
    /**
     * 操作人id
     */
    private Long userId;
    /**
     * 租户key
     */
    private String tenantKey;

    public UpdateConfigDto() {
    }

    /**
     * Parameter order matters because four of the six are Strings. Swapping compId, config,
     * pageName or tenantKey still compiles but stores the value in another field.
     */
    public UpdateConfigDto(final Long pageId, final String compId, final String config, final String pageName, final Long userId, final String tenantKey) {
        this.pageId = pageId;
        this.compId = compId;
        this.config = config;
        this.pageName = pageName;
        this.userId = userId;
        this.tenantKey = tenantKey;
    }

    /**
     * Static entry to the builder, whose own constructor is package-private.
     */
    public static UpdateConfigDtoBuilder builder() {
        return new UpdateConfigDtoBuilder();
    }


    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setCompId(final String compId) {
        this.compId = compId;
    }

    public void setConfig(final String config) {
        this.config = config;
    }

    public void setPageName(final String pageName) {
        this.pageName = pageName;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getPageId() {
        return pageId;
    }

    public String getCompId() {
        return compId;
    }

    public String getConfig() {
        return config;
    }

    public String getPageName() {
        return pageName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    /**
     * Every field is an object type, so any value never set stays null in the built DTO.
     */
    public static class UpdateConfigDtoBuilder {
        private Long pageId;
        private String compId;
        private String config;
        private String pageName;
        private Long userId;
        private String tenantKey;

        UpdateConfigDtoBuilder() {
        }

        public UpdateConfigDtoBuilder pageId(final Long pageId) {
            this.pageId = pageId;
            return this;
        }

        public UpdateConfigDtoBuilder compId(final String compId) {
            this.compId = compId;
            return this;
        }

        public UpdateConfigDtoBuilder config(final String config) {
            this.config = config;
            return this;
        }

        public UpdateConfigDtoBuilder pageName(final String pageName) {
            this.pageName = pageName;
            return this;
        }

        public UpdateConfigDtoBuilder userId(final Long userId) {
            this.userId = userId;
            return this;
        }

        public UpdateConfigDtoBuilder tenantKey(final String tenantKey) {
            this.tenantKey = tenantKey;
            return this;
        }

        public UpdateConfigDto build() {
            // Creates a new object on each call, so a builder can be reused. Changing compId
            // between two build() calls gives two DTOs that differ only in compId.
            return new UpdateConfigDto(this.pageId, this.compId, this.config, this.pageName, this.userId, this.tenantKey);
        }

        /**
         * Overrides Object.toString without the annotation and prints every stored value,
         * including the full config string.
         */
        public String toString() {
            return "UpdateConfigDto.UpdateConfigDtoBuilder(pageId=" + this.pageId + ", compId=" + this.compId + ", config=" + this.config + ", pageName=" + this.pageName + ", userId=" + this.userId + ", tenantKey=" + this.tenantKey + ")";
        }
    }
}
