// Stand-in for FormTrash of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash;

import lombok.Data;
import com.zalmevel.common.form.metadata.Form;

@Data
public class FormTrash {
    private Form form;
}
