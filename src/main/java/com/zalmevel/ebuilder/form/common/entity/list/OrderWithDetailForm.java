package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;

@Data
public class OrderWithDetailForm {
    // AUTOFILLED
    private Long subFormId;

    private String fieldName;
}
