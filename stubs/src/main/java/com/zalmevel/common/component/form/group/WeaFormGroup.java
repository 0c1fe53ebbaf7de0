// Stand-in for WeaFormGroup of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.form.group;

import lombok.Data;

@Data
public class WeaFormGroup {
}
