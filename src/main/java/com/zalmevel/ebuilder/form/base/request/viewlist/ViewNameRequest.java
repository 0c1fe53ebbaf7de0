package com.zalmevel.ebuilder.form.base.request.viewlist;

import lombok.Data;

@Data
public class ViewNameRequest {

    /**
     * viewType is an Integer here.
     */
    private Long id;
    private String viewName;
    private Integer viewType;
}
