// Stand-in for PhysicalTableDataUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.util;

public class PhysicalTableDataUtils {
    public static String cleanTailZero(String arg0, Integer arg1) {
        return null;
    }
    public static boolean isOracle() {
        return false;
    }
}
