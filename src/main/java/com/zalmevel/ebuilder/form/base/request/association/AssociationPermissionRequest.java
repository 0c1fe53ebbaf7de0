/*
 * Holds one permission entry of a data association as a plain mutable bean: which kind of subject
 * (person, organization, group, role, job, matrix and so on) the entry targets, plus the extra
 * scoping settings that kind may use. Lists of these entries travel inside DataAssociationRequest
 * and DataAssociationRequestMul. Apart from the field type, every accessor reads or writes just
 * its own field with no checks, so null simply means the value was not sent. The field type is
 * exposed under two property names, fieldType and fieldtype, that share one stored value.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;

import java.util.Map;

/**
 * 关联权限表
 */
public class AssociationPermissionRequest {


    /**
     * 权限类型名称
     */
    private String name;
    /**
     * 权限id
     */
    private String id;
    /**
     * 选项类型
     * 人员mainPerson 组织affiliationOrg 组orgGroup 角色role 创建者creator 职位job 系统级别systemLevel 矩阵matrix
     */
    private String dataid;
    /**
     * 人员mainPerson
     * 组织affiliationOrg
     * 组orgGroup
     * 角色role
     * 创建者creator
     * 职位job
     */
    private String selectedType;

    /**
     * 0字符 1数字 2浮点数字 3日期 4 时间 5创建人 6部门 7部门多选 8关联文档 9关联表单 10明细属性 11明细计算属性 12单行文本多人员 13分区标题 14复合选择框 15大字段
     * 16 下拉框 17 联系人 18 组织 19 rtx多人员 20 流程多选 21 rtx看板-标题 22 html文本域 23 html脚本 24 导航树 25 附件上传 26 普通复选框 27 日期时间 28 单选框 29 评分 30 倒计时 31 密码 32 树类型组织
     */
    private String fieldType;

    /**
     * 前端要求的字段名oridiName
     */
    private String fieldtype;

    /**
     * 条件
     */
    private ConditionEditorBsRequest condition;


    /**
     * 下一级限定条件
     */
    private String relation;

    /**
     * 是否包含直接下属
     */
    private String containExtra;

    /**
     * 系统层级范围
     */
    private Map<String, Object> levelScope;

    /**
     * 上下并级
     */
    private String jobLevel;

    /**
     * 上下并级
     */
    private String jobLevelText;

    /**
     * 上下并级显示名称供后端回显
     */
    private String jobLevelTextSpan;

    /**
     * 虚拟字段 类型
     */
    private String orgVirtualType;

    /**
     * 虚拟字段显示名称供后端回显
     */
    private String orgVirtualTypeSpan;

    /**
     * 角色层级ID
     * 角色层级ID
     */
    private String roleLevel;
    /**
     * 是否包含第三方
     */
    private Integer thirdPartyFlag;

    /**
     * 矩阵值关系
     */
    private String matrixValueRelation;

    /**
     * 矩阵字段条件
     */
    private String matrixConditionData;


    /**
     * PC布局
     */
    private String pcLayoutId;

    /**
     * 移动端布局
     */
    private String mobileLayoutId;

    /**
     * 兼容前端驼峰
     */
    public String getFieldtype() {
        // Reads fieldType rather than the fieldtype field, so the lower-case name always reports
        // whatever setFieldType or setFieldtype stored last.
        return this.getFieldType();
    }

    /**
     * Writes both fields so that either getter returns this value; if both property names are
     * supplied, whichever setter runs last decides the shared value.
     */
    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
        this.fieldType = fieldtype;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * dataid and selectedType are independent strings; setting one never updates the other.
     */
    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * This entry carries a ConditionEditorBsRequest, while the association-level requests that
     * hold these entries use ConditionEditor for their own condition.
     */
    public ConditionEditorBsRequest getCondition() {
        return condition;
    }

    public void setCondition(ConditionEditorBsRequest condition) {
        this.condition = condition;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getContainExtra() {
        return containExtra;
    }

    public void setContainExtra(String containExtra) {
        this.containExtra = containExtra;
    }

    /**
     * Returns the stored map itself, so a caller that changes the returned map changes this
     * request's scope too.
     */
    public Map<String, Object> getLevelScope() {
        return levelScope;
    }

    /**
     * Keeps the caller's map reference as given.
     */
    public void setLevelScope(Map<String, Object> levelScope) {
        this.levelScope = levelScope;
    }

    /**
     * jobLevel, jobLevelText and jobLevelTextSpan are stored separately; setting the level never
     * refreshes its text or span, so callers must set all three together.
     */
    public String getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(String jobLevel) {
        this.jobLevel = jobLevel;
    }

    public String getJobLevelText() {
        return jobLevelText;
    }

    public void setJobLevelText(String jobLevelText) {
        this.jobLevelText = jobLevelText;
    }

    public String getJobLevelTextSpan() {
        return jobLevelTextSpan;
    }

    public void setJobLevelTextSpan(String jobLevelTextSpan) {
        this.jobLevelTextSpan = jobLevelTextSpan;
    }

    /**
     * orgVirtualType and its span field are likewise independent, and neither setter keeps the
     * other in step.
     */
    public String getOrgVirtualType() {
        return orgVirtualType;
    }

    public void setOrgVirtualType(String orgVirtualType) {
        this.orgVirtualType = orgVirtualType;
    }

    public String getOrgVirtualTypeSpan() {
        return orgVirtualTypeSpan;
    }

    public void setOrgVirtualTypeSpan(String orgVirtualTypeSpan) {
        this.orgVirtualTypeSpan = orgVirtualTypeSpan;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * A nullable Integer, so an absent flag stays null rather than 0, and unboxing it into an int
     * throws NullPointerException.
     */
    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    /**
     * Both matrix settings are kept as raw strings and are not parsed or checked here.
     */
    public String getMatrixValueRelation() {
        return matrixValueRelation;
    }

    public void setMatrixValueRelation(String matrixValueRelation) {
        this.matrixValueRelation = matrixValueRelation;
    }

    public String getMatrixConditionData() {
        return matrixConditionData;
    }

    public void setMatrixConditionData(String matrixConditionData) {
        this.matrixConditionData = matrixConditionData;
    }

    /**
     * The PC and mobile layout ids are independent; either may be null while the other is set.
     */
    public String getPcLayoutId() {
        return pcLayoutId;
    }

    public void setPcLayoutId(String pcLayoutId) {
        this.pcLayoutId = pcLayoutId;
    }

    public String getMobileLayoutId() {
        return mobileLayoutId;
    }

    public void setMobileLayoutId(String mobileLayoutId) {
        this.mobileLayoutId = mobileLayoutId;
    }

    /**
     * Returns the value shared by both property names; the numeric codes listed on the field are
     * stored as text and never parsed here.
     */
    public String getFieldType() {
        return fieldType;
    }

    /**
     * Updates only fieldType, which is still enough for getFieldtype to see the new value because
     * that getter reads this field.
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
