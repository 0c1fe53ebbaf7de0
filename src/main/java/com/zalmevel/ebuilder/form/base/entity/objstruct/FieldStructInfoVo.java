package com.zalmevel.ebuilder.form.base.entity.objstruct;

import java.io.Serializable;

/**
 * Structure entry for one form control, pairing the control with the column that stores its value;
 * fields left out by the chosen constructor stay null.
 */
public class FieldStructInfoVo implements Serializable{

    private String fieldId; // 控件id

    private String fieldName; // 控件名称

    private String dataKey; // 值的编号

    private String columnName; // 控件值的存储字段

    private String fieldShowType; // 控件显示类型

    private String dbType; // 字段类型

    private String fieldLength; // 字段长度

    private Boolean isPK; // 是否主键

    private String fieldInfo; // 字段其他信息

    public FieldStructInfoVo() {

    }

    /**
     * Leaves dataKey, columnName, fieldShowType and fieldInfo null; callers reading those must
     * handle null.
     */
    public FieldStructInfoVo(String fieldId,
                             String fieldName,
                             String dbType,
                             String fieldLength,
                             Boolean isPK) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.dbType = dbType;
        this.fieldLength = fieldLength;
        this.isPK = isPK;
    }


    /**
     * Same as the five-argument form but also sets fieldShowType; note dbType and fieldLength come
     * before fieldShowType here, unlike the full constructor.
     */
    public FieldStructInfoVo(String fieldId,
                             String fieldName,
                             String dbType,
                             String fieldLength,
                             String fieldShowType,
                             Boolean isPK) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.dbType = dbType;
        this.fieldLength = fieldLength;
        this.fieldShowType = fieldShowType;
        this.isPK = isPK;
    }

    /**
     * Full constructor; argument order differs from the shorter ones, so positional calls must be
     * checked against this list.
     */
    public FieldStructInfoVo(String fieldId, String fieldName, String dataKey, String columnName,
                             String fieldShowType, String dbType, String fieldLength, Boolean isPK) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.dataKey = dataKey;
        this.columnName = columnName;
        this.fieldShowType = fieldShowType;
        this.dbType = dbType;
        this.fieldLength = fieldLength;
        this.isPK = isPK;
    }

    /**
     * @return the fieldId
     */
    public String getFieldId() {
        return fieldId;
    }

    /**
     * @param fieldId the fieldId to set
     */
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * @return the fieldName
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @param fieldName the fieldName to set
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return the dataKey
     */
    public String getDataKey() {
        return dataKey;
    }

    /**
     * @param dataKey the dataKey to set
     */
    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @param columnName the columnName to set
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return the dbType
     */
    public String getDbType() {
        return dbType;
    }

    /**
     * @param dbType the dbType to set
     */
    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * @return the fieldLength
     */
    public String getFieldLength() {
        return fieldLength;
    }

    /**
     * @param fieldLength the fieldLength to set
     */
    public void setFieldLength(String fieldLength) {
        this.fieldLength = fieldLength;
    }

    /**
     * @return the isPK
     */
    public Boolean getIsPK() {
        // Never returns null: an unset isPK reads as false, so callers can unbox safely, but false
        // here cannot tell "not a key" from "never set".
        return isPK == null ? false : isPK;
    }

    /**
     * @param isPK the isPK to set
     */
    public void setIsPK(Boolean isPK) {
        // Stores null as given; only the getter maps it to false.
        this.isPK = isPK;
    }

    /**
     * @return the fieldInfo
     */
    public String getFieldInfo() {
        return fieldInfo;
    }

    /**
     * @param fieldInfo the fieldInfo to set
     */
    public void setFieldInfo(String fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    /**
     * @return the fieldShowType
     */
    public String getFieldShowType() {
        return fieldShowType;
    }

    /**
     * @param fieldShowType the fieldShowType to set
     */
    public void setFieldShowType(String fieldShowType) {
        this.fieldShowType = fieldShowType;
    }
}
