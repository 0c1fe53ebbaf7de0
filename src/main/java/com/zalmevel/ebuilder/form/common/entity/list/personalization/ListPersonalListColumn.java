/*
 * Holds one user's personalization of one column in a list: the column and list it belongs to, its
 * shown name, its order and visibility, the sub-form it comes from, its fixed side, its freeze
 * settings and its prefix flag. It is a plain bean of private fields with matching getters and
 * setters and no logic, so any checks on its values are made by the code that fills or reads it.
 * Its Long ids use Jackson's ToStringSerializer, so they reach JSON as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.list.personalization;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 列表列个性化
 *
 */
public class ListPersonalListColumn extends BaseEntity {
	
	
	/**
	 * Written to JSON as a string such as "1234567890123456789", so ids above 2^53 keep every
	 * digit when a JavaScript client parses them; a null id is still written as JSON null.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
    private Long listColumnId;
	

    @JsonSerialize(using = ToStringSerializer.class)
	private Long listId;

	/**
	 * 显示列名
	 */
	private String listColumnName;


	/**
	 * dspOrder, isShow, freezeChecked, freezeOrder and preposition are primitive ints, so a bean
	 * whose setters are never called holds 0 for each and writes that 0 to JSON.
	 */
	private int dspOrder;
	
	
	private int isShow;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long subFormId;
	/**
	 * 明细表名
	 */
	private String subFormName;
	/**
	 * 个性化用户id
	 */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long userId;
    /**
     * 左对齐或右对齐
     */
    private String fixed;
    /**
     * 0 未冻结  1 为冻结
     */
    private int freezeChecked;

    /**
     * Nothing here ties this to freezeChecked, so a column can carry a freeze order while
     * freezeChecked is 0.
     */
    private int freezeOrder;
    /**
     * 列表前缀 0表示普通列表 1表示需要前缀
     */
    private int preposition;

	public int getFreezeChecked() {
		return freezeChecked;
	}

	public void setFreezeChecked(int freezeChecked) {
		this.freezeChecked = freezeChecked;
	}

	public int getFreezeOrder() {
		return freezeOrder;
	}

	public void setFreezeOrder(int freezeOrder) {
		this.freezeOrder = freezeOrder;
	}

	public Long getListColumnId() {
		return listColumnId;
	}
	
	
	
	public void setListColumnId(Long listColumnId) {
		this.listColumnId = listColumnId;
	}



	public Long getListId() {
		return listId;
	}



	public void setListId(Long listId) {
		this.listId = listId;
	}



	public String getListColumnName() {
		return listColumnName;
	}



	public void setListColumnName(String listColumnName) {
		this.listColumnName = listColumnName;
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


	public Long getSubFormId() {
		return subFormId;
	}

	public void setSubFormId(Long subFormId) {
		this.subFormId = subFormId;
	}

	public String getSubFormName() {
		return subFormName;
	}

	public void setSubFormName(String subFormName) {
		this.subFormName = subFormName;
	}

	public Long getUserId() {
		return userId;
	}



	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getFixed() {
		return fixed;
	}

	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	public int getPreposition() {
		return preposition;
	}

	public void setPreposition(int preposition) {
		this.preposition = preposition;
	}
}
