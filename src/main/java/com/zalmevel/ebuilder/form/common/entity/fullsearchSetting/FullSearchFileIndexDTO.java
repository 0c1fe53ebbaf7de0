/*
 * Carries the full-text search index settings for one file field of a form, sent as JSON with both
 * ids written as strings. Each instance points to its parent full search setting through
 * fullSearchId, and FullSearchInfoDTO gathers a list of them. Of the three switches, enableIndex
 * and enableEbIndex are primitive ints that read 0 when unset, while enableARCXMLIndex is an
 * Integer that can stay null.
 */
package com.zalmevel.ebuilder.form.common.entity.fullsearchSetting;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * 全文检索文件索引
 */
public class FullSearchFileIndexDTO implements Serializable {

    /**
     * Jackson writes this id as a JSON string, e.g. 1234 becomes "1234", which keeps the digits
     * exact past 2^53, where JavaScript numbers lose precision.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String fieldName;
    private String tenantKey;
    private String fileField;
    private int enableIndex;
    private int enableEbIndex;
    /**
     * Unlike the two int switches, this one may be null, so unboxing it into an int throws
     * NullPointerException when it was never set.
     */
    private Integer enableARCXMLIndex;
    /**
     * Id of the owning full search setting, also written as a JSON string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fullSearchId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getFileField() {
        return fileField;
    }

    public void setFileField(String fileField) {
        this.fileField = fileField;
    }

    public int getEnableIndex() {
        return enableIndex;
    }

    public void setEnableIndex(int enableIndex) {
        this.enableIndex = enableIndex;
    }

    public Integer getEnableARCXMLIndex() {
        return enableARCXMLIndex;
    }

    public void setEnableARCXMLIndex(Integer enableARCXMLIndex) {
        this.enableARCXMLIndex = enableARCXMLIndex;
    }

    public int getEnableEbIndex() {
        return enableEbIndex;
    }

    public void setEnableEbIndex(int enableEbIndex) {
        this.enableEbIndex = enableEbIndex;
    }

    public Long getFullSearchId() {
        return fullSearchId;
    }

    public void setFullSearchId(Long fullSearchId) {
        this.fullSearchId = fullSearchId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
