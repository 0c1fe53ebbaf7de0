/*
 * Describes one form field for API output: its id, display and database names, component and field
 * type, flags for multi-select and detail-table membership, and how it is used. All values are
 * plain properties with no checks, and the Swagger annotations only label them in the generated
 * API docs.
 */
package com.zalmevel.ebuilder.form.base.entity.field;

import io.swagger.annotations.ApiModelProperty;

public class FieldEntity {

    @ApiModelProperty("字段id")
    private String fieldId;

    @ApiModelProperty("字段显示名")
    private String fieldShowName;

    @ApiModelProperty("数据库字段名")
    private String fieldName;

    @ApiModelProperty("字段类型")
    private String componentKey;

    /**
     * Kept apart from componentKey, which the annotations label as the field type; the two are set
     * independently and nothing here keeps them in step.
     */
    @ApiModelProperty("fieldType")
    private String fieldType;

    @ApiModelProperty("是否多选")
    private Boolean multiSelect;

    @ApiModelProperty("关联字段（目前在关联功能中关联表格使用）")
    private String matchField;

    @ApiModelProperty("是否是明细字段")
    private Boolean child;

    @ApiModelProperty("是否是明细字段")
    private String showDetailName;

    /**
     * Stored as text, as are the other ids here, so callers convert numeric ids before setting
     * them.
     */
    private String subFormId;

    @ApiModelProperty("字段使用类型【空、display、query】")
    private String usage;

    /**
     * Row index held as a String, while FieldDataDetail keeps its dataIndex as a Long, so values
     * passed between the two need converting.
     */
    private String dataIndex;


    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldShowName() {
        return fieldShowName;
    }

    public void setFieldShowName(String fieldShowName) {
        this.fieldShowName = fieldShowName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    /**
     * The Boolean wrappers here are null when unset, so callers testing multiSelect or child
     * should not unbox them without a null check.
     */
    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getMatchField() {
        return matchField;
    }

    public void setMatchField(String matchField) {
        this.matchField = matchField;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Boolean getChild() {
        return child;
    }

    public void setChild(Boolean child) {
        this.child = child;
    }

    public String getShowDetailName() {
        return showDetailName;
    }

    public void setShowDetailName(String showDetailName) {
        this.showDetailName = showDetailName;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(String dataIndex) {
        this.dataIndex = dataIndex;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }
}
