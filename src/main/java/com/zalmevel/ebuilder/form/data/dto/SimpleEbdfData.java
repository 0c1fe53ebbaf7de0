/*
 * Holds a slim view of one form data row on top of the shared base entity fields. It covers the
 * updater, object and form data ids, name, flow id, current step and flow status, data and flow
 * flags, a top marker, a dnFirst value, multi-path and multi-task ids, and a classification with
 * its expiry. Every field is a nullable wrapper with a plain getter and setter, and nothing is
 * checked or derived.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * Fields inherited from BaseEntity are not redeclared here, and this class defines no equals,
 * hashCode or toString of its own.
 */
public class SimpleEbdfData extends BaseEntity {
    private Long updater;

    private Long objId;

    private Long flowId;

    private String name;

    private Long formDataId;

    private String currentStep;

    private String flowStatus;

    /**
     * Status-like values are stored as Integer, so null is distinct from zero, and callers must
     * handle null before unboxing to int or they get a NullPointerException.
     */
    private Integer dataStatus;

    private Integer isFlow;

    /**
     * isTop is a Long while the other flags are Integer, so compare it as a Long: for example,
     * Long.valueOf(1).equals(1) is false because the 1 autoboxes to Integer.
     */
    private Long isTop;

    private Integer dnFirst;

    private Long multiPathId;

    private Long multiTaskId;

    private Integer classification;

    /**
     * The expiry is kept as a String with no parsing or format check here, so its format is
     * whatever the caller stored.
     */
    private String classificationExpire;

    public Long getUpdater() {
        return this.updater;
    }

    public void setUpdater(Long updater) {
        this.updater = updater;
    }

    public Long getObjId() {
        return this.objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getFlowId() {
        return this.flowId;
    }

    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFormDataId() {
        return this.formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    public String getCurrentStep() {
        return this.currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public String getFlowStatus() {
        return this.flowStatus;
    }

    public void setFlowStatus(String flowStatus) {
        this.flowStatus = flowStatus;
    }

    public Integer getDataStatus() {
        return this.dataStatus;
    }

    public void setDataStatus(Integer dataStatus) {
        this.dataStatus = dataStatus;
    }

    public Integer getIsFlow() {
        return this.isFlow;
    }

    public void setIsFlow(Integer isFlow) {
        this.isFlow = isFlow;
    }

    public Long getIsTop() {
        return this.isTop;
    }

    public void setIsTop(Long isTop) {
        this.isTop = isTop;
    }

    public Integer getDnFirst() {
        return this.dnFirst;
    }

    public void setDnFirst(Integer dnFirst) {
        this.dnFirst = dnFirst;
    }

    public Long getMultiPathId() {
        return this.multiPathId;
    }

    public void setMultiPathId(Long multiPathId) {
        this.multiPathId = multiPathId;
    }

    public Long getMultiTaskId() {
        return this.multiTaskId;
    }

    public void setMultiTaskId(Long multiTaskId) {
        this.multiTaskId = multiTaskId;
    }

    public Integer getClassification() {
        return this.classification;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    public String getClassificationExpire() {
        return this.classificationExpire;
    }

    public void setClassificationExpire(String classificationExpire) {
        this.classificationExpire = classificationExpire;
    }
}
