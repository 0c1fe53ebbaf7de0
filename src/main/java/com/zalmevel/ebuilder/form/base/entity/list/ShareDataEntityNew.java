/*
 * Carries the parameters of a data-sharing request: which data ids and object are shared, with
 * which organizations and of which OrgType, and over what time window. It also holds
 * security-level bounds, a job level, a right type, virtual organization types, and an optional
 * range limit given by its own OrgType, field id and user type, plus a role level and share
 * source. It is a plain bean with no logic and does not implement Serializable, unlike its sibling
 * entities, so it cannot be written with Java object streams.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.util.List;

public class ShareDataEntityNew {
    private List<Long> dataIds;
    private Long objId;
    private List<Long> orgIds;
    private OrgType orgType;
    /**
     * Start and end times are held as text; this class neither parses them nor compares them.
     */
    private String startTime;
    private String endTime;
    /**
     * Primitive ints default to 0, so a value missing from the input cannot be told apart from an
     * explicit 0, unlike the Integer fields below, which stay null.
     */
    private int relation;
    private int containExtra;
    /**
     * Both bounds are Integer and stay null when unset; this class does not compare them.
     */
    private Integer minSecLevel;
    private Integer maxSecLevel;
    private Integer jobLevel;
    private String jobLevelText;
    private String rightType;
    /**
     * Holds ids as numbers, while the Span field beside it carries their display text as one
     * string.
     */
    private List<Long> orgVirtualType;
    private String orgVirtualTypeSpan;
    /**
     * Jackson writes this Integer as a JSON string, for example "1" instead of 1, so clients
     * reading it must parse text.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer openRangeLimit;
    private OrgType rangeLimitType;
    /**
     * Written as a string by Jackson so its full Long value survives JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rangeLimitFieldId;
    private OrgType rangeLimitUserType;
    /**
     * Like openRangeLimit, written by Jackson as a JSON string rather than a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer roleLevel;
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

    public List<Long> getOrgVirtualType() {
        return orgVirtualType;
    }

    public void setOrgVirtualType(List<Long> orgVirtualType) {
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
