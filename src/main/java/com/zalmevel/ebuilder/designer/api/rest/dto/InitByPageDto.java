/*
 * Bundles a list of page layout entities with a page name and an application id into one
 * serializable object. It can be made empty and filled through setters, made in one step with the
 * three-argument constructor, or assembled with the nested builder, whose build() passes whatever
 * values it holds to that constructor, so unset ones arrive as null.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

import java.io.Serializable;
import java.util.List;

public class InitByPageDto implements Serializable {

    /**
     * The constructor, setter and builder all keep this list by reference, so the caller and this
     * object share the same list.
     */
    private List<PageLayoutEntity> pageLayouts;
    private String pageName;
    private Long appId;

    public InitByPageDto() {
    }

    public InitByPageDto(List<PageLayoutEntity> pageLayouts, String pageName, Long appId) {
        this.pageLayouts = pageLayouts;
        this.pageName = pageName;
        this.appId = appId;
    }

    public static InitByPageDtoBuilder builder() {
        return new InitByPageDtoBuilder();
    }

    public void setPageLayouts(final List<PageLayoutEntity> pageLayouts) {
        this.pageLayouts = pageLayouts;
    }

    public void setPageName(final String pageName) {
        this.pageName = pageName;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public List<PageLayoutEntity> getPageLayouts() {
        return pageLayouts;
    }

    public String getPageName() {
        return pageName;
    }

    public Long getAppId() {
        return appId;
    }

    public static class InitByPageDtoBuilder {
        private List<PageLayoutEntity> pageLayouts;
        private String pageName;
        private Long appId;

        /**
         * Package-private, so outside this package the builder is reached only through
         * InitByPageDto.builder().
         */
        InitByPageDtoBuilder() {
        }

        public InitByPageDtoBuilder pageLayouts(final List<PageLayoutEntity> pageLayouts) {
            this.pageLayouts = pageLayouts;
            return this;
        }

        public InitByPageDtoBuilder pageName(final String pageName) {
            this.pageName = pageName;
            return this;
        }

        public InitByPageDtoBuilder appId(final Long appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Creates a new InitByPageDto on each call, though every object built from one builder
         * shares the same pageLayouts list.
         */
        public InitByPageDto build() {
            return new InitByPageDto(this.pageLayouts, this.pageName, this.appId);
        }

        @Override
        public String toString() {
            // Describes the builder's pending values, not a built object.
            return "InitByPageDto.InitByPageDtoBuilder(pageLayouts=" + this.pageLayouts + ", pageName=" + this.pageName + ", appId=" + this.appId + ")";
        }
    }
}
