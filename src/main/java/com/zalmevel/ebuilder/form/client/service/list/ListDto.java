/*
 * Serializable carrier for one list shown on a form: its id, the id of the form object it is bound
 * to, and its name, with plain getters and setters.
 */
package com.zalmevel.ebuilder.form.client.service.list;

import java.io.Serializable;

/**
 * @desc: 表单展示列表信息
 */
public class ListDto implements Serializable {
	/**
	 * 列表id
	 */
	private Long listId;
	/**
	 * 绑定的表单ID
	 */
	private Long objId;
	/**
	 * 列表名称
	 */
	private String listName;
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	public Long getObjId() {
		return objId;
	}
	public void setObjId(Long objId) {
		this.objId = objId;
	}
	public String getListName() {
		return listName;
	}
	public void setListName(String listName) {
		this.listName = listName;
	}
}
