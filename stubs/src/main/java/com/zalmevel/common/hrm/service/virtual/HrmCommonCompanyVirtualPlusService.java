// Stand-in for HrmCommonCompanyVirtualPlusService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.service.virtual;

import java.util.List;
import java.util.Map;

public interface HrmCommonCompanyVirtualPlusService {
    List<Map<String, String>> loadVirtualList(String tenantKey);
    List<Map<String, String>> viewVirtualList(String tenantKey, boolean isVirtual);
}
