/*
 * Describes one permission row in a string-based form. It names the target by dataid, name and
 * selectedType, and keeps relation, containExtra, jobLevel and roleLevel as strings. A levelScope
 * map, tenant key, matrix data and authorization-template id complete the row. As in the numeric
 * permission class, setOpened turns null into 1 and setThirdPartyFlag turns null into 0, while the
 * constructors leave both fields null.
 */
package com.zalmevel.ebuilder.form.common.entity.list.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable with a fixed serialVersionUID, so adding fields keeps previously serialized
 * instances readable.
 */
public class ListPermissionEntity implements Serializable {
	private static final long serialVersionUID = 193751799061955200L;
	//ID
	private String id;
	// 人员、角色、分部、部门ID
	private String dataid;
	// 名称
	private String name;
	// 类型
	private String selectedType;
	// 0 被排除对象 1 包含对象
	private String relation;
	// 包含下级     0不包含 1 包含
	private String containExtra;
	// 分部最大垂直展示层级
	private Map<String, Object> levelScope;
	// 岗位层级
	private String jobLevel;
	//岗位层级文本
	private String jobLevelText;
	//层级文本hover显示
	private String jobLevelTextSpan;
	// 组织虚拟类型 1 当前层级 2下级 3 明细 4 下属明细   0+n
	private String orgVirtualType;
	// 组织虚拟类型tooltip文案
	private String orgVirtualTypeSpan;
	// 角色级别    0 指定人员 1指定部门 2 分部 3 总部
	private String roleLevel;
	// 新增权限设置 0 快捷按钮授权 1 用户按钮授权
	private Integer opened;
	// 多租户类型 0 信创授权主体 1 非信创授权主体
	private Integer multiTenantPermissionFlag;
	/**
	 * 原第三方标识,默认不处理,新增为职位岗位矩阵新增属性传递
	 * 	值为0:其他;1:职位岗位矩阵
	 */
	private Integer thirdPartyFlag;
	//主体租户ID
	private String tenantKey;

	//矩阵权限值关联关系
	private String matrixValueRelation;
	//矩阵条件数据
	private String matrixConditionData;

	/**
	 * Written as a JSON string, so large ids keep their exact digits in JavaScript.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long authorizationTempId;

	/**
	 * After this constructor, every field is null until the setters run.
	 */
	public ListPermissionEntity() {
	}

	/**
	 * Sets the six identifying fields only. opened and thirdPartyFlag remain null because their
	 * setters are not called.
	 */
	public ListPermissionEntity(String id, String dataid, String name, String selectedType, String relation,
			String containExtra) {
		this.id = id;
		this.dataid = dataid;
		this.name = name;
		this.selectedType = selectedType;
		this.relation = relation;
		this.containExtra = containExtra;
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

	/**
	 * The map is returned as the stored reference, so callers that edit it change this entity.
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

	//为空默认设置为1
	public void setOpened(Integer opened) {
		// A null input is stored as 1. The default depends on this setter being called; a freshly
		// constructed entity still holds null.
		if (null == opened){
			this.opened = 1;
		}else {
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

	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		// A null input becomes 0. For example, setThirdPartyFlag(null) followed by the getter
		// returns 0, while setThirdPartyFlag(1) returns 1.
		if (thirdPartyFlag == null) {
			this.thirdPartyFlag = 0;
		} else {
			this.thirdPartyFlag = thirdPartyFlag;
		}
	}

	/**
	 * The tenant key is held as plain text with no defaulting.
	 */
	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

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

    public Long getAuthorizationTempId() {
        return authorizationTempId;
    }

    /**
     * No defaulting is done here; a null input stays null.
     */
    public void setAuthorizationTempId(Long authorizationTempId) {
        this.authorizationTempId = authorizationTempId;
    }
}
