/*
 * The filter sets listed for one filter id, with a show name and third-party flag.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import lombok.Data;
import java.util.List;

@Data
public class EbCommonCalendarFilterSetRequest {
    private Integer thirdPartyFlag;

    private List<EbCommonCalendarFilterSetBsRequest> listCalendarFilterSets;

    private Long filterId;

    private String showName;
}
