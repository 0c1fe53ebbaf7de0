// Stand-in for EditTableEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.edittable;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** An editable table: its columns and its rows. */
@Data
public class EditTableEntity<T> {
    private List<EditTableColumnEntity> columns = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
}
