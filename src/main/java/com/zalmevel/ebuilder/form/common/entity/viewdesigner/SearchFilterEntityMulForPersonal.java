package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class SearchFilterEntityMulForPersonal {
    // AUTOFILLED
    private String commonFilters;

    private String groupFilters;

    private Long objId;
}
