// Stand-in for HrmCommonIconUtil of the HRM server library (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

public class HrmCommonIconUtil {
    /** The icon name of a department node in the organisation tree. */
    public static String leftTreeDepartment() {
        return "Icon-department";
    }
}
