/*
 * Serializable transfer object for one field inside an operation scene. It links a form field
 * (fieldId, objId) to per-scene settings: required, read-only, speech extraction, order and the
 * either-or flag. It also carries the full Field description and a list of conditions for the
 * field. Accessors only store and return values, with no checks.
 */
package com.zalmevel.ebuilder.form.escene.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.field.Field;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * @desc 操作场景字段对应多个规则以后的 Dto
 */
public class EbCommonEsceneFieldDto implements Serializable {
    /**
     * 操作场景字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    /**
     * 字段所属的对象 - 的id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 字段必填
     */
    private Boolean valRequired;

    /**
     * 字段只读
     */
    private Boolean valReadOnly;

    /**
     * 是否进行语音提取
     */
    private Boolean speechAnalysis;

    /**
     * 排序值
     */
    private Integer showOrder;

    /**
     * 源字段id
     */
    private Long srcColumnId;

    /**
     * 字段信息（Vo）
     */
    private Field fieldInfo;

    /**
     * 二选一
     */
    private Boolean checkOne;

    /**
     * 根据字段条件列表生成的条件值
     */
    private List<EbCommonEsceneFieldConditionDto> fieldConditions = Collections.emptyList();

    /**
     * The serial version is fixed at 1, so serialized forms are treated as compatible across field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Boolean getValRequired() {
        return valRequired;
    }

    public void setValRequired(Boolean valRequired) {
        this.valRequired = valRequired;
    }

    public Boolean getValReadOnly() {
        return valReadOnly;
    }

    public void setValReadOnly(Boolean valReadOnly) {
        this.valReadOnly = valReadOnly;
    }

    public Boolean getSpeechAnalysis() {
        return speechAnalysis;
    }

    public void setSpeechAnalysis(Boolean speechAnalysis) {
        this.speechAnalysis = speechAnalysis;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Long getSrcColumnId() {
        return srcColumnId;
    }

    public void setSrcColumnId(Long srcColumnId) {
        this.srcColumnId = srcColumnId;
    }

    public Field getFieldInfo() {
        return fieldInfo;
    }

    public void setFieldInfo(Field fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public Boolean getCheckOne() {
        return checkOne;
    }

    public void setCheckOne(Boolean checkOne) {
        this.checkOne = checkOne;
    }

    public List<EbCommonEsceneFieldConditionDto> getFieldConditions() {
        return fieldConditions;
    }

    /**
     * The default is an immutable empty list, so callers must use this setter with their own list
     * rather than add to the default. A null argument is stored as is.
     */
    public void setFieldConditions(List<EbCommonEsceneFieldConditionDto> fieldConditions) {
        this.fieldConditions = fieldConditions;
    }
}
