/*
 * Carries one data-permission grant as a plain mutable bean: which organization entry (orgType,
 * orgId, roleLevel) receives which right on which shared item (codeType, belongId), together with
 * show-level bounds, a source tag and a creator-relation flag. Callers create it empty and fill it
 * through the setters, and no value is checked, so any field may stay null. equals, hashCode and
 * toString all work over the same eleven fields. Two instances with the same contents therefore
 * match in hash-based collections. Changing a field after the object is used as a HashMap key or
 * HashSet element changes its hash and strands the entry.
 */
package com.zalmevel.ebuilder.form.client.service.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;

/**
 * 公共权限接口封装实体类
 */
public class PermissionForCustomerDTO implements Serializable {
    /**
     * 表示数据权限的id(seclevel 或者 rolelevel)
     */
    private Long id;
    /**
     *  组织类型
     */
    private OrgType orgType;
    /**
     *  组织id,组织类型为岗位时为岗位id，角色时为角色级别 不为需要忽略
     */
    private Long orgId;
    /**
     *  数据类型
     */
    private CodeType codeType;
    /**
     *  被分享的文档id(目录id或者具体的文档id)
     */
    private Long belongId;
    /**
     * 角色级别 组织类型为岗位或者角色时需要填写 值为rolelevel
     */
    private  Integer roleLevel;
    /**
     * 权限类型(当组织类型为组织类型或者角色时需要填写) ：值为：view(查看) edit(编辑) delete(删除) 
     */
    private String rightType;

    /**
     * 最大可显示级别
     */
    private Integer maxShowlevel;
    /**
     * 最小可显示级别
     */
    private Integer minShowlevel;
    /**
     * 数据分享来源
     */
    private String sourceType;
    /**
     * 相关人:0不关联，1关联，2包含下级
     */
    private Integer creatorRelated;

    /**
     * Leaves every field null; there is no other constructor, so every instance starts empty and
     * is populated through the setters below.
     */
    public PermissionForCustomerDTO() {
    }

    public Long getId() {
        return this.id;
    }

    public OrgType getOrgType() {
        return this.orgType;
    }

    public Long getOrgId() {
        return this.orgId;
    }

    public CodeType getCodeType() {
        return this.codeType;
    }

    public Long getBelongId() {
        return this.belongId;
    }

    public Integer getRoleLevel() {
        return this.roleLevel;
    }

    public String getRightType() {
        return this.rightType;
    }

    public Integer getMaxShowlevel() {
        return this.maxShowlevel;
    }

    public Integer getMinShowlevel() {
        return this.minShowlevel;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public Integer getCreatorRelated() {
        return this.creatorRelated;
    }

    /**
     * The setters store the value exactly as passed, with no null or range check; for example, a
     * minShowlevel larger than maxShowlevel is accepted unchanged.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setOrgType(final OrgType orgType) {
        this.orgType = orgType;
    }

    public void setOrgId(final Long orgId) {
        this.orgId = orgId;
    }

    public void setCodeType(final CodeType codeType) {
        this.codeType = codeType;
    }

    public void setBelongId(final Long belongId) {
        this.belongId = belongId;
    }

    public void setRoleLevel(final Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * rightType is free text. The field comment lists view, edit and delete, but any string,
     * including null or a different letter case, is stored here and later compared
     * case-sensitively by equals.
     */
    public void setRightType(final String rightType) {
        this.rightType = rightType;
    }

    public void setMaxShowlevel(final Integer maxShowlevel) {
        this.maxShowlevel = maxShowlevel;
    }

    public void setMinShowlevel(final Integer minShowlevel) {
        this.minShowlevel = minShowlevel;
    }

    public void setSourceType(final String sourceType) {
        this.sourceType = sourceType;
    }

    public void setCreatorRelated(final Integer creatorRelated) {
        this.creatorRelated = creatorRelated;
    }

    /**
     * Two instances are equal only when all eleven fields match, with null equal only to null. The
     * boxed number fields are compared first, then orgType, codeType and the two strings, and the
     * first mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PermissionForCustomerDTO)) return false;
        final PermissionForCustomerDTO other = (PermissionForCustomerDTO) o;
        // The reversed canEqual call lets a subclass that overrides canEqual refuse equality with
        // a plain instance, which keeps a.equals(b) and b.equals(a) consistent.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Boxed numbers are compared with equals, not ==, so two distinct Long objects both
        // holding 1000 still count as equal, while a null field matches only another null.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$orgId = this.getOrgId();
        final Object other$orgId = other.getOrgId();
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) return false;
        final Object this$belongId = this.getBelongId();
        final Object other$belongId = other.getBelongId();
        if (this$belongId == null ? other$belongId != null : !this$belongId.equals(other$belongId)) return false;
        final Object this$roleLevel = this.getRoleLevel();
        final Object other$roleLevel = other.getRoleLevel();
        if (this$roleLevel == null ? other$roleLevel != null : !this$roleLevel.equals(other$roleLevel)) return false;
        final Object this$maxShowlevel = this.getMaxShowlevel();
        final Object other$maxShowlevel = other.getMaxShowlevel();
        if (this$maxShowlevel == null ? other$maxShowlevel != null : !this$maxShowlevel.equals(other$maxShowlevel))
            return false;
        final Object this$minShowlevel = this.getMinShowlevel();
        final Object other$minShowlevel = other.getMinShowlevel();
        if (this$minShowlevel == null ? other$minShowlevel != null : !this$minShowlevel.equals(other$minShowlevel))
            return false;
        final Object this$creatorRelated = this.getCreatorRelated();
        final Object other$creatorRelated = other.getCreatorRelated();
        if (this$creatorRelated == null ? other$creatorRelated != null : !this$creatorRelated.equals(other$creatorRelated))
            return false;
        // orgType and codeType are compared through their own equals methods, so those types'
        // equality rules decide the result here.
        final Object this$orgType = this.getOrgType();
        final Object other$orgType = other.getOrgType();
        if (this$orgType == null ? other$orgType != null : !this$orgType.equals(other$orgType)) return false;
        final Object this$codeType = this.getCodeType();
        final Object other$codeType = other.getCodeType();
        if (this$codeType == null ? other$codeType != null : !this$codeType.equals(other$codeType)) return false;
        final Object this$rightType = this.getRightType();
        final Object other$rightType = other.getRightType();
        if (this$rightType == null ? other$rightType != null : !this$rightType.equals(other$rightType)) return false;
        final Object this$sourceType = this.getSourceType();
        final Object other$sourceType = other.getSourceType();
        if (this$sourceType == null ? other$sourceType != null : !this$sourceType.equals(other$sourceType))
            return false;
        return true;
    }

    /**
     * Returns true for any instance of this class or a subclass; a subclass that adds fields
     * should override it to accept only its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PermissionForCustomerDTO;
    }

    /**
     * Folds the same eleven fields that equals compares. Instances that equals accepts therefore
     * get the same hash, provided each field type's own hashCode agrees with its equals.
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 59 and adds the field's hash, or 43 when the field is null. With
        // id null and orgId 5L, the first two steps give 1*59+43=102, then 102*59+5=6023. The int
        // arithmetic wraps silently on overflow.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $orgId = this.getOrgId();
        result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
        final Object $belongId = this.getBelongId();
        result = result * PRIME + ($belongId == null ? 43 : $belongId.hashCode());
        final Object $roleLevel = this.getRoleLevel();
        result = result * PRIME + ($roleLevel == null ? 43 : $roleLevel.hashCode());
        final Object $maxShowlevel = this.getMaxShowlevel();
        result = result * PRIME + ($maxShowlevel == null ? 43 : $maxShowlevel.hashCode());
        final Object $minShowlevel = this.getMinShowlevel();
        result = result * PRIME + ($minShowlevel == null ? 43 : $minShowlevel.hashCode());
        final Object $creatorRelated = this.getCreatorRelated();
        result = result * PRIME + ($creatorRelated == null ? 43 : $creatorRelated.hashCode());
        final Object $orgType = this.getOrgType();
        result = result * PRIME + ($orgType == null ? 43 : $orgType.hashCode());
        final Object $codeType = this.getCodeType();
        result = result * PRIME + ($codeType == null ? 43 : $codeType.hashCode());
        final Object $rightType = this.getRightType();
        result = result * PRIME + ($rightType == null ? 43 : $rightType.hashCode());
        final Object $sourceType = this.getSourceType();
        result = result * PRIME + ($sourceType == null ? 43 : $sourceType.hashCode());
        return result;
    }

    /**
     * Rebuilds the text from the getters on every call, printing null for unset fields and using
     * the types' own toString for orgType and codeType.
     */
    @Override
    public String toString() {
        return "PermissionForCustomerDTO(id=" + this.getId() + ", orgType=" + this.getOrgType() + ", orgId=" + this.getOrgId() + ", codeType=" + this.getCodeType() + ", belongId=" + this.getBelongId() + ", roleLevel=" + this.getRoleLevel() + ", rightType=" + this.getRightType() + ", maxShowlevel=" + this.getMaxShowlevel() + ", minShowlevel=" + this.getMinShowlevel() + ", sourceType=" + this.getSourceType() + ", creatorRelated=" + this.getCreatorRelated() + ")";
    }
}
