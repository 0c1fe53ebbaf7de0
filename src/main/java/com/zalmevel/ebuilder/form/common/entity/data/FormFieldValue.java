/*
 * Serializable bean for one field value of a form record. It is addressed by its own id, the
 * owning form data id, and the field id and key; rows of a sub-form also carry a row id, a data
 * index and a sub-form id. One value can be held in several shapes at once: raw value, text, rich
 * text, option ids and names, coordinates, a text id and a currency. Only the getters for id,
 * formDataId and fieldOptionId carry ToStringSerializer, so only those are written as JSON
 * strings, while fieldId, rowId, dataIndex and subFormId stay numbers.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/*
            字段表单实体
 */
public class FormFieldValue implements Serializable {
    /**
     * Every field uses a wrapper or reference type, so a value that was never set stays null
     * rather than 0 or false.
     */
    private Long id;
    private Long formDataId;
    private Long fieldId;
    private String fieldType;
    private String fieldKey;
    private String fieldValue;
    private String fieldTextValue;
    private String fieldRichTextValue;//富文本
    private String fieldOptionId;//自定义单选/自定义多选/个人岗位（department，sub_company，job_title）
    private String fieldOptionName;
    /**
     * Longitude and latitude are separate nullable Doubles; nothing ties them together, so one can
     * be set without the other.
     */
    private Double fieldLongitude;
    private Double fieldLatitude;
    private String fieldTextId;//baseInfo, customRelevance
    private Long rowId;
    private Long dataIndex;//主表数据标识，一条主表数据对应多条子表数据
    private Long subFormId;//子表单主标识
    private String attribute;
    private String currency;//币种

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getFieldRichTextValue() {
        return fieldRichTextValue;
    }

    public void setFieldRichTextValue(String fieldRichTextValue) {
        this.fieldRichTextValue = fieldRichTextValue;
    }

    /**
     * The annotation on the getter makes Jackson write this Long as a string, e.g.
     * 9007199254740993 becomes "9007199254740993", which keeps ids above 2^53 exact in JavaScript
     * clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    /**
     * Unlike id and formDataId, fieldId has no string serializer and goes out as a plain JSON
     * number.
     */
    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldTextValue() {
        return fieldTextValue;
    }

    public void setFieldTextValue(String fieldTextValue) {
        this.fieldTextValue = fieldTextValue;
    }

    /**
     * fieldOptionId is already a String, so ToStringSerializer here writes it unchanged as a JSON
     * string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public String getFieldOptionId() {
        return fieldOptionId;
    }

    public void setFieldOptionId(String fieldOptionId) {
        this.fieldOptionId = fieldOptionId;
    }

    public String getFieldOptionName() {
        return fieldOptionName;
    }

    public void setFieldOptionName(String fieldOptionName) {
        this.fieldOptionName = fieldOptionName;
    }

    public Double getFieldLongitude() {
        return fieldLongitude;
    }

    public void setFieldLongitude(Double fieldLongitude) {
        this.fieldLongitude = fieldLongitude;
    }

    public Double getFieldLatitude() {
        return fieldLatitude;
    }

    public void setFieldLatitude(Double fieldLatitude) {
        this.fieldLatitude = fieldLatitude;
    }

    public String getFieldTextId() {
        return fieldTextId;
    }

    public void setFieldTextId(String fieldTextId) {
        this.fieldTextId = fieldTextId;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Long getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(Long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
