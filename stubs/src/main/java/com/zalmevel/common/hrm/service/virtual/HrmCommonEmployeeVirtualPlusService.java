// Stand-in for HrmCommonEmployeeVirtualPlusService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.service.virtual;

import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import java.util.List;

public interface HrmCommonEmployeeVirtualPlusService {
    HrmEmployeeVirtual getByCache(Long virtualId, Long employeeId, String tenantKey);
    List<HrmEmployeeVirtual> queryByCondition(HrmEmployeeVirtualCondition hrmEmployeeVirtualCondition);
    List<HrmEmployeeVirtual> listByCondition(HrmEmployeeVirtualCondition virtualCondition);
}
