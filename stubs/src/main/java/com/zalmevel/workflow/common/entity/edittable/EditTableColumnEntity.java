// Stand-in for EditTableColumnEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.edittable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A column of an editable table. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EditTableColumnEntity {
    private String title;
    private String dataIndex;
    private String key;
    private String width;
}
