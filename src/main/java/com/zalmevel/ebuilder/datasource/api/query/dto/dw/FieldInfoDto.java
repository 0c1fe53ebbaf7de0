/*
 * Describes a link between two tables by pairing a source field (id, name, option id and option
 * name) with the matching target field and the target table id. All accessors are plain stores and
 * reads with no validation or defaults. There is no equals or toString, so printing an instance
 * shows only the default object identity.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;

/**
 *
 * 自定义两表关联字段信息
 *
 */
public class FieldInfoDto implements Serializable {

    /**
     * 字段ID
     */
    private String fieldId;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段选项id
     */
    private String fieldOptionId;
    /**
     * fieldOptionName pairs with fieldOptionId; no accessor keeps the two in step.
     */
    private String fieldOptionName;

    /**
     * 目标字段ID
     */
    private String targetFieldId;

    /**
     * targetFieldName mirrors fieldName on the target side and is set independently of
     * targetFieldId.
     */
    private String targetFieldName;

    private String targetFieldOptionId;
    /**
     * The target option id and name mirror the source option pair and are likewise stored as free
     * strings.
     */
    private String targetFieldOptionName;

    /**
     * 目标表id
     */
    private String targetTableId;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTargetFieldId() {
        return targetFieldId;
    }

    public void setTargetFieldId(String targetFieldId) {
        this.targetFieldId = targetFieldId;
    }

    public String getTargetFieldName() {
        return targetFieldName;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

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

    public String getTargetFieldOptionId() {
        return targetFieldOptionId;
    }

    public void setTargetFieldOptionId(String targetFieldOptionId) {
        this.targetFieldOptionId = targetFieldOptionId;
    }

    public String getTargetFieldOptionName() {
        return targetFieldOptionName;
    }

    public void setTargetFieldOptionName(String targetFieldOptionName) {
        this.targetFieldOptionName = targetFieldOptionName;
    }

    /**
     * Only the target side names its table; the source table is not held here.
     */
    public String getTargetTableId() {
        return targetTableId;
    }

    public void setTargetTableId(String targetTableId) {
        this.targetTableId = targetTableId;
    }

}
