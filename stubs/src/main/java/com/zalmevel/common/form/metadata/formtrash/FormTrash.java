// Stand-in for FormTrash of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash;

import lombok.Data;

@Data
public class FormTrash {
    private Object form;
}
