/*
 * Request for a saved calendar filter set, made of an id, a display name and the list of
 * filter-set entries. NON_NULL leaves unset properties out of the output, and filterId is written
 * as a string to keep large ids precise.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;

import java.util.List;

@ApiModel
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CalendarFilterSetRequest {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long filterId;
    private String showName;
    /**
     * The setter stores the caller's list reference directly, so later changes to that list show
     * through this request.
     */
    private List<CalendarFilterSetBsRequest> listCalendarFilterSets;

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<CalendarFilterSetBsRequest> getListCalendarFilterSets() {
        return listCalendarFilterSets;
    }

    public void setListCalendarFilterSets(List<CalendarFilterSetBsRequest> listCalendarFilterSets) {
        this.listCalendarFilterSets = listCalendarFilterSets;
    }
}
