/*
 * Describes one field offered for list statistics: the owning form name, field id, display name,
 * field type, component key and main and sub-form ids. All accessors are plain get/set pairs with
 * no checks.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * 列表统计字段实体类
 */
public class ListStatisticsFieldEntity implements Serializable {

	/**
	 * 表单名
	 */
	private String formName;
	
    /**
     * 字段ID
     */
	@JsonSerialize(using= ToStringSerializer.class)
    private Long fieldId;
    /**
     * 字段名
     */
    private String fieldShowName;
    /**
     * 字段类型
     */
    private String fieldType;
    /**
     * 组件key， 例如： weDate_component_1
     */
    private String componentKey;
    /**
     * 主表id
     */
    private Long formId;
    /**
     * 子表id
     */
    private Long subFormId;

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Only fieldId has ToStringSerializer. Jackson writes it as a JSON string, while formId and
	 * subFormId are written as plain JSON numbers.
	 */
	public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldShowName() {
        return fieldShowName;
    }

    public void setFieldShowName(String fieldShowName) {
        this.fieldShowName = fieldShowName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * componentKey is stored as given, with no check of its format.
     */
    public String getComponentKey() {
        return componentKey;
    }

    /**
     * formId has no ToStringSerializer, so Jackson writes it as a JSON number, unlike fieldId.
     */
    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }



    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }
}
