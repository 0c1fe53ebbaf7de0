// Stand-in for Monitor of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.monitor;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.form.component.base.Component;

@Data
@EqualsAndHashCode(callSuper = true)
public class Monitor extends Component {
    private Integer pointSize;
}
