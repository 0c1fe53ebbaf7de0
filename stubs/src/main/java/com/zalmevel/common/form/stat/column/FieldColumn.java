// Stand-in for FieldColumn of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.column;

import lombok.Data;

@Data
public class FieldColumn {
    private String dataIndex;
    private String title;
    private String tenantKey;
}
