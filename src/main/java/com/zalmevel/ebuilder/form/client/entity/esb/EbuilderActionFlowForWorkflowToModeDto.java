/*
 * Describes one mapping from a workflow to a form. It records which workflow and node trigger it,
 * and on which event: a return at the creation node, archiving, or node deletion. It also records
 * whether the main table or a detail table fires it, how values are mapped, and which workflow is
 * updated back. The per-field mapping lives in workflowToModeDetailDtoList, and showOrder places
 * this mapping among others. Codes are boxed Integers and ids are boxed Longs, so any of them can
 * be null when unset, and enable is a String here rather than the Integer used by the scheduler
 * rule.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import com.zalmevel.ebuilder.form.client.entity.esb.enums.WorkflowTriggerTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 映射工作流程属性
 **/
public class EbuilderActionFlowForWorkflowToModeDto implements Serializable {

    /**触发id*/
    private String applicationId;
    /**触发表单编码id*/
    private Long formId;
    /**触发事件及额外配置信息表单id*/
    private Long appId;
    /**触发流程编码id*/
    private Long workflowid;
    /**触发流程名称*/
    private String workflowName;
    /**映射方式，1：列表映射，2：表单建模，3：计算式*/
    private Integer modecreater;
    /**是否启用*/
    private String enable;
    /**触发动作名称*/
    private String workflowtomodename;
    /**表单字段*/
    private String formtype;
    /**明细id*/
    private Long triggerDetailFormid;
    /**触发条件id*/
    private Long conditionId;
    /**触发方式，0：流程创建节点退回；1：流程归档；2：节点删除*/
    private Integer triggermethod;
    /**触发节点id*/
    private Long triggernodeid;
    /**触发节点名称*/
    private String triggernodeName;
    /**触发类型，0：主表触发，1：明细表触发*/
    private Integer triggertype;
    /**触发更新流程编码id*/
    private Long workflowexport;
    /**触发更新流程编码名称*/
    private String workflowexportName;
    /**触发流程字段*/
    private Long modecreaterfieldid;
    /**重置字段*/
    private Long resetdataid;
    /**返回是否是触发动作*/
    private Boolean returnTrigger;
    /**流程触发类型枚举*/
    private WorkflowTriggerTypeEnum workflowTriggerTypeEnum;
    /**工作流程映射到表单*/
    private Long workflowFormId;
    /**
     * 当前映射条件顺序
     * ****/
    private Integer showOrder;

    /**
     * 流程映射详细信息
     * ****/
    private List<EbuilderWorkflowToModeDetailDto> workflowToModeDetailDtoList;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getWorkflowid() {
        return workflowid;
    }

    public void setWorkflowid(Long workflowid) {
        this.workflowid = workflowid;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * Returns the raw code as set; this class does not check it against the documented range of 1
     * to 3, so null or 4 passes through unchanged.
     */
    public Integer getModecreater() {
        return modecreater;
    }

    public void setModecreater(Integer modecreater) {
        this.modecreater = modecreater;
    }

    /**
     * Held as a String, not a Boolean or Integer, so callers compare its text; this class defines
     * no accepted values.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getWorkflowtomodename() {
        return workflowtomodename;
    }

    public void setWorkflowtomodename(String workflowtomodename) {
        this.workflowtomodename = workflowtomodename;
    }

    public String getFormtype() {
        return formtype;
    }

    public void setFormtype(String formtype) {
        this.formtype = formtype;
    }

    public Long getTriggerDetailFormid() {
        return triggerDetailFormid;
    }

    public void setTriggerDetailFormid(Long triggerDetailFormid) {
        this.triggerDetailFormid = triggerDetailFormid;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * Raw code for the firing event; values outside 0 to 2 are stored as given.
     */
    public Integer getTriggermethod() {
        return triggermethod;
    }

    public void setTriggermethod(Integer triggermethod) {
        this.triggermethod = triggermethod;
    }

    public Long getTriggernodeid() {
        return triggernodeid;
    }

    public void setTriggernodeid(Long triggernodeid) {
        this.triggernodeid = triggernodeid;
    }

    public String getTriggernodeName() {
        return triggernodeName;
    }

    public void setTriggernodeName(String triggernodeName) {
        this.triggernodeName = triggernodeName;
    }

    /**
     * 0 means the main table fires and 1 means a detail table fires, and that table's id is
     * triggerDetailFormid. The two are set independently, so nothing here keeps them consistent.
     */
    public Integer getTriggertype() {
        return triggertype;
    }

    public void setTriggertype(Integer triggertype) {
        this.triggertype = triggertype;
    }

    public Long getWorkflowexport() {
        return workflowexport;
    }

    public void setWorkflowexport(Long workflowexport) {
        this.workflowexport = workflowexport;
    }

    public String getWorkflowexportName() {
        return workflowexportName;
    }

    public void setWorkflowexportName(String workflowexportName) {
        this.workflowexportName = workflowexportName;
    }

    public Long getModecreaterfieldid() {
        return modecreaterfieldid;
    }

    public void setModecreaterfieldid(Long modecreaterfieldid) {
        this.modecreaterfieldid = modecreaterfieldid;
    }

    public Long getResetdataid() {
        return resetdataid;
    }

    public void setResetdataid(Long resetdataid) {
        this.resetdataid = resetdataid;
    }

    /**
     * A boxed Boolean with three states: true, false, or null when never set. Using it directly in
     * an if unboxes it and throws NullPointerException on null.
     */
    public Boolean getReturnTrigger() {
        return returnTrigger;
    }

    public void setReturnTrigger(Boolean returnTrigger) {
        this.returnTrigger = returnTrigger;
    }

    /**
     * The enum form of the trigger kind, held beside the numeric triggermethod and triggertype
     * codes; this class never derives one from the other.
     */
    public WorkflowTriggerTypeEnum getWorkflowTriggerTypeEnum() {
        return workflowTriggerTypeEnum;
    }

    public void setWorkflowTriggerTypeEnum(WorkflowTriggerTypeEnum workflowTriggerTypeEnum) {
        this.workflowTriggerTypeEnum = workflowTriggerTypeEnum;
    }

    /**
     * Separate from formId; setting one never touches the other.
     */
    public Long getWorkflowFormId() {
        return workflowFormId;
    }

    public void setWorkflowFormId(Long workflowFormId) {
        this.workflowFormId = workflowFormId;
    }

    /**
     * The position of this mapping in its order; it is null when unset, so sorting by it needs an
     * explicit rule for nulls, such as Comparator.nullsLast.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object's mapping details; null
     * until set.
     */
    public List<EbuilderWorkflowToModeDetailDto> getWorkflowToModeDetailDtoList() {
        return workflowToModeDetailDtoList;
    }

    public void setWorkflowToModeDetailDtoList(List<EbuilderWorkflowToModeDetailDto> workflowToModeDetailDtoList) {
        this.workflowToModeDetailDtoList = workflowToModeDetailDtoList;
    }
}
