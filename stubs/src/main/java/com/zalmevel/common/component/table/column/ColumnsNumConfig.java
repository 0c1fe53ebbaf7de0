// Stand-in for ColumnsNumConfig of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.table.column;

import lombok.Data;

@Data
public class ColumnsNumConfig {
}
