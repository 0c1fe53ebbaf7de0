// Stand-in for HrmDepartmentUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import java.util.ArrayList;
import java.util.List;

public class HrmDepartmentUtil {
    public static Object formartDepartmentAllPath(ArrayList<Long> arg0, List<Long> arg1) {
        return null;
    }
    public static Object formartDepartmentAllPath(ArrayList<Object> arg0, List<Long> arg1) {
        return null;
    }
}
