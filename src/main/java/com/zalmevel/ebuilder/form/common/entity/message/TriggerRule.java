/*
 * Describes one rule attached to a trigger within a tenant: a rule type, a JSON rule detail whose
 * shape depends on that type, the field it comes from, inclusion and sub-level flags, show-level
 * bounds, job and business-matrix settings, audit times and a delete flag. The class extends
 * TriggerRuleBean and is Java-Serializable. Most accessors are written by hand, while the four
 * display fields at the end get theirs from Lombok. No method holds logic, so values pass through
 * unchanged.
 */
package com.zalmevel.ebuilder.form.common.entity.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerRuleBean;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * NON_NULL drops only null references: the primitive relation and containExtra are always written,
 * as "0" when unset, while null Integer, Long, Date and String fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerRule extends TriggerRuleBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible across recompiles for as long
     * as it stays unchanged; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1621216562692L;

    // id
    private String id;

    // 触发器id
    private String triggerid;

    // 租户key
    private String tenantKey;

    // 规则处理类型 1 被排除人员范围
    private Integer ruletype;

    // 根据ruletype的不同有不同的格式（json） 但是也有相同的部分
    private String ruledetail;

    // 说明这个规则是根据哪个字段来的
    private String fieldtype;

    //是否包含
    @JsonSerialize(using = ToStringSerializer.class)
    private int relation;

    //多选框是否包含下级
    @JsonSerialize(using = ToStringSerializer.class)
    private int containExtra;

    //所选范围最高级别
    private Integer maxShowlevel;

    //所选范围最低级别
    private Integer minShowlevel;

    // 岗位ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer jobLevel;

    // 岗位名称
    private String jobLevelText;

    // 业务矩阵类型
    private String orgVirtualType;

    // 业务矩阵图层
    private String orgVirtualTypeSpan;

    // 创建时间
    private Date createTime;

    // 创建人
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    // 修改时间
    private Date updateTime;

    // 是否删除 0或1
    private Integer deleteType;

    // 岗位层级
    private Integer roleLevel;

    // 根据orgType不同选择key值
    @Deprecated
    private OrgType excludeOrgType;

    // 范围ID
    @Deprecated
    @JsonSerialize(using = ToStringSerializer.class)
    private Long excludeOrgId;

    // 范围名称
    @Deprecated
    private String excludeOrgName;


    // 不可快速设置范围
    private String excludeObj;

    /**
     * How the rule shows: the kind of receiver it selects (user, department, company, external
     * ...), the receiver's name, its show level range and the names of its job levels.
     */
    @Getter @Setter
    private String selectedType;
    /**
     * Lombok generates getName and setName at compile time, and Jackson picks them up like the
     * hand-written accessors, so the field serializes as "name".
     */
    @Getter @Setter
    private String name;
    /**
     * Written as a nested JSON object from its keys; on input, Jackson fills the Object values by
     * JSON type, so numbers become Integer or Long and nested objects become maps.
     */
    @Getter @Setter
    private Map<String, Object> levelScope;
    /**
     * Nothing in the class keeps this in step with jobLevelText, so code that sets one must set
     * the other itself.
     */
    @Getter @Setter
    private String jobLevelTextSpan;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTriggerid() {
        return triggerid;
    }

    public void setTriggerid(String triggerid) {
        this.triggerid = triggerid;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Integer getRuletype() {
        return ruletype;
    }

    public void setRuletype(Integer ruletype) {
        this.ruletype = ruletype;
    }

    public String getRuledetail() {
        return ruledetail;
    }

    public void setRuledetail(String ruledetail) {
        this.ruledetail = ruledetail;
    }


    public String getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    /**
     * Returned as an int but written to JSON as a string through ToStringSerializer, so 1 becomes
     * "1"; by default Jackson reads such a string back into the int.
     */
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

    public Integer getMaxShowlevel() {
        return maxShowlevel;
    }

    public void setMaxShowlevel(Integer maxShowlevel) {
        this.maxShowlevel = maxShowlevel;
    }

    public Integer getMinShowlevel() {
        return minShowlevel;
    }

    public void setMinShowlevel(Integer minShowlevel) {
        this.minShowlevel = minShowlevel;
    }

    /**
     * Also written as a string, so 5 becomes "5", but as a boxed Integer it can be null, and it is
     * then left out of the JSON.
     */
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

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * These accessors serve the deprecated exclude-org fields, which still serialize and
     * deserialize like the others, so removing them changes the JSON shape.
     */
    public OrgType getExcludeOrgType() {
        return excludeOrgType;
    }

    public void setExcludeOrgType(OrgType excludeOrgType) {
        this.excludeOrgType = excludeOrgType;
    }

    public Long getExcludeOrgId() {
        return excludeOrgId;
    }

    public void setExcludeOrgId(Long excludeOrgId) {
        this.excludeOrgId = excludeOrgId;
    }

    public String getExcludeOrgName() {
        return excludeOrgName;
    }

    public void setExcludeOrgName(String excludeOrgName) {
        this.excludeOrgName = excludeOrgName;
    }

    public String getExcludeObj() {
        return excludeObj;
    }

    public void setExcludeObj(String excludeObj) {
        this.excludeObj = excludeObj;
    }


}
