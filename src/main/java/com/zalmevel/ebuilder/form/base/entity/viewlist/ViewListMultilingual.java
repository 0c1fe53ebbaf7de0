package com.zalmevel.ebuilder.form.base.entity.viewlist;

import java.util.Map;

import lombok.Data;

@Data
public class ViewListMultilingual {

    private Long id;
    /**
     * isSystem is a wrapper Boolean, so its getter is getIsSystem; name is a map, not text.
     */
    private Boolean isSystem;
    private Map<String, Object> name;
    private Long pageId;
    private String type;

    private Object describe;
}
