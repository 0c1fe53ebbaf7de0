/*
 * Holds where a dataset sits and who created it: application id and name, page name and id,
 * component name and id, creation time as a string and creator id. Instances come from the nested
 * builder, which gathers values in its own fields and only calls the package-private constructor
 * in build(), so each build() yields a fresh object. equals and hashCode both cover all eight
 * fields in the same order, which keeps equal objects on equal hash codes, and canEqual lets a
 * subclass refuse equality with its parent type.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import java.io.Serializable;

public class DatasetInfoDto implements Serializable {

    /**
     * 应用的id
     */
    private Long appId;
    /**
     * 应用名
     */
    private String appName;
    /**
     * 页面名
     */
    private String pageName;
    /**
     * 页面的id
     */
    private Long pageId;
    /**
     * 组件名
     */
    private String compName;
    /**
     * 组件id
     */
    private String compId;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 创建人id
     */
    private Long creator;

    /**
     * Package-private, so code outside this package has to go through builder(); arguments are
     * assigned field for field with no checks, so any of them may be null.
     */
    DatasetInfoDto(final Long appId, final String appName, final String pageName, final Long pageId, final String compName,
            final String compId, final String createTime, final Long creator) {
        this.appId = appId;
        this.appName = appName;
        this.pageName = pageName;
        this.pageId = pageId;
        this.compName = compName;
        this.compId = compId;
        this.createTime = createTime;
        this.creator = creator;
    }

    public static DatasetInfoDtoBuilder builder() {
        return new DatasetInfoDtoBuilder();
    }

    public Long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPageName() {
        return pageName;
    }

    public Long getPageId() {
        return pageId;
    }

    public String getCompName() {
        return compName;
    }

    public String getCompId() {
        return compId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setPageName(final String pageName) {
        this.pageName = pageName;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setCompName(final String compName) {
        this.compName = compName;
    }

    public void setCompId(final String compId) {
        this.compId = compId;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(final Long creator) {
        this.creator = creator;
    }

    /**
     * Two objects are equal only when the other is a DatasetInfoDto whose canEqual accepts this
     * one and all eight fields match, where two nulls count as a match and a null against a value
     * does not.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DatasetInfoDto)) {
            return false;
        }
        DatasetInfoDto other = (DatasetInfoDto) o;
        // Asking the other object rather than this one means a subclass that overrides canEqual
        // can reject a plain DatasetInfoDto, so equals gives the same answer whichever side it is
        // called on.
        if (!other.canEqual(this)) {
            return false;
        }
        // Fields are compared in a fixed order, the three Long ids first and then the five
        // strings; the first mismatch returns false without looking at the rest.
        Object this$appId = getAppId();
        Object other$appId = other.getAppId();
        // When this value is null the fields differ only if the other is not null; otherwise the
        // value's own equals decides.
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) {
            return false;
        }
        Object this$pageId = getPageId();
        Object other$pageId = other.getPageId();
        if (this$pageId == null ? other$pageId != null : !this$pageId.equals(other$pageId)) {
            return false;
        }
        Object this$creator = getCreator();
        Object other$creator = other.getCreator();
        if (this$creator == null ? other$creator != null : !this$creator.equals(other$creator)) {
            return false;
        }
        Object this$appName = getAppName();
        Object other$appName = other.getAppName();
        if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName)) {
            return false;
        }
        Object this$pageName = getPageName();
        Object other$pageName = other.getPageName();
        if (this$pageName == null ? other$pageName != null : !this$pageName.equals(other$pageName)) {
            return false;
        }
        Object this$compName = getCompName();
        Object other$compName = other.getCompName();
        if (this$compName == null ? other$compName != null : !this$compName.equals(other$compName)) {
            return false;
        }
        Object this$compId = getCompId();
        Object other$compId = other.getCompId();
        if (this$compId == null ? other$compId != null : !this$compId.equals(other$compId)) {
            return false;
        }
        Object this$createTime = getCreateTime();
        Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for any DatasetInfoDto, subclasses included; a subclass that overrides it to
     * test for its own type makes equals between it and the base class false in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DatasetInfoDto;
    }

    /**
     * Folds each field into a running total by multiplying by 59 and adding that field's hash, or
     * 43 for a null field, in the same field order that equals uses.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $appId = getAppId();
        // Worked example with every field null: result goes 1, then 1*59+43 = 102, then 102*59+43
        // = 6061, and so on through all eight fields, with int overflow wrapping around silently.
        result = result * 59 + ($appId == null ? 43 : $appId.hashCode());
        Object $pageId = getPageId();
        result = result * 59 + ($pageId == null ? 43 : $pageId.hashCode());
        Object $creator = getCreator();
        result = result * 59 + ($creator == null ? 43 : $creator.hashCode());
        Object $appName = getAppName();
        result = result * 59 + ($appName == null ? 43 : $appName.hashCode());
        Object $pageName = getPageName();
        result = result * 59 + ($pageName == null ? 43 : $pageName.hashCode());
        Object $compName = getCompName();
        result = result * 59 + ($compName == null ? 43 : $compName.hashCode());
        Object $compId = getCompId();
        result = result * 59 + ($compId == null ? 43 : $compId.hashCode());
        Object $createTime = getCreateTime();
        result = result * 59 + ($createTime == null ? 43 : $createTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Reads every field through its getter, so unset values print as the text null.
        return "DatasetInfoDto(appId=" + getAppId() + ", appName=" + getAppName() + ", pageName=" + getPageName() + ", pageId=" + getPageId()
                + ", compName="
                + getCompName() + ", compId=" + getCompId() + ", createTime=" + getCreateTime() + ", creator=" + getCreator() + ")";
    }

    /**
     * Keeps its own value for each field until build(), so the builder can be reused or changed
     * after build() without touching objects already built.
     */
    public static class DatasetInfoDtoBuilder {
        private Long appId;
        private String appName;
        private String pageName;
        private Long pageId;
        private String compName;
        private String compId;
        private String createTime;
        private Long creator;

        DatasetInfoDtoBuilder() {
        }

        public DatasetInfoDtoBuilder appId(final Long appId) {
            this.appId = appId;
            return this;
        }

        public DatasetInfoDtoBuilder appName(final String appName) {
            this.appName = appName;
            return this;
        }

        public DatasetInfoDtoBuilder pageName(final String pageName) {
            this.pageName = pageName;
            return this;
        }

        public DatasetInfoDtoBuilder pageId(final Long pageId) {
            this.pageId = pageId;
            return this;
        }

        public DatasetInfoDtoBuilder compName(final String compName) {
            this.compName = compName;
            return this;
        }

        public DatasetInfoDtoBuilder compId(final String compId) {
            this.compId = compId;
            return this;
        }

        public DatasetInfoDtoBuilder createTime(final String createTime) {
            this.createTime = createTime;
            return this;
        }

        public DatasetInfoDtoBuilder creator(final Long creator) {
            this.creator = creator;
            return this;
        }

        /**
         * Passes the fields in the constructor's parameter order; any field never set goes in as
         * null.
         */
        public DatasetInfoDto build() {
            return new DatasetInfoDto(this.appId, this.appName, this.pageName, this.pageId, this.compName, this.compId, this.createTime, this.creator);
        }

        @Override
        public String toString() {
            // Shows the builder's pending values, not those of any DatasetInfoDto already built.
            return "DatasetInfoDto.DatasetInfoDtoBuilder(appId=" + this.appId + ", appName=" + this.appName + ", pageName=" + this.pageName + ", pageId="
                    + this.pageId + ", compName=" + this.compName + ", compId=" + this.compId + ", createTime=" + this.createTime + ", creator="
                    + this.creator + ")";
        }
    }
}
