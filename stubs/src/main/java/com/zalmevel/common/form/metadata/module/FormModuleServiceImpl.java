// Stand-in for FormModuleServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.module;

import lombok.Data;

@Data
public class FormModuleServiceImpl {
}
