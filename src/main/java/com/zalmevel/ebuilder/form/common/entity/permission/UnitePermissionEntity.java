/*
 * Describes one permission rule: the chosen object type, a logic relation, an extra-inclusion
 * flag, a condition-editor filter, dictionary level and scope values, job levels and virtual
 * organization types with their display text, and change status, target, role level, matrix data,
 * tenant and third-party flags, a temporary authorization id and excluded objects. Every setter
 * stores its argument as is except setOpened and setThirdPartyFlag, which turn null into 1 and 0.
 * Five constructors fill growing subsets of the fields for callers that build rules in code. The
 * no-arg constructor and setters serve JSON binding.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;

import java.util.Map;

/**
 * No JsonInclude rule is set, so unlike SimplePermission and ResetLog, null fields are written as
 * JSON null.
 */
public class UnitePermissionEntity{

    /**
     * Kept as String, so the value reaches JSON as text without the ToStringSerializer that Long
     * ids need.
     */
    private String id;

    private String dataid;

    private String name;

    //已选对象类型
    private String selectedType;
    //逻辑运算关系
    private String relation;
    //是否包含更下级人员
    private String containExtra;
    //条件编辑器筛选条件
    private ConditionEditorBsRequest condition;
    //字典中levels和scope 的值
    private Map<String, Object> levelScope;
    //职务级别，可单选，可多选
    private String jobLevel;
    /**
     * Display forms of jobLevel are supplied by callers; nothing here derives them from jobLevel.
     */
    private String jobLevelText;
    private String jobLevelTextSpan;
    //虚拟组织 类型可多选，查看权限
    private String orgVirtualType;
    /**
     * Also supplied by callers and never computed from orgVirtualType.
     */
    private String orgVirtualTypeSpan;

    //修改状态
    private Integer changeStatus;

    private String targetId;

    /**
     * 角色级别
     */
    private String roleLevel;

    private Integer opened;

    private Integer multiTenantPermissionFlag;

    private Integer thirdPartyFlag;

    private String matrixConditionData;

    private String matrixValueRelation;

    /**
     * 授权临时对象id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long authorizationTempId;

    /**
     * 排除的对象id
     */
    private String excludeObj;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Integer getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(Integer changeStatus) {
        this.changeStatus = changeStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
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

    public ConditionEditorBsRequest getCondition() {
        return condition;
    }

    public void setCondition(ConditionEditorBsRequest condition) {
        this.condition = condition;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this entity.
     */
    public Map<String, Object> getLevelScope() {
        return levelScope;
    }

    public void setLevelScope(Map<String, Object> levelScope) {
        this.levelScope = levelScope;
    }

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
     * Returns null for an object built by any constructor until setOpened is called, because no
     * constructor calls it.
     */
    public Integer getOpened() {
        return opened;
    }

    //为空时默认为1
    public void setOpened(Integer opened) {
        // Maps null to 1: JSON with "opened": null reads back as 1, but JSON without the key never
        // calls this setter and leaves null.
        if (opened == null) {
            this.opened = 1;
        } else {
            this.opened = opened;
        }
    }

    public String getMatrixConditionData() {
        return matrixConditionData;
    }

    public void setMatrixConditionData(String matrixConditionData) {
        this.matrixConditionData = matrixConditionData;
    }

    public String getMatrixValueRelation() {
        return matrixValueRelation;
    }

    public void setMatrixValueRelation(String matrixValueRelation) {
        this.matrixValueRelation = matrixValueRelation;
    }

    public Integer getMultiTenantPermissionFlag() {
        return multiTenantPermissionFlag;
    }

    public void setMultiTenantPermissionFlag(Integer multiTenantPermissionFlag) {
        this.multiTenantPermissionFlag = multiTenantPermissionFlag;
    }

    /**
     * Null unless setThirdPartyFlag has run, for example right after the six-argument constructor.
     */
    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    /**
     * Written to JSON as a string by the field's ToStringSerializer, so the 64-bit id stays exact
     * in JavaScript.
     */
    public Long getAuthorizationTempId() {
        return authorizationTempId;
    }

    public void setAuthorizationTempId(Long authorizationTempId) {
        this.authorizationTempId = authorizationTempId;
    }

    public String getExcludeObj() {
        return excludeObj;
    }

    public void setExcludeObj(String excludeObj) {
        this.excludeObj = excludeObj;
    }

    //为空时默认为0
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        // Maps null to 0, so an explicit null flag reads back as 0 while a flag that was never set
        // stays null.
        if (thirdPartyFlag == null) {
            this.thirdPartyFlag = 0;
        } else {
            this.thirdPartyFlag = thirdPartyFlag;
        }
    }

    /**
     * Jackson needs this constructor to create the object before applying setters; that is when
     * the opened and thirdPartyFlag defaults take effect.
     */
    public UnitePermissionEntity() {
    }

    /**
     * Sets the six core fields; every other field, changeStatus included, stays null.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
    }

    /**
     * Same as the six-argument form, plus changeStatus.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra, Integer changeStatus) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
        this.changeStatus = changeStatus;
    }

    /**
     * Core fields plus levelScope and the three job-level values; levelScope is stored by
     * reference, not copied.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra, Map<String, Object> levelScope, String jobLevel, String jobLevelText,
            String jobLevelTextSpan) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
        this.levelScope = levelScope;
        this.jobLevel = jobLevel;
        this.jobLevelText = jobLevelText;
        this.jobLevelTextSpan = jobLevelTextSpan;
    }

    /**
     * Same as the ten-argument form, plus changeStatus.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra, Map<String, Object> levelScope, String jobLevel, String jobLevelText,
            String jobLevelTextSpan, Integer changeStatus) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
        this.levelScope = levelScope;
        this.jobLevel = jobLevel;
        this.jobLevelText = jobLevelText;
        this.jobLevelTextSpan = jobLevelTextSpan;
        this.changeStatus = changeStatus;
    }

    /**
     * Adds condition and targetId to the eleven-argument set; orgVirtualType and its span stay
     * null.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra, ConditionEditorBsRequest condition, Map<String, Object> levelScope, String jobLevel,
            String jobLevelText, String jobLevelTextSpan, Integer changeStatus, String targetId) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
        this.condition = condition;
        this.levelScope = levelScope;
        this.jobLevel = jobLevel;
        this.jobLevelText = jobLevelText;
        this.jobLevelTextSpan = jobLevelTextSpan;
        this.changeStatus = changeStatus;
        this.targetId = targetId;
    }

    /**
     * Widest constructor, adding orgVirtualType and orgVirtualTypeSpan. It still leaves roleLevel,
     * opened, multiTenantPermissionFlag, thirdPartyFlag, both matrix fields, authorizationTempId
     * and excludeObj to setters.
     */
    public UnitePermissionEntity(String id, String dataid, String name, String selectedType, String relation,
            String containExtra, ConditionEditorBsRequest condition, Map<String, Object> levelScope, String jobLevel,
            String jobLevelText, String jobLevelTextSpan, String orgVirtualType, String orgVirtualTypeSpan,
            Integer changeStatus, String targetId) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
        this.condition = condition;
        this.levelScope = levelScope;
        this.jobLevel = jobLevel;
        this.jobLevelText = jobLevelText;
        this.jobLevelTextSpan = jobLevelTextSpan;
        this.orgVirtualType = orgVirtualType;
        this.orgVirtualTypeSpan = orgVirtualTypeSpan;
        this.changeStatus = changeStatus;
        this.targetId = targetId;
    }

}
