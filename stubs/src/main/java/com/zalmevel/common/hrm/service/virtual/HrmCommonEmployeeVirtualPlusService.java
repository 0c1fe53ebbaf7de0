// Stand-in for HrmCommonEmployeeVirtualPlusService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.service.virtual;

import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import java.util.List;

public interface HrmCommonEmployeeVirtualPlusService {
    HrmEmployeeVirtual getByCache(Long arg0, Long arg1, String arg2);
    List<HrmEmployeeVirtual> queryByCondition(HrmEmployeeVirtualCondition arg0);
    List<HrmEmployeeVirtual> listByCondition(HrmEmployeeVirtualCondition arg0);
}
