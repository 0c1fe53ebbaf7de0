/*
 * Persistence object for the ebdf_escene_field table, where each row sets up one field inside a
 * scene. A row links a scene id, field id, object id and function id, and adds required,
 * read-only, speech-analysis and check-once flags plus a sort order. The scene, field and object
 * ids are written to JSON as strings by ToStringSerializer, which keeps large Long values exact in
 * JavaScript clients. The flags pass through IntegerBooleanTypeHandler to VARCHAR columns.
 */
package com.zalmevel.ebuilder.form.escene.dao.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;

import org.apache.ibatis.type.JdbcType;

@TableName("ebdf_escene_field")
public class EbCommonEsceneFieldPO extends BaseEntity {

    /**
     * 场景id
     */
    @TableField(value = "escene_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long esceneId;

    /**
     * 字段id
     */
    @TableField(value = "field_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    /**
     * 对象id（流程id）
     */
    @TableField(value = "obj_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 值必填（字段设置）
     */
    @TableField(value = "val_required", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean valRequired;

    /**
     * 值只读（字段设置）
     */
    @TableField(value = "val_read_only", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean valReadOnly;

    /**
     * 语音分析（字段设置）
     */
    @TableField(value = "speech_analysis", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean speechAnalysis;

    /**
     * 排序
     */
    @TableField(value = "show_order")
    private Integer showOrder;

    /**
     * Has no ToStringSerializer annotation, so unlike esceneId, fieldId and objId it is not forced
     * to a JSON string.
     */
    @TableField(value = "src_column_id ")
    private Long srcColumnId;

    /**
     * Also a plain Long in JSON output, with no string serializer.
     */
    @TableField(value = "function_id")
    private Long functionId;


    /**
     * 仅识别一次
     */
    @TableField(value = "check_one", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean checkOne;

    /**
     * Fixed serialization version for Java serialization of this entity.
     */
    private static final long serialVersionUID = 1L;

    public Long getEsceneId() {
        return esceneId;
    }

    public void setEsceneId(Long esceneId) {
        // The id is held as a Long here; only its JSON form becomes a string.
        this.esceneId = esceneId;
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
        // Stored in val_required as VARCHAR through IntegerBooleanTypeHandler, as are the other
        // Boolean flags of this class.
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
        // Sort position of the field within its scene.
        this.showOrder = showOrder;
    }

    public Long getSrcColumnId() {
        return srcColumnId;
    }

    public void setSrcColumnId(Long srcColumnId) {
        this.srcColumnId = srcColumnId;
    }

    public Long getFunctionId() {
        return functionId;
    }

    public void setFunctionId(Long functionId) {
        this.functionId = functionId;
    }

    public Boolean getCheckOne() {
        return checkOne;
    }

    public void setCheckOne(Boolean checkOne) {
        this.checkOne = checkOne;
    }
}
