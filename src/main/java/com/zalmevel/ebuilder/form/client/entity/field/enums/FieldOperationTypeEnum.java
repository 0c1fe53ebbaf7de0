package com.zalmevel.ebuilder.form.client.entity.field.enums;

/**
 * 字段操作类型-根据fieldId或dataKey操作
 */
public enum FieldOperationTypeEnum {
    /**
     * 通过fieldId操作
     */
    fieldId,

    /**
     * 通过dataKey操作
     */
    dataKey;
}
