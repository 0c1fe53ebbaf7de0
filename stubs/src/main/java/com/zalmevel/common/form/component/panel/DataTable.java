// Stand-in for DataTable of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.panel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.form.component.base.Component;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class DataTable extends Component {
    private List<Component> components;
}
