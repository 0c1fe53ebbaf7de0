/*
 * Holds the settings of a calendar view built on a form. These cover the resource name, the form
 * fields that supply the title, start time, end time and colour, the displayed time span, the
 * first day of the week, the default view, the linked condition and the link settings. It arrives
 * as the calendarResourceBsRequest part of EbCommonCalendarResourceRequest. Jackson maps it
 * through its accessors, so JSON names follow the getters, for example resourcename and
 * titlefieldid in lower case.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The Long ids that name fields, the form, the condition and the view itself are written to JSON
 * as strings via ToStringSerializer, which keeps 64-bit values exact for JavaScript clients that
 * hold numbers as doubles.
 */
@ApiModel("日历资源视图模型")
public class EbCommonCalendarResourceBsRequest {
    /**
     * 资源名称
     */
    @ApiModelProperty(value = "资源名称")
    private String resourcename;

    /**
     * 标题字段
     */
    @ApiModelProperty(value = "标题字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long titlefieldid;

    /**
     * 开始时间字段
     */
    @ApiModelProperty(value = "开始时间字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long startTimeField;

    /**
     * 结束时间字段
     */
    @ApiModelProperty(value = "结束时间字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long endTimeField;

    /**
     * 起始显示时间段
     */
    @ApiModelProperty(value = "起始显示时间段")
    private Integer startTimeRange;

    /**
     * 结束显示时间段
     */
    @ApiModelProperty(value = "结束显示时间段")
    private Integer endTimeRange;

    /**
     * 类型颜色字段
     */
    @ApiModelProperty(value = "类型颜色字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long colorField;

    /**
     * 详细信息
     */
    @ApiModelProperty(value = "详细信息")
    private String detailInfo;

    /**
     * 表单id
     */
    @ApiModelProperty(value = "表单id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 周开始日期
     */
    @ApiModelProperty(value = "周开始日期")
    private Integer weekStart;

    /**
     * 默认视图
     */
    @ApiModelProperty(value = "默认视图")
    private Integer defaultView;

    /**
     * 条件id
     */
    @ApiModelProperty(value = "条件id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * id
     */
    @ApiModelProperty(value = "id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 链接地址
     */
    @ApiModelProperty(value = "链接地址")
    private String hrefLink;

    /**
     * 链接类型
     */
    @ApiModelProperty(value = "链接类型")
    private String hrefType;

    /**
     * 风格设置
     */
    @ApiModelProperty(value = "风格设置")
    private boolean styleSet;

    /**
     * thirdPartyFlag has no Swagger description and is separate from the field of the same name on
     * EbCommonCalendarResourceRequest; nothing in these classes copies one into the other.
     */
    private Integer thirdPartyFlag;
    
	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}

	public Long getTitlefieldid() {
		return titlefieldid;
	}

	public void setTitlefieldid(Long titlefieldid) {
		this.titlefieldid = titlefieldid;
	}

	public Long getStartTimeField() {
		return startTimeField;
	}

	public void setStartTimeField(Long startTimeField) {
		this.startTimeField = startTimeField;
	}

	public Long getEndTimeField() {
		return endTimeField;
	}

	public void setEndTimeField(Long endTimeField) {
		this.endTimeField = endTimeField;
	}

	/**
	 * Both time-range bounds are Integer objects, so a request that omits them leaves null here
	 * rather than zero.
	 */
	public Integer getStartTimeRange() {
		return startTimeRange;
	}

	public void setStartTimeRange(Integer startTimeRange) {
		this.startTimeRange = startTimeRange;
	}

	public Integer getEndTimeRange() {
		return endTimeRange;
	}

	public void setEndTimeRange(Integer endTimeRange) {
		this.endTimeRange = endTimeRange;
	}

	public Long getColorField() {
		return colorField;
	}

	public void setColorField(Long colorField) {
		this.colorField = colorField;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Integer getWeekStart() {
		return weekStart;
	}

	public void setWeekStart(Integer weekStart) {
		this.weekStart = weekStart;
	}

	public Integer getDefaultView() {
		return defaultView;
	}

	public void setDefaultView(Integer defaultView) {
		this.defaultView = defaultView;
	}

	/**
	 * Only the id of a condition is held here; the condition editor payload itself is a sibling
	 * object in EbCommonCalendarResourceRequest.
	 */
	public Long getConditionId() {
		return conditionId;
	}

	public void setConditionId(Long conditionId) {
		this.conditionId = conditionId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHrefLink() {
		return hrefLink;
	}

	public void setHrefLink(String hrefLink) {
		this.hrefLink = hrefLink;
	}

	public String getHrefType() {
		return hrefType;
	}

	public void setHrefType(String hrefType) {
		this.hrefType = hrefType;
	}

	/**
	 * styleSet is a primitive boolean, so it is false when the JSON omits it and can never be
	 * null; the is-prefixed getter still exposes it under the property name styleSet.
	 */
	public boolean isStyleSet() {
		return styleSet;
	}

	public void setStyleSet(boolean styleSet) {
		this.styleSet = styleSet;
	}

	public Integer getThirdPartyFlag() {
		return thirdPartyFlag;
	}

	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		this.thirdPartyFlag = thirdPartyFlag;
	}

	
    
}
