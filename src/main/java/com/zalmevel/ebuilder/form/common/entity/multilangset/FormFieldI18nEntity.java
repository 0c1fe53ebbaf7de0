package com.zalmevel.ebuilder.form.common.entity.multilangset;

import lombok.Data;

@Data
public class FormFieldI18nEntity {
    // AUTOFILLED
    private String labelId;

    private String labelValue;
}
