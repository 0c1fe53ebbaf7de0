// Stand-in for HrmDepartmentCode of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.standard;

import lombok.Data;

@Data
public class HrmDepartmentCode {
    private Object departmentId;
    private CharSequence departmentCodeName;
    private String departmentName;
}
