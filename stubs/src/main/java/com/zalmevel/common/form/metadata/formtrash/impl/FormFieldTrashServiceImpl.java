// Stand-in for FormFieldTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import lombok.Data;

@Data
public class FormFieldTrashServiceImpl {
}
