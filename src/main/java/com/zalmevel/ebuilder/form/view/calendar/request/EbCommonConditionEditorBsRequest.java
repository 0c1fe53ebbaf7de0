/*
 * Carries the content of a condition editor: its type, the editor's whole data as a single string,
 * the SQL produced from that data and a readable text form of the SQL. Jackson and Swagger see the
 * four text values through their getters and setters.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("条件模型")
public class EbCommonConditionEditorBsRequest {
	
    /**
     * 类型
     */
    @ApiModelProperty(value = "类型")
    private String type;

    /**
     * 条件编辑器整体data
     */
    @ApiModelProperty(value = "条件编辑器整体data")
    private String rootdata;

    /**
     * 条件sql
     */
    @ApiModelProperty(value = "条件sql")
    private String conditionsql;

    /**
     * 条件sql文本
     */
    @ApiModelProperty(value = "条件sql文本")
    private String conditiontext;
    
    /**
     * 条件Id
     */
    @ApiModelProperty(value = "id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	/**
	 * rootdata holds the whole editor structure as one string, so the client's nested data is
	 * stored and returned without being parsed here.
	 */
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


    
}
