/*
 * One request's filters for a calendar, by calendar id, with a third-party flag.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import lombok.Data;
import java.util.List;

@Data
public class EbCommonCalendarFilterRequest {
    private Integer thirdPartyFlag;

    private List<EbCommonCalendarFilterBsRequest> listCalendarFilters;

    private Long calendarId;
}
