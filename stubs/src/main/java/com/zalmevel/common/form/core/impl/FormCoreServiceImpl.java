// Stand-in for FormCoreServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.impl;

import lombok.Data;

@Data
public class FormCoreServiceImpl {
}
