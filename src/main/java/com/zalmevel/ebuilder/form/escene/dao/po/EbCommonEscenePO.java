/*
 * Persistence object for the ebdf_escene table, one row per scene definition. A row holds a scene
 * name, a classification id and a sort order. It also stores the same function columns as the
 * ebdf_func object: function name, completion and cancellation text, mobile and PC actions, and
 * the confirm and form flags. The classification id is written to JSON as a string, while the two
 * source ids stay plain Longs. The Boolean flags go through IntegerBooleanTypeHandler to VARCHAR
 * columns.
 */
package com.zalmevel.ebuilder.form.escene.dao.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;

import org.apache.ibatis.type.JdbcType;

/**
 * 场景定义
 */
@TableName(value = "ebdf_escene")
public class EbCommonEscenePO extends BaseEntity {

    /**
     * 场景名称
     */
    @TableField(value = "escene_name")
    private String esceneName;

    /**
     * 场景分类id
     */
    @TableField(value = "escene_classify_id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long esceneClassifyId;

    /**
     * 功能名称
     */
    @TableField(value = "function_name")
    private String functionName;

    /**
     * 功能完成提示话术
     */
    @TableField(value = "func_finish_answer")
    private String funcFinishAnswer;

    /**
     * 功能取消提示话术
     */
    @TableField(value = "func_cancel_answer")
    private String funcCancelAnswer;

    /**
     * 需要确认
     */
    @TableField(value = "need_confirm", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean needConfirm;

    /**
     * 移动功能
     */
    @TableField(value = "func_action_mobile")
    private String funcActionMobile;

    /**
     * 电脑端功能
     */
    @TableField(value = "func_action_pc")
    private String funcActionPc;

    /**
     * 是否调用流程
     */
    @TableField(value = "enable_form", jdbcType = JdbcType.VARCHAR, typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean enableForm;

    /**
     * 排序
     */
    @TableField(value = "show_order")
    private Integer showOrder;

    /**
     * Plain Long with no ToStringSerializer, unlike esceneClassifyId.
     */
    @TableField(value = "src_scene_id ")
    private Long srcSceneId;

    /**
     * Same column name as srcIntentionId in EbCommonEbdeFuncPO, also without a string serializer.
     */
    @TableField(value = "src_intention_id ")
    private Long srcIntentionId;

    /**
     * Fixed serialization version for Java serialization of this entity.
     */
    private static final long serialVersionUID = 1L;

    public String getEsceneName() {
        return esceneName;
    }

    public void setEsceneName(String esceneName) {
        this.esceneName = esceneName;
    }

    public Long getEsceneClassifyId() {
        return esceneClassifyId;
    }

    public void setEsceneClassifyId(Long esceneClassifyId) {
        // Only the JSON form of this id is a string; the field and column hold a Long.
        this.esceneClassifyId = esceneClassifyId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFuncFinishAnswer() {
        return funcFinishAnswer;
    }

    public void setFuncFinishAnswer(String funcFinishAnswer) {
        this.funcFinishAnswer = funcFinishAnswer;
    }

    public String getFuncCancelAnswer() {
        return funcCancelAnswer;
    }

    public void setFuncCancelAnswer(String funcCancelAnswer) {
        this.funcCancelAnswer = funcCancelAnswer;
    }

    public Boolean getNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(Boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getFuncActionMobile() {
        return funcActionMobile;
    }

    public void setFuncActionMobile(String funcActionMobile) {
        this.funcActionMobile = funcActionMobile;
    }

    public String getFuncActionPc() {
        return funcActionPc;
    }

    public void setFuncActionPc(String funcActionPc) {
        this.funcActionPc = funcActionPc;
    }

    public Boolean getEnableForm() {
        return enableForm;
    }

    public void setEnableForm(Boolean enableForm) {
        // Written to enable_form as VARCHAR through IntegerBooleanTypeHandler.
        this.enableForm = enableForm;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        // EbCommonEsceneDao.getNewShowOrder provides a new per-tenant sort value of the kind
        // stored here.
        this.showOrder = showOrder;
    }

    public Long getSrcSceneId() {
        return srcSceneId;
    }

    public void setSrcSceneId(Long srcSceneId) {
        this.srcSceneId = srcSceneId;
    }

    public Long getSrcIntentionId() {
        return srcIntentionId;
    }

    public void setSrcIntentionId(Long srcIntentionId) {
        this.srcIntentionId = srcIntentionId;
    }
}
