// Stand-in for FormFieldEncryptService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.encrypt;

import lombok.Data;

@Data
public class FormFieldEncryptService {
}
