/*
 * Describes one action attached to a list column, extending BaseAction with a listFieldId,
 * language-pack label ids for the action's texts, and settings such as ecode, enable, openType,
 * urlType, datarule and showOrder. Hand-written accessors cover most fields, while Lombok
 * generates them for the last six. Null fields are omitted from the JSON, and every Long field
 * declared here is written as a string.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * NON_NULL drops null fields from the output, but enable and showOrder are primitive ints, so they
 * are always written and report 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListFieldAction extends BaseAction{

	
	private String idStr;
	
    /**
     * Like the label ids below, an id such as 42 is written to JSON as "42".
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listFieldId;
    
    /**
     *操作配置场景;
     */
    private String littlecardName;
    
    /**
     *操作配置场景json;
     */
    private String littlecardJson;
    
	/**
	 * 动作名称语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long actionNameLabelId;
	
	/**
	 * 接口描述语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long interfaceDescLabelId;
	
	/**
	 * 确认配置弹层标题语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmTitleLabelId;
	
	/**
	 * 确认配置弹层内容语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmContentLabelId;
	
	/**
	 * 勾选时显示文案语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmTrueLabelId;
	
	/**
	 * 勾选时隐藏文案语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmFalseLabelId;
    /**
     * What the action does and how: its code, whether it is on, how the url opens, its data rule
     * and its place among the actions.
     */
    @Getter @Setter
    private String ecode;
    /**
     * Lombok generates getEnable and setEnable for this primitive int, so an action that was never
     * configured reports 0.
     */
    @Getter @Setter
    private int enable;
    @Getter @Setter
    private String openType;
    @Getter @Setter
    private String urlType;
    @Getter @Setter
    private String datarule;
    /**
     * Defaults to 0, so two actions that were never given an order both report 0 and have no
     * defined order between them.
     */
    @Getter @Setter
    private int showOrder;
    
	/**
	 * Ignores the stored idStr field and builds the value on each call from the id inherited from
	 * BaseAction, passed through StringUtils.toString, so it follows any later change to that id.
	 */
	public String getIdStr() {
		return StringUtils.toString(this.getId());
	}

	public Long getListFieldId() {
		return listFieldId;
	}

	public void setListFieldId(Long listFieldId) {
		this.listFieldId = listFieldId;
	}
	
    public String getLittlecardName() {
		return littlecardName;
	}

	public void setLittlecardName(String littlecardName) {
		this.littlecardName = littlecardName;
	}

	public String getLittlecardJson() {
		return littlecardJson;
	}

	public void setLittlecardJson(String littlecardJson) {
		this.littlecardJson = littlecardJson;
	}

	public Long getActionNameLabelId() {
		return actionNameLabelId;
	}

	public void setActionNameLabelId(Long actionNameLabelId) {
		this.actionNameLabelId = actionNameLabelId;
	}

	public Long getInterfaceDescLabelId() {
		return interfaceDescLabelId;
	}

	public void setInterfaceDescLabelId(Long interfaceDescLabelId) {
		this.interfaceDescLabelId = interfaceDescLabelId;
	}

	public Long getConfirmTitleLabelId() {
		return confirmTitleLabelId;
	}

	public void setConfirmTitleLabelId(Long confirmTitleLabelId) {
		this.confirmTitleLabelId = confirmTitleLabelId;
	}

	public Long getConfirmContentLabelId() {
		return confirmContentLabelId;
	}

	public void setConfirmContentLabelId(Long confirmContentLabelId) {
		this.confirmContentLabelId = confirmContentLabelId;
	}

	public Long getConfirmTrueLabelId() {
		return confirmTrueLabelId;
	}

	public void setConfirmTrueLabelId(Long confirmTrueLabelId) {
		this.confirmTrueLabelId = confirmTrueLabelId;
	}

	public Long getConfirmFalseLabelId() {
		return confirmFalseLabelId;
	}

	public void setConfirmFalseLabelId(Long confirmFalseLabelId) {
		this.confirmFalseLabelId = confirmFalseLabelId;
	}

	
}
