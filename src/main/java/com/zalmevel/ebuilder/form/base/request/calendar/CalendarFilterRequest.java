/*
 * Request holding a calendar view id and the filter fields to apply to it. Null properties are
 * left out of its JSON output.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CalendarFilterRequest {

    @ApiModelProperty("日历资源视图id")
    private Long calendarId;

    @ApiModelProperty(value = "筛选字段list")
    private List<CalendarFilterBsRequest> ListCalendarFilters;

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public List<CalendarFilterBsRequest> getListCalendarFilters() {
        return ListCalendarFilters;
    }

    public void setListCalendarFilters(List<CalendarFilterBsRequest> listCalendarFilters) {
        ListCalendarFilters = listCalendarFilters;
    }
}
