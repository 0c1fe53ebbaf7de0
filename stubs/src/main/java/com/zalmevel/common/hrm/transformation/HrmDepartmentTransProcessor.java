// Stand-in for HrmDepartmentTransProcessor of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.transformation;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import org.springframework.stereotype.Component;

/** Converts between the cached and the full form of a department. */
@Component
public class HrmDepartmentTransProcessor {
    public HrmDepartment transToHrmDepartment(HrmDepartmentComInfo info) {
        if (info == null) {
            return null;
        }
        HrmDepartment d = new HrmDepartment();
        d.setId(info.getId());
        d.setName(info.getName());
        d.setParentId(info.getParentId());
        return d;
    }

    public HrmDepartmentComInfo transToComInfo(HrmDepartment department) {
        if (department == null) {
            return null;
        }
        HrmDepartmentComInfo info = new HrmDepartmentComInfo();
        info.setId(department.getId());
        info.setName(department.getName());
        info.setParentId(department.getParentId());
        return info;
    }
}
