/*
 * Stores a list's personalization scheme: the list it applies to, the tab style, the creating
 * user, a permission group, free-form extra configuration text and the export range. It is a
 * Serializable getter-and-setter bean with no logic, and its Long ids are written to JSON as
 * strings.
 */
package com.zalmevel.ebuilder.form.common.entity.list.personalization;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * 
 * 个性化授权方案实体
 *
 */
public class ListPersonalization extends BaseEntity implements Serializable {


    @JsonSerialize(using = ToStringSerializer.class)
	private Long listId;

	/**
	 * 页签样式
	 */
	private String tabStyle;

	/**
	 * 创建自用户id
	 */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long userId;
	
	/**
	 * 权限组
	 */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long groupId;

	/**
	 *其他配置项
	 */
	private String otherConfig;
	
	/**
	 * 字段范围导出对象
	 */
	private FieldExportRange fieldExportRange;


	public Long getListId() {
		return listId;
	}

	public void setListId(Long listId) {
		this.listId = listId;
	}

	public String getTabStyle() {
		return tabStyle;
	}

	public void setTabStyle(String tabStyle) {
		this.tabStyle = tabStyle;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}



	public String getOtherConfig() {
		return otherConfig;
	}

	public void setOtherConfig(String otherConfig) {
		this.otherConfig = otherConfig;
	}

	/**
	 * By default Jackson writes this enum as its constant name, one of current, all or checked; it
	 * stays null until set, and nothing in this class picks a default range.
	 */
	public FieldExportRange getFieldExportRange() {
		return fieldExportRange;
	}

	public void setFieldExportRange(FieldExportRange fieldExportRange) {
		this.fieldExportRange = fieldExportRange;
	}
}
