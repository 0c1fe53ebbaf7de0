// Stand-in for Monitor of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.monitor;

import lombok.Data;

@Data
public class Monitor {
    private Object pointSize;
}
