// Stand-in for HrmBrowserUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util.browsercondition;

import com.zalmevel.common.hrm.domain.browsercondition.HrmOrgBrowserLevelConfig;
import java.util.List;
import java.util.Map;

public class HrmBrowserUtil {
    public static Map<Long, String> buildOrgPathName(List<Long> arg0, String arg1, HrmOrgBrowserLevelConfig arg2) {
        return null;
    }
}
