// Stand-in for HrmDepartmentTransProcessor of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.transformation;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;

public class HrmDepartmentTransProcessor {
    public HrmDepartment transToHrmDepartment(HrmDepartmentComInfo arg0) {
        return null;
    }
    public HrmDepartmentComInfo transToComInfo(HrmDepartment arg0) {
        return null;
    }
}
