/*
 * Mutable holder of the field context passed to IFieldSerivce4Browser when building browser
 * settings.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import com.zalmevel.ebuilder.form.client.entity.field.IField;

public class BrowserBean {
    /**
     * 组件类型标识
     */
    private String componentKey;

    /**
     * 是否多选
     */
    private boolean multiSelect;

    /**
     * 字段
     */
    private IField field;

    /**
     * 控件id
     */
    private Long objId;
    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * fieldId
     */
    private String fieldId;

    /**
     * Kept as a String, while ListComponentBean stores fieldId as a Long.
     */
    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    /**
     * The only property the interface's default getWeaBrowserBean4list reads.
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public IField getField() {
        return field;
    }

    public void setField(IField field) {
        this.field = field;
    }

    /**
     * Long wrapper, so it stays null until set.
     */
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }
}
