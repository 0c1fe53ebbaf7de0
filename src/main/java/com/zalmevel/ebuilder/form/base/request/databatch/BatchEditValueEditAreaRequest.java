/*
 * Describes one field's update in a batch edit: the field id, the kind of edit to apply and a list
 * of values. It is Serializable, and the field id is written to JSON as a string.
 */
package com.zalmevel.ebuilder.form.base.request.databatch;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.data.databatch.BatchEditValueOptionType;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 批量更新中各个字段的更新项
 */
public class BatchEditValueEditAreaRequest implements Serializable {

    /**
     * 字段
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private long fieldId;
    /**
     * 批量更新操作
     */
    private BatchEditValueOptionType optionType;

    /**
     * 值
     */
    private List<Object> value;

    /**
     * Writes the long field id as a JSON string, matching the annotation on the field.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public BatchEditValueOptionType getOptionType() {
        return optionType;
    }

    /**
     * Takes the option as a string and converts it with BatchEditValueOptionType.get, so the
     * setter's parameter type differs from the getter's return type; what an unknown string
     * becomes depends on that lookup.
     */
    public void setOptionType(String optionType) {
        this.optionType = BatchEditValueOptionType.get(optionType);
    }

    /**
     * Returns the stored list itself, so changes made through it show in this request.
     */
    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

}
