/*
 * Label id, label text and field id of a form field translation, all held as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.multilangset;

import lombok.Data;

@Data
public class FormFieldI18nEntity {
    private String labelId;

    private String labelValue;

    private String fieldId;
}
