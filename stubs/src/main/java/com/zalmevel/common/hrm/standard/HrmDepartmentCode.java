// Stand-in for HrmDepartmentCode of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.standard;

import lombok.Data;

/** The code of a department. */
@Data
public class HrmDepartmentCode {
    private Long departmentId;
    private String departmentName;
    private String departmentCodeName;
}
