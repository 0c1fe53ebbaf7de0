// Stand-in for FormFieldTrash of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash;

import lombok.Data;

@Data
public class FormFieldTrash {
    private Object form;
    private Object field;
}
