package com.zalmevel.ebuilder.form.base.request.viewlist;

import lombok.Data;

/**
 * Request to rename one view, picked by its id and kind.
 */
@Data
public class ViewNameRequest {

    private Long id;
    private String viewName;
    /** The view's kind by name (tableView, kanbanView ...), as updateViewName switches on it. */
    private String viewType;
}
