/*
 * Carries one filter entry of a calendar view between client and server: the field it filters on,
 * its place and label on screen, a quick-search marker, and the field's name, type and component
 * key. Jackson and Swagger read it through its getters and setters, so the JSON property names
 * follow those accessor names. A list of these entries travels inside
 * EbCommonCalendarResourceRequest.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The three Long ids below are written to JSON as strings through ToStringSerializer, because a
 * JavaScript client that reads a 64-bit id as a plain number keeps only 53 bits of precision; the
 * annotation affects output only.
 */
@ApiModel("筛选条件模型")
public class EbCommonCalendarFilterBsRequest {
    /**
     * id
     */
    @ApiModelProperty(value = "id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 日历视图id
     */
    @ApiModelProperty(value = "日历视图id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long calendarId;

    /**
     * 字段id
     */
    @ApiModelProperty(value = "字段id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    /**
     * 显示顺序
     */
    @ApiModelProperty(value = "显示顺序")
    private Integer showOrder;

    /**
     * 显示名称
     */
    @ApiModelProperty(value = "显示名称")
    private String showName;

    /**
     * 是否快捷搜索
     */
    @ApiModelProperty(value = "是否快捷搜索")
    private String isQuick;

    @ApiModelProperty(value = "字段名称")
    private String fieldName;

    @ApiModelProperty(value = "字段类型")
    private String fieldType;

    @ApiModelProperty(value = "组件类型")
    private String componentKey;
    
    

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(Long calendarId) {
		this.calendarId = calendarId;
	}

	public Long getFieldId() {
		return fieldId;
	}

	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * isQuick is a String rather than a boolean, so its getter is getIsQuick and the JSON property
	 * keeps the name isQuick.
	 */
	public String getIsQuick() {
		return isQuick;
	}

	public void setIsQuick(String isQuick) {
		this.isQuick = isQuick;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getComponentKey() {
		return componentKey;
	}

	public void setComponentKey(String componentKey) {
		this.componentKey = componentKey;
	}
    
}
