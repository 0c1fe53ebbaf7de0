/*
 * Bundles an application id, a group id, a Virtualform and a list of JoinFieldsVo into one mutable
 * value. Only appid goes through ToStringSerializer, so Jackson writes it as a JSON string while
 * groupId stays a JSON number.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;

import java.util.List;

public class VirtualFormVo {
	@JsonSerialize(using=ToStringSerializer.class)
	private Long appid;
	private Long groupId;
	private Virtualform virtualform;
	private List<JoinFieldsVo> joinfields;
	public Long getAppid() {
		return appid;
	}
	public void setAppid(Long appid) {
		this.appid = appid;
	}
	public Virtualform getVirtualform() {
		return virtualform;
	}
	public void setVirtualform(Virtualform virtualform) {
		this.virtualform = virtualform;
	}
	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public List<JoinFieldsVo> getJoinfields() {
		return joinfields;
	}
	public void setJoinfields(List<JoinFieldsVo> joinfields) {
		this.joinfields = joinfields;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
}
