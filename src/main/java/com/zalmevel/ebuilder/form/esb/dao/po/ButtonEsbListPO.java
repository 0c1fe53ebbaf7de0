/*
 * Maps one row of the ebdf_button_esb_list table through MyBatis-Plus. Each row records which
 * application an action runs, its input parameter, display order, scene, trigger mode and async
 * setting. Common columns come from EBBaseEntity, and plain getters and setters are its only
 * logic.
 */
package com.zalmevel.ebuilder.form.esb.dao.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

/**
 * <p>
 * 按钮触发待执行列表实体
 * </P>
 */
@TableName("ebdf_button_esb_list")
public class ButtonEsbListPO extends EBBaseEntity implements Serializable {

    /**
     * Serialized through ToStringSerializer so JSON clients receive the 64-bit id as a string.
     * JavaScript numbers lose precision above 2^53, so an id such as 9007199254740993 would
     * otherwise arrive altered.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long applicationId;
    private String applicationType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long inputParamId;
    private String applicationName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long actionId;
    /**
     * A primitive int, so an unset order reads as 0 rather than null and is never skipped as a
     * null value when the entity is written.
     */
    private int showOrder;
    /**
     * Unlike the other Long ids here, this one has no ToStringSerializer, so it is written to JSON
     * as a number.
     */
    private Long sceneId;
    private String triggerMode;
    private Integer asyncExecution;

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public Long getInputParamId() {
        return inputParamId;
    }

    public void setInputParamId(Long inputParamId) {
        this.inputParamId = inputParamId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(String triggerMode) {
        this.triggerMode = triggerMode;
    }

    public Integer getAsyncExecution() {
        return asyncExecution;
    }

    public void setAsyncExecution(Integer asyncExecution) {
        this.asyncExecution = asyncExecution;
    }
}
