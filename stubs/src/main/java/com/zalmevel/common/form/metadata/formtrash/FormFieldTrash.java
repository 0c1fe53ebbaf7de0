// Stand-in for FormFieldTrash of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash;

import lombok.Data;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;

@Data
public class FormFieldTrash {
    private Form form;
    private FormField field;
}
