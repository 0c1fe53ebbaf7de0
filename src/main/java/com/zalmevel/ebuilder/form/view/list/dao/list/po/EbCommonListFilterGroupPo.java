/*
 * Maps one row of the ebdf_list_filter_group table through MyBatis-Plus and doubles as a JSON
 * shape. It keys the row to a target id and keeps the groups as one raw JSON string, leaving null
 * fields out of the serialized output.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName(value = "ebdf_list_filter_group", autoResultMap = true)
public class EbCommonListFilterGroupPo extends BaseEntity {
	
	/**
	 * Written to JSON as a string so long ids keep every digit in JavaScript clients.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long targetId;
	
	private String groupsJson;

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public String getGroupsJson() {
		return groupsJson;
	}

	public void setGroupsJson(String groupsJson) {
		this.groupsJson = groupsJson;
	}
}
