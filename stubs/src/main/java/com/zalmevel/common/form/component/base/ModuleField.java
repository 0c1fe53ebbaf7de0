// Stand-in for ModuleField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.base;

import lombok.Data;

@Data
public class ModuleField {
}
