/*
 * Holds the filters of one view, given by view id and type, as a list of ViewFilter.
 */
package com.zalmevel.ebuilder.form.base.request.viewlist;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewFilter;
import java.util.List;

import lombok.Data;

@Data
public class ViewFilterRequest {

    private List<ViewFilter> viewFilters;
    private Long viewId;
    private Integer viewType;
}
