// Stand-in for HrmEmployeeVirtual of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.entity.employee;

import lombok.Data;

/** An employee's place in a virtual organisation: its org (department) there and its superior there. */
@Data
public class HrmEmployeeVirtual {
    private Long id;
    private Long virtualid;
    private Long employeeid;
    private Long orgid;
    private Long superior;
    private String tenantKey;
}
