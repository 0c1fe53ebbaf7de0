// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.org;

import lombok.Data;

/** The user as the workflow server sees it: userId is the employee's id. */
@Data
public class WeaUser {
    private Long userId;
    private String tenantKey;
}
