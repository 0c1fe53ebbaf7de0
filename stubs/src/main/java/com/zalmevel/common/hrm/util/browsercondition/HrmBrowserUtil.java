// Stand-in for HrmBrowserUtil of the HRM server library (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util.browsercondition;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.browsercondition.HrmOrgBrowserLevelConfig;
import com.zalmevel.common.hrm.util.HrmDepartmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HrmBrowserUtil {
    /** For each department: the names on its path from the top, joined by the configured separator (default "/"). */
    public static Map<Long, String> buildOrgPathName(List<Long> departmentIds, String tenantKey, HrmOrgBrowserLevelConfig config) {
        String separator = config == null || config.getLevelSeparator() == null ? "/" : config.getLevelSeparator();
        Map<Long, String> result = new HashMap<>();
        HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(), departmentIds).forEach((id, path) ->
                result.put(id, path.stream().map(HrmDepartmentComInfo::getName).collect(Collectors.joining(separator))));
        return result;
    }
}
