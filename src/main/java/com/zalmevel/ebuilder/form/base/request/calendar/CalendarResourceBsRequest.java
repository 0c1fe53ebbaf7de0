/*
 * Settings for a calendar resource view. They cover the view name, which form fields supply the
 * title, start, end and colour, the visible time range, the week start, the default view, a link
 * target and a style flag, together with the ids of the view, its form and its condition. All Long
 * ids are written as JSON strings, and the getters and setters only store and return values
 * without checks.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "日历资源视图模型")
public class CalendarResourceBsRequest {

    @ApiModelProperty("资源名称")
    private String resourcename;

    @ApiModelProperty(value = "标题字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long titlefieldid;

    @ApiModelProperty(value = "开始时间字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long startTimeField;

    @ApiModelProperty("结束时间字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long endTimeField;

    @ApiModelProperty(value = "起始显示时间段")
    private Integer startTimeRange;

    @ApiModelProperty(value = "结束显示时间段")
    private Integer endTimeRange;

    @ApiModelProperty("类型颜色字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long colorField;

    @ApiModelProperty("详细信息")
    private String detailInfo;

    @ApiModelProperty("表单id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    @ApiModelProperty("周开始日期")
    private Integer weekStart;

    @ApiModelProperty("默认视图")
    private Integer defaultView;

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(value = "条件id")
    private Long conditionId;

    @ApiModelProperty(value = "id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    @ApiModelProperty(value = "链接地址")
    private String hrefLink;

    @ApiModelProperty(value = "链接类型")
    private String hrefType;

    @ApiModelProperty(value = "风格设置")
    private boolean styleSet;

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

    public boolean isStyleSet() {
        return styleSet;
    }

    public void setStyleSet(boolean styleSet) {
        this.styleSet = styleSet;
    }
}
