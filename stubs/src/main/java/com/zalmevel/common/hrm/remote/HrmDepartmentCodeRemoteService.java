// Stand-in for HrmDepartmentCodeRemoteService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.remote;

import com.zalmevel.common.hrm.standard.HrmDepartmentCode;
import java.util.List;

public interface HrmDepartmentCodeRemoteService {
    List<HrmDepartmentCode> getDeptCodesByDeptIdList(String tenantKey, List<Long> departmentIdList);

    /** The name and code of one department, null when there is no such department. */
    default HrmDepartmentCode getDeptCodeByDeptId(String tenantKey, Long departmentId) {
        List<HrmDepartmentCode> codes = getDeptCodesByDeptIdList(tenantKey, java.util.Collections.singletonList(departmentId));
        return codes.isEmpty() ? null : codes.get(0);
    }
}
