/*
 * Describes one sort key: the object and field to sort by, its direction, the stat type it is
 * grouped by, an alias, a field type and a main-field flag. Three constructors fill different
 * subsets of these fields, and setters cover the rest. fieldName and mainField are set only
 * through setters.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.FieldType;

import java.io.Serializable;

/**
 * @Description 排序字段数据对象
 **/
public class OrderFieldDto implements Serializable {
    /**
     * 对象id
     **/
    private String objId;
    /**
     * 排序字段id
     **/
    private String fieldId;

    private String fieldName;
    /**
     * 是否升序 true 升序
     **/
    private boolean isAsc;
    /**
     * 分组方式
     **/
    private String statType;

    private String fieldAlias;

    private FieldType fieldType;

    /**
     * Primitive, so it is false until setMainField is called; no constructor takes it.
     */
    private boolean mainField;

    public OrderFieldDto() {
    }

    /**
     * Leaves statType, fieldType, fieldAlias and fieldName null.
     */
    public OrderFieldDto(String objId, String fieldId, boolean isAsc) {
        this.objId = objId;
        this.fieldId = fieldId;
        this.isAsc = isAsc;
    }

    /**
     * The only constructor that sets fieldType; its argument order puts fieldType before isAsc.
     */
    public OrderFieldDto(String objId, String fieldId, String statType, FieldType fieldType, boolean isAsc, String fieldAlias) {
        this.objId = objId;
        this.fieldId = fieldId;
        this.statType = statType;
        this.isAsc = isAsc;
        this.fieldType = fieldType;
        this.fieldAlias = fieldAlias;
    }

    /**
     * Same as the six-argument form but leaves fieldType null.
     */
    public OrderFieldDto(String objId, String fieldId, String statType, boolean isAsc, String fieldAlias) {
        this.objId = objId;
        this.fieldId = fieldId;
        this.statType = statType;
        this.isAsc = isAsc;
        this.fieldAlias = fieldAlias;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setAsc(boolean asc) {
        isAsc = asc;
    }

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public boolean getIsAsc() {
        return isAsc;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    @Override
    public String toString() {
        // Prints the stored fields as they are, so null values show as null.
        return "OrderFieldDto{" +
                "objId='" + objId + '\'' +
                ", fieldId='" + fieldId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", isAsc=" + isAsc +
                ", statType='" + statType + '\'' +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", fieldType=" + fieldType +
                ", mainField=" + mainField +
                '}';
    }
}
