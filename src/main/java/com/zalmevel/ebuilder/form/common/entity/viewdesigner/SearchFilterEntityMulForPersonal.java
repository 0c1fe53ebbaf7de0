package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class SearchFilterEntityMulForPersonal {
    private String commonFilters;

    private String groupFilters;

    private Long listId;

    private Long objId;
}
