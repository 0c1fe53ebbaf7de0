/*
 * Carries one field's value for a detail sub-table row: the field id, its raw value and display
 * span, the row index, optional SubForm metadata and option maps. Jackson leaves null properties
 * out of its output because of the NON_NULL rule on the class.
 */
package com.zalmevel.ebuilder.form.base.entity.field;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.form.metadata.subform.SubForm;

import java.util.HashMap;
import java.util.Map;

//明细子表entity
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FieldDataDetail {
    private Long fieldId;
    private String value;
    private String valueSpan;
    /** 数据行下标，单行数据下标为0 */
    private Long dataIndex;
    // 子表信息：子表field集合、控制项、联动项。子表本身的信息是全部存放在metadata中的@details@@key,单行明细数据子表信息为空，前端从数据模型中获取
    private SubForm subForm;
    /** 枚举项数据 */
    private Map<String, String> content;

    /** 类型【multi3 、 color】 */
    private Map<String, String> type;

    /**
     * Nested map of per-key property maps; unlike content it is returned as is, so it can be null.
     */
    private Map<String, Map<String, Object>> optionObj;


    public Map<String, String> getType() {
        return type;
    }

    public void setType(Map<String, String> type) {
        this.type = type;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueSpan() {
        return valueSpan;
    }

    public void setValueSpan(String valueSpan) {
        this.valueSpan = valueSpan;
    }

    public Map<String, String> getContent() {
        // Never returns null: a missing map yields a fresh empty HashMap, so Jackson, reading this
        // getter, writes the property as {} instead of dropping it. Entries put into that fresh
        // map are not kept on this object.
        return content == null ? new HashMap<>() : content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    public Long getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(Long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public SubForm getSubForm() {
        return subForm;
    }

    public void setSubForm(SubForm subForm) {
        this.subForm = subForm;
    }

    public Map<String, Map<String, Object>> getOptionObj() {
        return optionObj;
    }

    public void setOptionObj(Map<String, Map<String, Object>> optionObj) {
        this.optionObj = optionObj;
    }
}
