/*
 * Mutable bean, built on BaseEntity, that holds a condition's type, its rootdata, conditionsql and
 * conditiontext strings, a delete rule code, the owning module id and a flag for detail fields.
 */
package com.zalmevel.ebuilder.form.common.entity.condition;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

public class ConditionEditor extends BaseEntity{
	
	private String type;
	
	private String rootdata;
	
	private String conditionsql;
	
	private String conditiontext;
	
	/**
	 * 删除规则
	 */
	private int deleteType;
	
	/**
	 * Written to JSON as a string, so clients that parse numbers as doubles keep ids above 2^53
	 * exact.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private long moduleId;
	
	private Boolean hasDetailField;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRootdata() {
		return rootdata;
	}

	public void setRootdata(String rootdata) {
		this.rootdata = rootdata;
	}

	public String getConditionsql() {
		return conditionsql;
	}

	public void setConditionsql(String conditionsql) {
		this.conditionsql = conditionsql;
	}

	public String getConditiontext() {
		return conditiontext;
	}

	public void setConditiontext(String conditiontext) {
		this.conditiontext = conditiontext;
	}
	
	/**
	 * Boxes the primitive field, so it never returns null, and an unset rule reads as 0.
	 */
	public Integer getDeleteType() {
		return deleteType;
	}

	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Returns null when the flag was never set, so callers that unbox it must check first.
	 */
	public Boolean getHasDetailField() {
		return hasDetailField;
	}

	public void setHasDetailField(Boolean hasDetailField) {
		this.hasDetailField = hasDetailField;
	}
	
}
