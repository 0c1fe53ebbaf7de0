/*
 * Describes one orderable field returned to the frontend for component configuration: its names,
 * type, component key, field id, sub-form id, selection state and order type. It is a plain bean
 * of String and Boolean properties with getters and setters and no logic. Jackson leaves null
 * properties out of the output and ignores unknown keys on input, so partial JSON binds without
 * error.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * @Description: 组件配置使用的排序项，为前端返回结构，包含subFormId字段
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonViewOrder implements Serializable {

    /**
     * The Boolean properties canNotLink, multiSelect and selected stay null until set, and a null
     * one is omitted from the JSON rather than written as false.
     */
    private Boolean canNotLink;

    /**
     * 字段名
     */
    private String fieldName;

    /**
     * 字段类型子明细，主表
     */
    private String fieldType;

    /**
     * 字段标识
     */
    private String componentKey;

    /**
     * 字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private String fieldId;

    /**
     * 是否多选
     */
    private Boolean multiSelect;

    /**
     * 子明细字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private String subFormId;

    /**
     * 字段显示名称
     */
    private String fieldShowName;

    /**
     * 是否已经选中
     */
    private Boolean selected;

    /**
     * 排序类型
     */
    private String orderType;


    public Boolean getCanNotLink() {
        return canNotLink;
    }

    public void setCanNotLink(Boolean canNotLink) {
        this.canNotLink = canNotLink;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * A String here, whereas ModuleField keeps subFormId as a Long; the text set is returned
     * unchanged and never parsed.
     */
    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public String getFieldShowName() {
        return fieldShowName;
    }

    public void setFieldShowName(String fieldShowName) {
        this.fieldShowName = fieldShowName;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
