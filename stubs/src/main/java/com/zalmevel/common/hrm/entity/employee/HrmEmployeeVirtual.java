// Stand-in for HrmEmployeeVirtual of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.entity.employee;

import lombok.Data;

@Data
public class HrmEmployeeVirtual {
    private Long superior;
    private Object employeeid;
    private Long orgid;
}
