/*
 * Records one user's personalization of one tab in a list, with its name, order and visibility, as
 * a getter-and-setter bean with no logic; its three Long ids are written to JSON as strings by
 * Jackson's ToStringSerializer.
 */
package com.zalmevel.ebuilder.form.common.entity.list.personalization;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 
 * 页签个性化
 *
 */
public class ListPersonalTab extends BaseEntity {
	

    @JsonSerialize(using = ToStringSerializer.class)
	private Long tabId;
	
	
    @JsonSerialize(using = ToStringSerializer.class)
	private Long listId;

	private String tabName;

	/**
	 * Both ints default to 0 when unset, so a new tab reads as dspOrder 0 with isShow 0 until the
	 * setters are called.
	 */
	private int dspOrder;

	private int isShow;

    @JsonSerialize(using = ToStringSerializer.class)
	private Long userId;

	public Long getTabId() {
		return tabId;
	}

	public void setTabId(Long tabId) {
		this.tabId = tabId;
	}

	public Long getListId() {
		return listId;
	}

	public void setListId(Long listId) {
		this.listId = listId;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public int getDspOrder() {
		return dspOrder;
	}

	public void setDspOrder(int dspOrder) {
		this.dspOrder = dspOrder;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
