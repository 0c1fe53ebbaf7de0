/*
 * Carries one mark setting for a form object: the ids it points at, its edit rule, its code
 * generation flags and free-form display data. It holds no logic, only fields with getters and
 * setters. Long ids are written to JSON as strings, and fields marked TableField(exist = false)
 * are not mapped to table columns by MyBatis-Plus.
 */
package com.zalmevel.ebuilder.form.mark.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.ei.bean.BaseEntity;

import java.util.Map;

public class EbuilderMarkSetVO extends BaseEntity{
	
	/**
	 * ToStringSerializer makes Jackson write this Long as a JSON string, so ids above 2^53 keep
	 * their exact digits in JavaScript clients; the other Long ids here carry the same annotation
	 * for the same reason.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
	/**
	 * 打标字段Id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
    private Long markFieldId;
	
	/**
	 * 禁止编辑标记（0编辑并可以更新【默认值】 1不能修改 2出现提示框 3自动填写标记）
	 */
	private Integer forbidEdit;
	
	@JsonSerialize(using = ToStringSerializer.class)
    private Long targetId;
	
	
	private Integer use;
	

	private String showName;
	
	/**
	 * Free-form map of extra values, passed through as set; nothing in this class reads or checks
	 * its keys.
	 */
	private Map<String, Object> data;
	/**
	 * 模板ID，指向wfp_mark_def表记录Id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long markDefId;
	
	/**
	 * 流程Id，对应wfp_mark_workflow表记录Id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long workflowId;
	
	/**
	 * 模板来源
	 */
	private String markSourceType;

	/**
	 * This field and the next two have exist = false, so MyBatis-Plus leaves them out of the table
	 * mapping; they are never loaded from or saved to the table and only travel with the object.
	 */
	@TableField(exist = false)
	private Boolean isSystem;

	@TableField(exist = false)
	private String type;

	@TableField(exist = false)
	private String contentChange;
	
	@JsonSerialize(using = ToStringSerializer.class)
	private Long conditionId;
	
	private String conditionData;
	//打标生成编码时是否更新 0：否，1：是
	private Integer codeEmptyUpdate;
	//是否启用前置编码：0:否，1：是
	private Integer enablePreCode;
	
	/**
	 * 备注描述,标签
	 */
	private Object remarks;
	
	/**
	 * 显示顺序
	 */
	private Integer showOrder;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long remarksLabelid;

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Long getMarkFieldId() {
		return markFieldId;
	}

	public void setMarkFieldId(Long markFieldId) {
		this.markFieldId = markFieldId;
	}

	public Integer getForbidEdit() {
		return forbidEdit;
	}

	public void setForbidEdit(Integer forbidEdit) {
		this.forbidEdit = forbidEdit;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public Integer getUse() {
		return use;
	}

	public void setUse(Integer use) {
		this.use = use;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public Long getMarkDefId() {
		return markDefId;
	}

	public void setMarkDefId(Long markDefId) {
		this.markDefId = markDefId;
	}

	public Long getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(Long workflowId) {
		this.workflowId = workflowId;
	}

	public String getMarkSourceType() {
		return markSourceType;
	}

	public void setMarkSourceType(String markSourceType) {
		this.markSourceType = markSourceType;
	}

	/**
	 * The getter and setter are named getSystem/setSystem rather than getIsSystem, so under
	 * default Jackson settings this property is read and written as the JSON key "system", not
	 * "isSystem".
	 */
	public Boolean getSystem() {
		return isSystem;
	}

	public void setSystem(Boolean system) {
		isSystem = system;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContentChange() {
		return contentChange;
	}

	public void setContentChange(String contentChange) {
		this.contentChange = contentChange;
	}

	public Long getConditionId() {
		return conditionId;
	}

	public void setConditionId(Long conditionId) {
		this.conditionId = conditionId;
	}

	public String getConditionData() {
		return conditionData;
	}

	public void setConditionData(String conditionData) {
		this.conditionData = conditionData;
	}

	public Integer getCodeEmptyUpdate() {
		return codeEmptyUpdate;
	}

	public void setCodeEmptyUpdate(Integer codeEmptyUpdate) {
		this.codeEmptyUpdate = codeEmptyUpdate;
	}

	public Integer getEnablePreCode() {
		return enablePreCode;
	}

	public void setEnablePreCode(Integer enablePreCode) {
		this.enablePreCode = enablePreCode;
	}

	public Object getRemarks() {
		return remarks;
	}

	public void setRemarks(Object remarks) {
		this.remarks = remarks;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public Long getRemarksLabelid() {
		return remarksLabelid;
	}

	public void setRemarksLabelid(Long remarksLabelid) {
		this.remarksLabelid = remarksLabelid;
	}
}
