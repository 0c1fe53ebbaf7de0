// Stand-in for FormCompServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.impl;

import lombok.Data;

@Data
public class FormCompServiceImpl {
}
