// Stand-in for HrmDepartmentUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HrmDepartmentUtil {
    public static Map<? extends Long,? extends List<HrmDepartmentComInfo>> formartDepartmentAllPath(ArrayList<Long> arg0, List<Long> arg1) {
        return null;
    }
    public static Map<? extends Long,? extends List<HrmDepartmentComInfo>> formartDepartmentAllPath(ArrayList<Object> arg0, List<Long> arg1) {
        return null;
    }
}
