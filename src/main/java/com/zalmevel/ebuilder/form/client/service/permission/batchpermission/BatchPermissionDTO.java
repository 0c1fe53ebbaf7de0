/*
 * Bundles the parameters of one batch data-permission change: the level id, the organization type
 * and target ids, several level bounds, a relation code and a flag asking for extra handling of an
 * extension area. It can be built in one call through the eleven-argument constructor, or created
 * empty and filled by setters; neither path checks any field. equals, hashCode and toString cover
 * all eleven fields, including the deprecated orgId, so two requests that differ only in orgId are
 * not equal. It is the parameter type that BatchAuthorizationService.batchAuthorization takes.
 */
package com.zalmevel.ebuilder.form.client.service.permission.batchpermission;

import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;

/**
 * 批量修改数据权限接口封装实体类
 */
public class BatchPermissionDTO implements Serializable {
    /**
     * id字段必填，如果开启了分类权限分级则表示的是seclevel，若未开启为rolelevel
     */
    private Long id;
    /**
     * 组织类型字段必填
     */
    private OrgType orgType;
    /**
     * orgId字段只有单一组织选择时才有效,此字段如果idlist有效，忽略此字段
     * 此字段标记废弃，不在后续业务中使用
     */
    @Deprecated
    private Long orgId;
    /**
     * 组织idlist可空
     */
    private String orgIdList;
    /**
     * 最大可显示级别，若上层调用方无需此字段，存数据库即为0
     */
    private Integer maxShowlevel;
    /**
     * 最小可显示级别，若上层调用方无需此字段，存数据库即为0
     */
    private Integer minShowlevel;
    /**
     * 角色级别，若上层调用方无需此字段，存数据库即为0
     */
    private Integer roleLevel;
    /**
     * 岗位级别，若上层调用方无需此字段，存数据库即为0
     */
    private Integer jobLevel;
    /**
     * 岗位级别文本
     */
    private String jobLevelText;
    /**
     * 含有意义，group表示关联视图
     * group:0本部门一下、1本部门、2全部、3自定义部门、4本部门及下级部门、5本部门中的本层级、6本部门中的指定层级、7上级部门，不含本部门
     * user:0不关联，1关联，2包含下级
     */
    private Integer related;

    /**
     * 包含扩展区域表示服务器端需要针对扩展区域数据权限做额外处理
     * 0表示不处理，1表示处理
     */
    private int containExtra;

    public Long getId() {
        return this.id;
    }

    public OrgType getOrgType() {
        return this.orgType;
    }

    /**
     * The deprecated orgId accessors still read and write the field, and its value still affects
     * equals, hashCode and toString.
     */
    @Deprecated
    public Long getOrgId() {
        return this.orgId;
    }

    /**
     * orgIdList is held as a single String rather than a list. Nothing here parses or splits it,
     * so its format is whatever the caller and the consumer agree on, and null or empty values are
     * stored as given.
     */
    public String getOrgIdList() {
        return this.orgIdList;
    }

    public Integer getMaxShowlevel() {
        return this.maxShowlevel;
    }

    public Integer getMinShowlevel() {
        return this.minShowlevel;
    }

    public Integer getRoleLevel() {
        return this.roleLevel;
    }

    public Integer getJobLevel() {
        return this.jobLevel;
    }

    public String getJobLevelText() {
        return this.jobLevelText;
    }

    public Integer getRelated() {
        return this.related;
    }

    /**
     * containExtra is a primitive int, so an instance built with the no-argument constructor
     * reports 0, the value the field comment gives for "no extra handling". Any other int, not
     * just 1, is stored unchanged.
     */
    public int getContainExtra() {
        return this.containExtra;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOrgType(final OrgType orgType) {
        this.orgType = orgType;
    }

    @Deprecated
    public void setOrgId(final Long orgId) {
        this.orgId = orgId;
    }

    public void setOrgIdList(final String orgIdList) {
        this.orgIdList = orgIdList;
    }

    public void setMaxShowlevel(final Integer maxShowlevel) {
        this.maxShowlevel = maxShowlevel;
    }

    public void setMinShowlevel(final Integer minShowlevel) {
        this.minShowlevel = minShowlevel;
    }

    public void setRoleLevel(final Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setJobLevel(final Integer jobLevel) {
        this.jobLevel = jobLevel;
    }

    public void setJobLevelText(final String jobLevelText) {
        this.jobLevelText = jobLevelText;
    }

    /**
     * related is stored as given. Per the field comment, the same number means different things
     * for group and user targets, and nothing here checks the value against orgType.
     */
    public void setRelated(final Integer related) {
        this.related = related;
    }

    public void setContainExtra(final int containExtra) {
        this.containExtra = containExtra;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchPermissionDTO)) return false;
        final BatchPermissionDTO other = (BatchPermissionDTO) o;
        if (!other.canEqual((Object) this)) return false;
        // The primitive containExtra is compared first with != and needs no null handling. The
        // remaining ten reference fields then use the null-safe pattern, in which null matches
        // only null.
        if (this.getContainExtra() != other.getContainExtra()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$orgId = this.getOrgId();
        final Object other$orgId = other.getOrgId();
        // Because the deprecated orgId still counts, a request with orgId set and one without it
        // are unequal even when their orgIdList values are identical.
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) return false;
        final Object this$maxShowlevel = this.getMaxShowlevel();
        final Object other$maxShowlevel = other.getMaxShowlevel();
        if (this$maxShowlevel == null ? other$maxShowlevel != null : !this$maxShowlevel.equals(other$maxShowlevel))
            return false;
        final Object this$minShowlevel = this.getMinShowlevel();
        final Object other$minShowlevel = other.getMinShowlevel();
        if (this$minShowlevel == null ? other$minShowlevel != null : !this$minShowlevel.equals(other$minShowlevel))
            return false;
        final Object this$roleLevel = this.getRoleLevel();
        final Object other$roleLevel = other.getRoleLevel();
        if (this$roleLevel == null ? other$roleLevel != null : !this$roleLevel.equals(other$roleLevel)) return false;
        final Object this$jobLevel = this.getJobLevel();
        final Object other$jobLevel = other.getJobLevel();
        if (this$jobLevel == null ? other$jobLevel != null : !this$jobLevel.equals(other$jobLevel)) return false;
        final Object this$related = this.getRelated();
        final Object other$related = other.getRelated();
        if (this$related == null ? other$related != null : !this$related.equals(other$related)) return false;
        final Object this$orgType = this.getOrgType();
        final Object other$orgType = other.getOrgType();
        if (this$orgType == null ? other$orgType != null : !this$orgType.equals(other$orgType)) return false;
        final Object this$orgIdList = this.getOrgIdList();
        final Object other$orgIdList = other.getOrgIdList();
        if (this$orgIdList == null ? other$orgIdList != null : !this$orgIdList.equals(other$orgIdList)) return false;
        final Object this$jobLevelText = this.getJobLevelText();
        final Object other$jobLevelText = other.getJobLevelText();
        if (this$jobLevelText == null ? other$jobLevelText != null : !this$jobLevelText.equals(other$jobLevelText))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BatchPermissionDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // containExtra enters the hash as its raw int value: with containExtra 1, the result is
        // 1*59+1=60 before id is folded in. Each reference field then adds its hash, or 43 for
        // null, in the same order that equals uses.
        result = result * PRIME + this.getContainExtra();
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $orgId = this.getOrgId();
        result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
        final Object $maxShowlevel = this.getMaxShowlevel();
        result = result * PRIME + ($maxShowlevel == null ? 43 : $maxShowlevel.hashCode());
        final Object $minShowlevel = this.getMinShowlevel();
        result = result * PRIME + ($minShowlevel == null ? 43 : $minShowlevel.hashCode());
        final Object $roleLevel = this.getRoleLevel();
        result = result * PRIME + ($roleLevel == null ? 43 : $roleLevel.hashCode());
        final Object $jobLevel = this.getJobLevel();
        result = result * PRIME + ($jobLevel == null ? 43 : $jobLevel.hashCode());
        final Object $related = this.getRelated();
        result = result * PRIME + ($related == null ? 43 : $related.hashCode());
        final Object $orgType = this.getOrgType();
        result = result * PRIME + ($orgType == null ? 43 : $orgType.hashCode());
        final Object $orgIdList = this.getOrgIdList();
        result = result * PRIME + ($orgIdList == null ? 43 : $orgIdList.hashCode());
        final Object $jobLevelText = this.getJobLevelText();
        result = result * PRIME + ($jobLevelText == null ? 43 : $jobLevelText.hashCode());
        return result;
    }

    /**
     * Prints every field, including the deprecated orgId, and shows null references as null.
     */
    @Override
    public String toString() {
        return "BatchPermissionDTO(id=" + this.getId() + ", orgType=" + this.getOrgType() + ", orgId=" + this.getOrgId() + ", orgIdList=" + this.getOrgIdList() + ", maxShowlevel=" + this.getMaxShowlevel() + ", minShowlevel=" + this.getMinShowlevel() + ", roleLevel=" + this.getRoleLevel() + ", jobLevel=" + this.getJobLevel() + ", jobLevelText=" + this.getJobLevelText() + ", related=" + this.getRelated() + ", containExtra=" + this.getContainExtra() + ")";
    }

    /**
     * Arguments are assigned in field declaration order. maxShowlevel, minShowlevel, roleLevel,
     * jobLevel and related are all Integer, so passing them in the wrong order still compiles and
     * silently stores values in the wrong fields.
     */
    public BatchPermissionDTO(final Long id, final OrgType orgType, final Long orgId, final String orgIdList, final Integer maxShowlevel, final Integer minShowlevel, final Integer roleLevel, final Integer jobLevel, final String jobLevelText, final Integer related, final int containExtra) {
        this.id = id;
        this.orgType = orgType;
        this.orgId = orgId;
        this.orgIdList = orgIdList;
        this.maxShowlevel = maxShowlevel;
        this.minShowlevel = minShowlevel;
        this.roleLevel = roleLevel;
        this.jobLevel = jobLevel;
        this.jobLevelText = jobLevelText;
        this.related = related;
        this.containExtra = containExtra;
    }

    /**
     * Leaves all reference fields null and containExtra at 0, for callers that fill the object
     * through setters.
     */
    public BatchPermissionDTO() {
    }
}
