/*
 * Carries one row of a batch-add configuration between the server and JSON clients. Jackson reads
 * it leniently, writes only its non-null properties and sends every Long identifier as a JSON
 * string. The class holds no logic: callers fill it through setters and read it through getters,
 * and Jackson reaches the fields through the same accessor pairs.
 */
package com.zalmevel.ebuilder.form.common.entity.data.databatch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * Only the five reference fields can drop out of the output. showOrder, showtype, isMobile and
 * batchtype are primitives, so they are always written, as 0 or false when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

public class BatchAdd implements Serializable {
    /**
     * Writing ids as strings keeps values above 2^53, such as 9007199254740993, exact for
     * JavaScript clients, whose numbers are doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String showname;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long fieldId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long buttonId;

    private int showOrder;

    private boolean showtype;

    /**
    * 租户key
    */
    private String tenantKey;


    /**
     * 是否为移动端
     */
    private int isMobile;

    /**
     * 编辑类型
     */
    private int batchtype;

    @JsonSerialize(using= ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    @JsonSerialize(using= ToStringSerializer.class)
    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    @JsonSerialize(using= ToStringSerializer.class)
    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
    @JsonSerialize(using= ToStringSerializer.class)
    public Long getButtonId() {
        return buttonId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * Jackson maps this get-prefixed boolean accessor to the property name showtype.
     */
    public boolean getShowtype() {
        return showtype;
    }

    public void setShowtype(boolean showtype) {
        this.showtype = showtype;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public int getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    public int getBatchtype() {
        return batchtype;
    }

    public void setBatchtype(int batchtype) {
        this.batchtype = batchtype;
    }
}
