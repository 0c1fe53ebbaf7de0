// Stand-in for WfFieldOptionEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.formdef;

import lombok.Data;

@Data
public class WfFieldOptionEntity {
    private Long id;
    private String name;
}
