package com.zalmevel.ebuilder.form.common.entity.multilangset;

import lombok.Data;

@Data
public class EBFormMultilangSet {
    // AUTOFILLED
    private String fieldvalue;

    private String tablefield;

    private String tenantKey;
}
