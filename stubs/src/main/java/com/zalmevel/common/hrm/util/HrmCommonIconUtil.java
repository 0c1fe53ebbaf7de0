// Stand-in for HrmCommonIconUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

public class HrmCommonIconUtil {
    public static Object leftTreeDepartment() {
        return null;
    }
}
