// Stand-in for FormTrashParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param;

import lombok.Data;

@Data
public class FormTrashParam {
}
