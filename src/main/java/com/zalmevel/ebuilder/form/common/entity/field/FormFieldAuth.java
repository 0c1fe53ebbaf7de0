package com.zalmevel.ebuilder.form.common.entity.field;

import lombok.Data;

@Data
public class FormFieldAuth {
    // AUTOFILLED
    private String fieldWrite;

    private Long id;

    private String fieldRead;

    private Integer deleteType;

    private Long targetId;

    private String targetType;
}
