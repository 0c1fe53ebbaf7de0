/*
 * Carries the settings of a data-sharing request as a plain bean. Each private field has a public
 * getter and setter that only return or assign it, with no validation, defaults or cross-field
 * checks. Any rule linking fields, such as start before end or a minimum at or below a maximum,
 * must therefore be kept by the callers. Three fields are written to JSON as strings through
 * Jackson's ToStringSerializer; the rest use default serialization.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.util.List;

public class ShareDatasEntity {
    /**数据ID*/
    private List<Long> dataIds;
    /**建模ID*/
    private Long objId;
    /**组织Id*/
    private List<Long> orgIds;
    /**组织类型*/
    private OrgType orgType;
    /**开始时间*/
    private String startTime;
    /**结束时间*/
    private String endTime;
    /**关联关系*/
    private int relation;
    /**是否包含下级人员 0-否 1-是*/
    private int containExtra;
    /**最小密级*/
    private Integer minSecLevel;
    /**最大密级*/
    private Integer maxSecLevel;
    /**安全级别*/
    private Integer jobLevel;
    /**安全级别文本*/
    private String jobLevelText;
    /**转授权，借调*/
    private String rightType;
    /**虚拟组织类型id*/
    private String orgVirtualType;
    private String orgVirtualTypeSpan;
    /**逐条共享高级设置是否开启0-未开启 1-开启*/
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer openRangeLimit;
    /**逐条共享高级设置-选择类型：流程字段或流程人员*/
    private OrgType rangeLimitType;
    /**逐条共享高级设置-类型为流程字段时，存放字段id*/
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rangeLimitFieldId;
    /**逐条共享高级设置-类型为流程人员时，存放人员类型*/
    private OrgType rangeLimitUserType;
    /**上下级关系的级别*/
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer roleLevel;


    /**共享来源的APP ID*/
    private String shareSource;

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public List<Long> getDataIds() {
        return dataIds;
    }

    /**
     * Assigns the reference directly and makes no defensive copy.
     */
    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public OrgType getOrgType() {
        return orgType;
    }

    public void setOrgType(OrgType orgType) {
        this.orgType = orgType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getContainExtra() {
        return containExtra;
    }

    public void setContainExtra(int containExtra) {
        this.containExtra = containExtra;
    }

    public Integer getMinSecLevel() {
        return minSecLevel;
    }

    public void setMinSecLevel(Integer minSecLevel) {
        this.minSecLevel = minSecLevel;
    }

    public Integer getMaxSecLevel() {
        return maxSecLevel;
    }

    public void setMaxSecLevel(Integer maxSecLevel) {
        this.maxSecLevel = maxSecLevel;
    }

    public Integer getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Integer jobLevel) {
        this.jobLevel = jobLevel;
    }

    public String getJobLevelText() {
        return jobLevelText;
    }

    public void setJobLevelText(String jobLevelText) {
        this.jobLevelText = jobLevelText;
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

    public Integer getOpenRangeLimit() {
        return openRangeLimit;
    }

    public void setOpenRangeLimit(Integer openRangeLimit) {
        this.openRangeLimit = openRangeLimit;
    }

    public OrgType getRangeLimitType() {
        return rangeLimitType;
    }

    public void setRangeLimitType(OrgType rangeLimitType) {
        this.rangeLimitType = rangeLimitType;
    }

    public Long getRangeLimitFieldId() {
        return rangeLimitFieldId;
    }

    public void setRangeLimitFieldId(Long rangeLimitFieldId) {
        this.rangeLimitFieldId = rangeLimitFieldId;
    }

    public OrgType getRangeLimitUserType() {
        return rangeLimitUserType;
    }

    public void setRangeLimitUserType(OrgType rangeLimitUserType) {
        this.rangeLimitUserType = rangeLimitUserType;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getShareSource() {
        return shareSource;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

}
