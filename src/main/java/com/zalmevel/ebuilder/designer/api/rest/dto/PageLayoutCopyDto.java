/*
 * Carries the inputs for copying a page layout: the source page id, a target id, whether the page
 * has no tenant, the module it is assigned to, and the employee and tenant it runs for. Values go
 * in through setters, the all-arguments constructor, or the nested builder, which keeps them in
 * its own fields and calls that constructor on build(), giving a new object each time. Fields are
 * read back through plain getters, with the flag read by isNoTenantPage().
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.enums.BelongModule;

import java.io.Serializable;

public class PageLayoutCopyDto implements Serializable {

    /**
     * pageId
     */
    private Long pageId;
    /**
     * targetId
     */
    private Long targetId;
    /**
     * 是否无租户页面
     */
    private boolean isNoTenantPage;

    /**
     * 分配至的模块编码
     */
    private BelongModule targetBelongModule;

    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * 租户key
     */
    private String tenantKey;

    public PageLayoutCopyDto() {
    }

    /**
     * Arguments follow field order; because isNoTenantPage is a primitive boolean a value must be
     * passed for it, while the Long, enum and String arguments may be null.
     */
    public PageLayoutCopyDto(Long pageId, Long targetId, boolean isNoTenantPage, BelongModule targetBelongModule, Long employeeId, String tenantKey) {
        this.pageId = pageId;
        this.targetId = targetId;
        this.isNoTenantPage = isNoTenantPage;
        this.targetBelongModule = targetBelongModule;
        this.employeeId = employeeId;
        this.tenantKey = tenantKey;
    }

    public static PageLayoutCopyDtoBuilder builder() {
        return new PageLayoutCopyDtoBuilder();
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setTargetId(final Long targetId) {
        this.targetId = targetId;
    }

    /**
     * Named after the bean property noTenantPage, so it pairs with isNoTenantPage() rather than
     * taking the field's own name.
     */
    public void setNoTenantPage(final boolean isNoTenantPage) {
        this.isNoTenantPage = isNoTenantPage;
    }

    public void setTargetBelongModule(final BelongModule targetBelongModule) {
        this.targetBelongModule = targetBelongModule;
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

    public Long getTargetId() {
        return targetId;
    }

    public boolean isNoTenantPage() {
        return isNoTenantPage;
    }

    public BelongModule getTargetBelongModule() {
        return targetBelongModule;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public static class PageLayoutCopyDtoBuilder {
        private Long pageId;
        private Long targetId;
        /**
         * Defaults to false, so if isNoTenantPage(boolean) is never called, build() passes false
         * to the constructor.
         */
        private boolean isNoTenantPage;
        private BelongModule targetBelongModule;
        private Long employeeId;
        private String tenantKey;

        /**
         * Package-private, so callers outside this package obtain a builder only from
         * PageLayoutCopyDto.builder().
         */
        PageLayoutCopyDtoBuilder() {
        }

        public PageLayoutCopyDtoBuilder pageId(final Long pageId) {
            this.pageId = pageId;
            return this;
        }

        public PageLayoutCopyDtoBuilder targetId(final Long targetId) {
            this.targetId = targetId;
            return this;
        }

        public PageLayoutCopyDtoBuilder isNoTenantPage(final boolean isNoTenantPage) {
            this.isNoTenantPage = isNoTenantPage;
            return this;
        }

        public PageLayoutCopyDtoBuilder targetBelongModule(final BelongModule targetBelongModule) {
            this.targetBelongModule = targetBelongModule;
            return this;
        }

        public PageLayoutCopyDtoBuilder employeeId(final Long employeeId) {
            this.employeeId = employeeId;
            return this;
        }

        public PageLayoutCopyDtoBuilder tenantKey(final String tenantKey) {
            this.tenantKey = tenantKey;
            return this;
        }

        /**
         * Each call creates a new PageLayoutCopyDto from the builder's current values, so one
         * builder can produce several objects that differ only in the fields changed between
         * calls.
         */
        public PageLayoutCopyDto build() {
            return new PageLayoutCopyDto(this.pageId, this.targetId, this.isNoTenantPage, this.targetBelongModule, this.employeeId, this.tenantKey);
        }

        @Override
        public String toString() {
            // Reports the builder's pending values, with the flag printed as true or false and
            // unset references as null.
            return "PageLayoutCopyDto.PageLayoutCopyDtoBuilder(pageId=" + this.pageId + ", targetId=" + this.targetId + ", isNoTenantPage=" + this.isNoTenantPage + ", targetBelongModule=" + this.targetBelongModule + ", employeeId=" + this.employeeId + ", tenantKey=" + this.tenantKey + ")";
        }
    }
}
