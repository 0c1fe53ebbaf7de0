// Stand-in for DataTable of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.panel;

import lombok.Data;
import com.zalmevel.common.form.component.base.Component;
import java.util.List;

@Data
public class DataTable {
    private List<Component> components;
}
