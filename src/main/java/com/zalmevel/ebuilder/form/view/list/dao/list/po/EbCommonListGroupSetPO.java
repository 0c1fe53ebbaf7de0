/*
 * Maps rows of the ebdf_list_group_set table through MyBatis-Plus and implements ViewGroupSet, so
 * callers working against that interface read and write these same fields. Each row ties a group
 * set to a list and a group by id, and holds a display name, order, option ids, visibility and
 * checked flags, and condition data kept as a plain string. The class is also registered as a
 * Spring bean under an explicit name, so the container holds one instance beside those built per
 * row.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;

import org.springframework.stereotype.Service;

@TableName("ebdf_list_group_set")
@Service("ebuilderform_EbCommonListGroupSetPO")
public class EbCommonListGroupSetPO extends EBBaseEntity implements ViewGroupSet {
	
	/**
	 * Long ids in this class are written to JSON as strings, so JavaScript clients keep all
	 * digits.
	 */
	@JsonSerialize(using= ToStringSerializer.class)
    private Long listId;

	@JsonSerialize(using= ToStringSerializer.class)
    private Long groupId;

    private String setName;

    private Integer showOrder;

    private String optionId;

    private Boolean isShow;

    private Boolean isChecked;
    
    private String moduleType;

    /**
     * Held as an unparsed string and exposed to ViewGroupSet through getConditionData.
     */
    private String conditionData;
   
    @JsonSerialize(using= ToStringSerializer.class)
	private Long setNameLabelId;

    private String parentOptionId;
    
    @Override
	public String getConditionData() {
		return conditionData;
	}

	public void setConditionData(String conditionData) {
		this.conditionData = conditionData;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
    
	public Long getListId() {
		return listId;
	}

	public void setListId(Long listId) {
		this.listId = listId;
	}

	@Override
	public Long getGroupId() {
		return groupId;
	}

	@Override
	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getSetName() {
		return setName;
	}

	@Override
	public void setSetName(String setName) {
		this.setName = setName;
	}

	@Override
	public Integer getShowOrder() {
		return showOrder;
	}

	@Override
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	@Override
	public String getOptionId() {
		return optionId;
	}

	@Override
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	/**
	 * getIsShow and getIsChecked keep the is-prefix in the getter name, so bean tools see the
	 * properties as isShow and isChecked.
	 */
	public Boolean getIsShow() {
		return isShow;
	}

	@Override
	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
    
	public Long getSetNameLabelId() {
		return setNameLabelId;
	}

	public void setSetNameLabelId(Long setNameLabelId) {
		this.setNameLabelId = setNameLabelId;
	}
	
	public String getParentOptionId() {
		return parentOptionId;
	}

	public void setParentOptionId(String parentOptionId) {
		this.parentOptionId = parentOptionId;
	}
}
