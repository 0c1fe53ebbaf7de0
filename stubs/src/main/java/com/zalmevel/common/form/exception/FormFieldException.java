// Stand-in for FormFieldException of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.exception;

import lombok.Data;

@Data
public class FormFieldException {
}
