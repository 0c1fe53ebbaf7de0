/*
 * A filter set given by id, with its shown name, its view type and its ViewFilterSet entries.
 */
package com.zalmevel.ebuilder.form.base.request.viewlist;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewFilterSet;
import java.util.List;

import lombok.Data;

@Data
public class ViewFilterSetRequest {

    private Long filterId;
    private String showName;
    private List<ViewFilterSet> viewFilterSet;
    private Integer viewType;
}
