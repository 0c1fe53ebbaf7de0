// Stand-in for SystemTypeConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formsystemconfig;

import lombok.Data;

@Data
public class SystemTypeConfig {
    private Boolean sysField;
    private Boolean sysLayout;
}
