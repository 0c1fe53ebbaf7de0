/*
 * Combines everything needed to save a calendar resource view in one payload: the view settings,
 * its condition editor data and its filter fields. Jackson builds it through the no-argument
 * constructor and the setters, and the three-argument constructor lets code assemble one directly.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("CalendarResource模型")
public class CalendarResourceRequest {

    @ApiModelProperty("日历视图参数")
    private CalendarResourceBsRequest calendarResourceBsRequest;

    @ApiModelProperty("日历视图条件参数")
    private ConditionEditorBsRequest conditionEditorBsRequest;

    @ApiModelProperty("日历视图筛选参数")
    private List<CalendarFilterBsRequest> calendarFilterList;

    public CalendarResourceBsRequest getCalendarResourceBsRequest() {
        return calendarResourceBsRequest;
    }

    public void setCalendarResourceBsRequest(CalendarResourceBsRequest calendarResourceBsRequest) {
        this.calendarResourceBsRequest = calendarResourceBsRequest;
    }

    public ConditionEditorBsRequest getConditionEditorBsRequest() {
        return conditionEditorBsRequest;
    }

    public void setConditionEditorBsRequest(ConditionEditorBsRequest conditionEditorBsRequest) {
        this.conditionEditorBsRequest = conditionEditorBsRequest;
    }

    public List<CalendarFilterBsRequest> getCalendarFilterList() {
        return calendarFilterList;
    }

    public void setCalendarFilterList(List<CalendarFilterBsRequest> calendarFilterList) {
        this.calendarFilterList = calendarFilterList;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     * It must stay once the three-argument constructor exists.
     */
    public CalendarResourceRequest() {
    }

    /**
     * Stores the three references as given, with no copying and no null checks, so the filter list
     * is shared with the caller.
     */
    public CalendarResourceRequest(CalendarResourceBsRequest calendarResourceBsRequest, ConditionEditorBsRequest conditionEditorBsRequest, List<CalendarFilterBsRequest> calendarFilterList) {
        this.calendarResourceBsRequest = calendarResourceBsRequest;
        this.conditionEditorBsRequest = conditionEditorBsRequest;
        this.calendarFilterList = calendarFilterList;
    }
}
