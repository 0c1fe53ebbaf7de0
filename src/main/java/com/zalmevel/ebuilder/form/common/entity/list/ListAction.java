/*
 * Describes one custom button of a list view: the list it belongs to, label ids for its name,
 * interface description and confirm dialog texts and buttons, and its code, on state, open and url
 * types, data rule, order and window size. Some accessors are written by hand and the rest come
 * from Lombok's @Getter and @Setter on the fields; Jackson binds both kinds the same way as public
 * bean methods. The id text is derived from the id that BaseAction holds. Null properties are left
 * out of the JSON, and the Long ids are written as strings.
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
 * 列表自定义按钮事件
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListAction extends BaseAction {

	private String idStr;
	/**
	 * A JSON string like the label ids below, so large ids keep their exact digits.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long listId;
	private String littlecardName;//非数据库
	private String littlecardJson;//非数据库
	@JsonSerialize(using = ToStringSerializer.class)
	private Long actionNameLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long interfaceDescLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmTitleLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmContentLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmTrueLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long confirmFalseLabelId;

	/**
	 * What the action does and how: its code, whether it is on, how the url opens, its data rule
	 * and its place among the actions.
	 */
	@Getter @Setter
	private String ecode;
	/**
	 * Lombok generates getEnable and setEnable here, not isEnable, because it uses the is form
	 * only for boolean; as an int it always appears in the JSON, 0 by default.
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
	 * Also primitive, so an action with no order set is written with 0, as is windowSize with 0.0.
	 */
	@Getter @Setter
	private int showOrder;
	@Getter @Setter
	private String dataruleId;
	@Getter @Setter
	private String conditionTxt;
	@Getter @Setter
	private String interfacePath;
	/** The size of the window a new-data action opens. */
	@Getter @Setter
	private float windowSize;
	@Getter @Setter
	private Integer showReplyNum;
	
	/**
	 * Builds the text on each call from the inherited getId() through StringUtils.toString, so it
	 * follows the current id and there is no setter to keep in step.
	 */
	public String getIdStr() {
		return StringUtils.toString(this.getId());
	}
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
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
