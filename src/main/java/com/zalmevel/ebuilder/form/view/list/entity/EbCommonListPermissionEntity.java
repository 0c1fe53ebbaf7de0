package com.zalmevel.ebuilder.form.view.list.entity;

import java.util.Map;

/**
 * 描述：列表权限实体类
 */
public class EbCommonListPermissionEntity {

    /**
     * 角色id
     */
    private String id;
    /**
     * eb_common_role_item表唯一id
     */
    private String dataid;
    /**
     * 名称
     */
    private String name;
    /**
     * 类型
     */
    private String selectedType;
    /**
     * 下级
     */
    private String relation;
    /**
     * 包含外部人员
     */
    private String containExtra;

    /**
     * 分部范围
     */
    private Map<String, Object> levelScope;

    /**
     * 职权管理对象使用
     */
    // 职级ids
    private String jobLevel;
    // 管理对象名称
    private String jobLevelText;
    // 职级前端展示
    private String jobLevelTextSpan;

    /**
     * 树形管理对象使用 业务四特使用
     */

    private String orgVirtualType;

    /**
     * 树形管理对象（虚拟人员使用）
     */
    private String orgVirtualTypeSpan;

    /**
     * 角色级别
     */
    private String roleLevel;

    /**
     * Boxed Integer, so null is kept apart from 0 for records that never set it.
     */
    private Integer opened;

    /**
     * 是否开启多租户权限
     */
    private Integer multiTenantPermissionFlag;

    /**
     * Not set by either constructor; it stays null unless setTenantKey is called.
     */
    private String tenantKey;

    /**
     * 构造函数
     */
    public EbCommonListPermissionEntity() {
    }

    /**
     * 构造函数
     *
     * @param id          全局Id
     * @param dataid      dataId
     * @param name        名称
     * @param selectedType 类型
     * @param relation    下级
     * @param containExtra 包含外部人员
     */
    public EbCommonListPermissionEntity(String id, String dataid, String name, String selectedType, String relation, String containExtra) {
        // Covers only the core selection fields; the level scope, job level, org virtual and
        // tenant fields stay null.
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
    }

    /**
     * 主键id
     * @return 主键id
     */
    public String getId() {
        return id;
    }

    /**
     * 主键id
     *
     * @param id 主键id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 全局id
     * @return 全局id
     */
    public String getDataid() {
        return dataid;
    }

    /**
     * 全局id
     *
     * @param dataid 全局id
     */
    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    /**
     * 名称
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 名称
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 类型  DEPARTMENT 部门 SUBCOMPANY 分部 POST岗位
     * @return 类型  DEPARTMENT 部门 SUBCOMPANY 分部 POST岗位
     */
    public String getSelectedType() {
        return selectedType;
    }

    /**
     * 类型  DEPARTMENT 部门 SUBCOMPANY 分部 POST岗位
     *
     * @param selectedType 类型  DEPARTMENT 部门 SUBCOMPANY 分部 POST岗位
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * 下级
     * @return 下级
     */
    public String getRelation() {
        return relation;
    }

    /**
     * 下级
     *
     * @param relation 下级
     */
    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * 是否包含外部人员 1包含、0不包含
     * @return 是否包含外部人员 1包含、0不包含
     */
    public String getContainExtra() {
        return containExtra;
    }

    /**
     * 是否包含外部人员 1包含、0不包含
     *
     * @param containExtra 是否包含外部人员 1包含、0不包含
     */
    public void setContainExtra(String containExtra) {
        this.containExtra = containExtra;
    }

    /**
     * Map exposed as-is: the getter returns the same reference the setter stored, so a caller's
     * change to it reaches this entity.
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

    public Integer getOpened() {
        return opened;
    }

    public void setOpened(Integer opened) {
        this.opened = opened;
    }

    /**
     * Boxed so a null flag is kept apart from an explicit 0.
     */
    public Integer getMultiTenantPermissionFlag() {
        return multiTenantPermissionFlag;
    }


    public void setMultiTenantPermissionFlag(Integer multiTenantPermissionFlag) {
        this.multiTenantPermissionFlag = multiTenantPermissionFlag;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }
}
