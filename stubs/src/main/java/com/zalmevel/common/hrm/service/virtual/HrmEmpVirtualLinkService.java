// Stand-in for HrmEmpVirtualLinkService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.service.virtual;

import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLink;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkCondition;
import java.util.List;

public interface HrmEmpVirtualLinkService {
    List<HrmEmpVirtualLink> queryLinkByCondition(HrmEmpVirtualLinkCondition condition, String tenantKey);
    List<Long> queryIdsByCondition(HrmEmpVirtualLinkCondition condition, String tenantKey);
}
