/*
 * Carries a list id together with the UnitePermissionEntity permission rows submitted for that
 * list. It is a plain Serializable holder, and the list is stored and returned as the same
 * reference.
 */
package com.zalmevel.ebuilder.form.common.entity.list.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionEntity;

import java.io.Serializable;
import java.util.List;

public class ListFsPermissionRequest implements Serializable {
	private Long listId;
	private List<UnitePermissionEntity> listPermissions;

	public Long getListId() {
		return listId;
	}

	public void setListId(Long listId) {
		this.listId = listId;
	}

	public List<UnitePermissionEntity> getListPermissions() {
		return listPermissions;
	}

	public void setListPermissions(List<UnitePermissionEntity> listPermissions) {
		this.listPermissions = listPermissions;
	}

}
