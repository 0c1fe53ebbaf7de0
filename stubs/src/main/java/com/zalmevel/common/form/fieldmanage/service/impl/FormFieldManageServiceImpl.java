// Stand-in for FormFieldManageServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service.impl;

import lombok.Data;

@Data
public class FormFieldManageServiceImpl {
}
