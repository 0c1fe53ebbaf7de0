/*
 * Holds one association permission rule as a plain bean: the organisation target it applies to, by
 * type, id and name, the level and job-level bounds, inclusion flags for superiors and
 * subordinates, a condition in structured and string form, relation and extra flags, tenant and
 * third-party markers, layout ids and an exclusion list. Jackson reads and writes it through the
 * getters and setters, and several numeric ids are written as JSON strings. Only setOpened and
 * setThirdPartyFlag do more than store the value, replacing null with a default.
 */
package com.zalmevel.ebuilder.form.common.entity.association;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

public class AssociationPermission extends BaseEntity {
    /**
     * ToStringSerializer writes the id as a JSON string, which keeps 64-bit ids exact for
     * JavaScript clients whose numbers lose precision above 2^53.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long associationId; //关联权限ID
    private OrgType orgType; //主职 兼职 虚拟职务类型
    /**
     * The capitalised field name is only reached through getOrgTypeName and setOrgTypeName, so the
     * JSON property comes from those accessors.
     */
    private String OrgTypeName;//类型的名称 如：主岗、兼职、虚拟职务
    @JsonSerialize(using= ToStringSerializer.class)
    private Long orgId; //所属的id
    private String orgName; //所属的名称
    @JsonSerialize(using= ToStringSerializer.class)
    private Long conditionId;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    private String containsSup;
    private String containsLow;
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer roleLevel;
    private Integer jobLevel;
    private String jobLevelText;
    private String orgVirtualType; //虚拟部门的值
    private String orgVirtualTypeSpan; //虚拟部门的值字符串
    private ConditionEditorBsRequest condition;
    /**
     * Being primitive, relation reads as 0 when never set and is written as a string such as "0";
     * a JSON null cannot be held here.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private int relation; //关系：0：只有仅登录人 还有其他的就是 大于 小于 。。等等
    /**
     * Primitive as well, so an unset value reads as 0 and is written as the string "0".
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private int containExtra;
    private String conditionData;
    /**
     * Stays null until setOpened is called, because the defaulting happens only in the setter.
     */
    private Integer opened;

    // 多租户权限编码
    private Integer multiTenantPermissionFlag;
    // 第三方用户 0：不是第三方用户  1：是第三方用户
    private Integer thirdPartyFlag;

    private String matrixValueRelation;

    private String matrixConditionData;

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    /**
     * The structured condition and the conditionData string are stored independently, and setting
     * one never updates the other.
     */
    public ConditionEditorBsRequest getCondition() {
        return condition;
    }

    public void setCondition(ConditionEditorBsRequest condition) {
        this.condition = condition;
    }

    public Long getAssociationId() {
        return associationId;
    }

    public void setAssociationId(Long associationId) {
        this.associationId = associationId;
    }

    public OrgType getOrgType() {
        return orgType;
    }

    public void setOrgType(OrgType orgType) {
        this.orgType = orgType;
    }

    public String getOrgTypeName() {
        return OrgTypeName;
    }

    public void setOrgTypeName(String orgTypeName) {
        OrgTypeName = orgTypeName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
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

    public String getContainsSup() {
        return containsSup;
    }

    public void setContainsSup(String containsSup) {
        this.containsSup = containsSup;
    }

    public String getContainsLow() {
        return containsLow;
    }

    public void setContainsLow(String containsLow) {
        this.containsLow = containsLow;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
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

    public Integer getOpened() {
        return opened;
    }

    /**
     * A null argument, including an explicit JSON null during deserialization, is stored as 1,
     * while a property absent from the JSON leaves the field null because the setter is never
     * called.
     */
    public void setOpened(Integer opened) {
        if(opened==null){
            this.opened = 1;
        }else{
            this.opened = opened;
        }
    }

    public Integer getMultiTenantPermissionFlag() {
        return multiTenantPermissionFlag;
    }

    public void setMultiTenantPermissionFlag(Integer multiTenantPermissionFlag) {
        this.multiTenantPermissionFlag = multiTenantPermissionFlag;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    /**
     * Null becomes 0, the "not a third-party user" value, so after any call to this setter the
     * getter returns non-null.
     */
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        if(thirdPartyFlag==null){
            this.thirdPartyFlag = 0;
        }else{
            this.thirdPartyFlag = thirdPartyFlag;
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

    /**
     * Layout ids for the PC and mobile views are kept as strings, unlike the numeric Long ids
     * above.
     */
    private String pcLayoutId;

    private String mobileLayoutId;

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
     * Written as a JSON string for the same precision reason as the other Long ids.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long authorizationTempId;

    public Long getAuthorizationTempId() {
        return authorizationTempId;
    }

    public void setAuthorizationTempId(Long authorizationTempId) {
        this.authorizationTempId = authorizationTempId;
    }

    /**
     * The three deprecated exclusion fields are still stored and serialized exactly like live
     * fields, so old payloads that carry them keep round-tripping.
     */
    @Deprecated
    private OrgType excludeOrgType;
    @Deprecated
    @JsonSerialize(using= ToStringSerializer.class)
    private Long excludeOrgId;
    @Deprecated
    private String excludeOrgName;

    /**
     * Holds the exclusion list as one raw string in the shape documented on getExcludeObj; this
     * class never parses it.
     */
    private String excludeObj;

    public OrgType getExcludeOrgType() {
        return excludeOrgType;
    }

    public void setExcludeOrgType(OrgType excludeOrgType) {
        this.excludeOrgType = excludeOrgType;
    }

    /**
     * Returns null unless a value was set, since nothing derives it from excludeObj.
     */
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

    /**
     * @return
     *         [
                <ul>
                    <li>
                        {
                            type: 8/9/10/11,
                            mainType: 主类型,
                            subType: 子类型
                            id: 具体org id
                        }
                    </li>
                </ul>
                ]
     */
    public String getExcludeObj() {
        return excludeObj;
    }

    /**
     * Stored verbatim without validation, so a malformed string only shows up where the value is
     * later parsed.
     */
    public void setExcludeObj(String excludeObj) {
        this.excludeObj = excludeObj;
    }
}
