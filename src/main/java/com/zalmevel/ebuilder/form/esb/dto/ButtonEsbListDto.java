/*
 * Carries one button-triggered pending action between the service layer and its callers. It
 * mirrors the stored entry and adds display data: an application type name and the input parameter
 * details as an OutFormDto. It has no logic beyond accessors.
 */
package com.zalmevel.ebuilder.form.esb.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;

import java.io.Serializable;

/**
 * <p>
 * 按钮触发待执行列表实体
 * </P>
 */
public class ButtonEsbListDto implements Serializable {
    /**
     * The id is a String here, so it reaches JSON as text without needing a serializer.
     */
    private String id;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long applicationId;
    private String applicationType;
    private String applicationTypeName;
    /**
     * Long ids annotated with ToStringSerializer, sceneId included, go out as JSON strings so
     * browsers keep every digit of ids past 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long inputParamId;
    /**
     * Named application, whereas the entity calls its counterpart applicationName, so a copy that
     * matches properties by name will not carry this value across in either direction.
     */
    private String application;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long actionId;
    /**
     * Has no counterpart among the entity's own fields, so it only travels in this transfer
     * object.
     */
    private OutFormDto inputParamInfo;
    /**
     * A primitive like the entity's showOrder, so a request that omits it deserializes to 0.
     */
    private int showOrder;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sceneId;
    private String triggerMode;
    private Integer asyncExecution;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getApplicationTypeName() {
        return applicationTypeName;
    }

    public void setApplicationTypeName(String applicationTypeName) {
        this.applicationTypeName = applicationTypeName;
    }

    public Long getInputParamId() {
        return inputParamId;
    }

    public void setInputParamId(Long inputParamId) {
        this.inputParamId = inputParamId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public OutFormDto getInputParamInfo() {
        return inputParamInfo;
    }

    public void setInputParamInfo(OutFormDto inputParamInfo) {
        this.inputParamInfo = inputParamInfo;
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

    public Integer getAsyncExecution() {
        return asyncExecution;
    }

    public void setAsyncExecution(Integer asyncExecution) {
        this.asyncExecution = asyncExecution;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(String triggerMode) {
        this.triggerMode = triggerMode;
    }
}
