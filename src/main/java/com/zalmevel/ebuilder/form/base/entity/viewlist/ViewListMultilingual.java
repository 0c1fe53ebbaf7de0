package com.zalmevel.ebuilder.form.base.entity.viewlist;

import lombok.Data;

@Data
public class ViewListMultilingual {

    private Long id;
    private Boolean isSystem;
    /** The view's plain name (copied from its ViewList) or its multilingual map, as ListMultilingual's name. */
    private Object name;
    private Long pageId;
    private String type;

    private Object describe;
}
