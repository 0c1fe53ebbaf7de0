/*
 * Carries a custom list view's id, name, description, tenant key and third-party flag, plus the
 * label ids used to look up its translated name and description. The three Long ids are written to
 * JSON as strings through ToStringSerializer, so clients that read JSON numbers as doubles do not
 * round large ids. The rest is plain getters and setters.
 */
package com.zalmevel.ebuilder.form.base.dto.view;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

/**
 *  自定义视图管理dto
 */
public class ListInfoDto {
    /**
     * 列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;

    /**
     * 视图名称
     */
    private String name;

    /**
     * 视图描述
     */
    private String describe;

    /**
     * 租户标识
     */
    private String tenantKey;

    /**
     * 是否第三方系统专用
     */
    private Integer thirdPartyFlag;

    /**
     * 名称多语key
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;

    /**
     * 描述多语key
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewDescribeLabelId;

    /**
     * Lets Jackson and similar binders create an empty instance and fill it through setters.
     */
    public ListInfoDto() {
    }

    /**
     * Sets the five core fields only; nameLabelId and viewDescribeLabelId stay null until their
     * setters are called.
     */
    public ListInfoDto(Long listId, String name, String describe, String tenantKey, Integer thirdPartyFlag) {
        this.listId = listId;
        this.name = name;
        this.describe = describe;
        this.tenantKey = tenantKey;
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    /**
     * No range check is made here, so any Integer, including null, is stored as given.
     */
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public Long getViewDescribeLabelId() {
        return viewDescribeLabelId;
    }

    public void setViewDescribeLabelId(Long viewDescribeLabelId) {
        this.viewDescribeLabelId = viewDescribeLabelId;
    }
}
