// Stand-in for EditTableEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.edittable;

import lombok.Data;

@Data
public class EditTableEntity {
}
