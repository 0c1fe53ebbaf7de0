/*
 * Configures a step that calls an approval workflow from form data. It records the rule name, the
 * triggering operation and condition type, the workflow to call and its form, who becomes its
 * creator, which fields record success or failure, and a display condition. The condition is
 * carried in three forms at once: showcondition as text or SQL, showconditioncn alongside it, and
 * conditionTreeDto as a tree, and nothing here keeps them in sync. Field mappings come as a list
 * of detail DTOs, each pairing a form field with a workflow field.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import java.io.Serializable;
import java.util.List;

public class EbuilderEsbDataApproveDto implements Serializable {

    /**
     * 规则名称
     */
    private String triggerName;
    /**
     * 触发操作
     */
    private String triggeroperation;
    /**
     * 条件类型
     */
    private String conditiontype;
    /**
     * 调用流程id
     */
    private String workflowId;

    /**
     * 调用流程名称
     */
    private String workflowName;
    /**
     * Kept as a String, unlike the Long workflowFormId in EbuilderActionFlowForWorkflowToModeDto,
     * so callers parse it when they need a number.
     */
    private String workflowFormId;
    /**
     * 流程创建人
     */
    private String wfcreater;
    /**
     * 流程创建人对应的ebuild表单的字段id
     */
    private String wfcreaterfieldid;
    /**
     * 执行成功回写流程字段
     */
    private String successwriteback;
    /**
     * 执行失败回写流程字段
     */
    private String failwriteback;
    /**
     * 显示条件\sql
     */
    private String showcondition;
    /**
     * Stored independently of showcondition; setting one never updates the other.
     */
    private String showconditioncn;
    /**
     * 数据审批明细
     */
    private List<EbuilderEsbDataApproveDetailDTO> detailDTOList;

    /**
     * 显示条件\树型
     */
    private EbuilderActionConditionTreeDto conditionTreeDto;

    public EbuilderActionConditionTreeDto getConditionTreeDto() {
        return conditionTreeDto;
    }

    public void setConditionTreeDto(EbuilderActionConditionTreeDto conditionTreeDto) {
        this.conditionTreeDto = conditionTreeDto;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    /**
     * The trigger operation and condition type are free strings; this class defines no allowed
     * values for them.
     */
    public String getTriggeroperation() {
        return triggeroperation;
    }

    public void setTriggeroperation(String triggeroperation) {
        this.triggeroperation = triggeroperation;
    }

    public String getConditiontype() {
        return conditiontype;
    }

    public void setConditiontype(String conditiontype) {
        this.conditiontype = conditiontype;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getWfcreater() {
        return wfcreater;
    }

    public void setWfcreater(String wfcreater) {
        this.wfcreater = wfcreater;
    }

    /**
     * Both wfcreater and this field id can be set at the same time; this class does not choose
     * between them.
     */
    public String getWfcreaterfieldid() {
        return wfcreaterfieldid;
    }

    public void setWfcreaterfieldid(String wfcreaterfieldid) {
        this.wfcreaterfieldid = wfcreaterfieldid;
    }

    /**
     * The success and failure write-back fields are independent strings, and either may be null.
     */
    public String getSuccesswriteback() {
        return successwriteback;
    }

    public void setSuccesswriteback(String successwriteback) {
        this.successwriteback = successwriteback;
    }

    public String getFailwriteback() {
        return failwriteback;
    }

    public void setFailwriteback(String failwriteback) {
        this.failwriteback = failwriteback;
    }

    public String getShowcondition() {
        return showcondition;
    }

    public void setShowcondition(String showcondition) {
        this.showcondition = showcondition;
    }

    public String getShowconditioncn() {
        return showconditioncn;
    }

    public void setShowconditioncn(String showconditioncn) {
        this.showconditioncn = showconditioncn;
    }

    /**
     * Returns the stored list itself, not a copy, and null until set.
     */
    public List<EbuilderEsbDataApproveDetailDTO> getDetailDTOList() {
        return detailDTOList;
    }

    public void setDetailDTOList(List<EbuilderEsbDataApproveDetailDTO> detailDTOList) {
        this.detailDTOList = detailDTOList;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public String getWorkflowFormId() {
        return workflowFormId;
    }

    public void setWorkflowFormId(String workflowFormId) {
        this.workflowFormId = workflowFormId;
    }
}
