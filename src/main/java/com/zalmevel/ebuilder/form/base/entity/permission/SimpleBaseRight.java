/*
 * Holds a set of plain values: a relation code, an OrgType and org id, a user, a containExtra
 * code, a data id, a show-level pair, a job level with its text, two virtual-type strings and a
 * role level. The class has no no-argument constructor, so an instance comes from one of three
 * constructors that differ only in how many trailing values they take. After construction, every
 * field can be replaced through its setter.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class SimpleBaseRight {
	/**
	 * relation and containExtra are primitive ints, so unlike the Integer fields they can never be
	 * null and always hold whatever the constructor received.
	 */
	private int relation;
	private int containExtra;
	private OrgType orgType;
	private Long orgId;
	private SimpleEmployee user;
	private Long dataId;
	/**
	 * In every constructor's parameter list maxShowlevel comes before minShowlevel, even though
	 * the bodies assign min first. A caller passing (1, 5) meaning min then max would store
	 * maxShowlevel 1 and minShowlevel 5.
	 */
	private Integer maxShowlevel;
	private Integer minShowlevel;
	private Integer jobLevel;
	private String jobLevelText;
	private String orgVirtualType;
	private String orgVirtualTypeSpan;


	private Integer roleLevel;

	/**
	 * The only constructor that sets roleLevel; both other constructors leave it null.
	 */
	public SimpleBaseRight(int relation, OrgType orgType, Long orgId, SimpleEmployee user, int containExtra, Long dataId, Integer maxShowlevel, Integer minShowlevel, Integer jobLevel, String jobLevelText, String orgVirtualType, String orgVirtualTypeSpan, Integer roleLevel) {
		this.relation = relation;
		this.orgType = orgType;
		this.orgId = orgId;
		this.user = user;
		this.containExtra = containExtra;
		this.dataId = dataId;
		this.minShowlevel = minShowlevel;
		this.maxShowlevel = maxShowlevel;
		this.jobLevel = jobLevel;
		this.jobLevelText = jobLevelText;
		this.orgVirtualType = orgVirtualType;
		this.orgVirtualTypeSpan = orgVirtualTypeSpan;
		this.roleLevel = roleLevel;
	}

	/**
	 * Leaves orgVirtualType, orgVirtualTypeSpan and roleLevel null until their setters run.
	 */
	public SimpleBaseRight(int relation, OrgType orgType, Long orgId, SimpleEmployee user, int containExtra, Long dataId, Integer maxShowlevel, Integer minShowlevel, Integer jobLevel, String jobLevelText) {
		this.relation = relation;
		this.orgType = orgType;
		this.orgId = orgId;
		this.user = user;
		this.containExtra = containExtra;
		this.dataId = dataId;
		this.minShowlevel = minShowlevel;
		this.maxShowlevel = maxShowlevel;
		this.jobLevel = jobLevel;
		this.jobLevelText = jobLevelText;
	}

	/**
	 * Sets both virtual-type strings but leaves roleLevel null until setRoleLevel runs.
	 */
	public SimpleBaseRight(int relation, OrgType orgType, Long orgId, SimpleEmployee user, int containExtra, Long dataId, Integer maxShowlevel, Integer minShowlevel, Integer jobLevel, String jobLevelText, String orgVirtualType, String orgVirtualTypeSpan) {
		this.relation = relation;
		this.orgType = orgType;
		this.orgId = orgId;
		this.user = user;
		this.containExtra = containExtra;
		this.dataId = dataId;
		this.minShowlevel = minShowlevel;
		this.maxShowlevel = maxShowlevel;
		this.jobLevel = jobLevel;
		this.jobLevelText = jobLevelText;
		this.orgVirtualType = orgVirtualType;
		this.orgVirtualTypeSpan = orgVirtualTypeSpan;
	}

	public SimpleEmployee getUser() {
		return user;
	}

	public void setUser(SimpleEmployee user) {
		this.user = user;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public OrgType getOrgType() {
		return orgType;
	}

	public void setOrgType(OrgType orgType) {
		this.orgType = orgType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public int getContainExtra() {
		return containExtra;
	}

	public void setContainExtra(int containExtra) {
		this.containExtra = containExtra;
	}

	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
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
}
