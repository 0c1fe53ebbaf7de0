/*
 * Serializable request bean that carries the same condition strings and module id as
 * ConditionEditor plus a nullable id, without the delete rule, the detail flag or the BaseEntity
 * fields.
 */
package com.zalmevel.ebuilder.form.common.entity.condition;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

public class ConditionEditorBsRequest implements Serializable{
	
	private String type;
	
	private String rootdata;
	
	private String conditionsql;
	
	private String conditiontext;
	
	/**
	 * Boxed, so a request can leave it null; when set, it is written to JSON as a string, as
	 * moduleId is.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;
	
	/**
	 * Primitive, so a request that omits it deserializes to 0 rather than null.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private long moduleId;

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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}
	
}
