// Stand-in for FormFieldEncryptConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.encrypt;

import lombok.Data;

@Data
public class FormFieldEncryptConfig {
}
