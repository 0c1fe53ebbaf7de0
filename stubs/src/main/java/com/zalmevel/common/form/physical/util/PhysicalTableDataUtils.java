// Stand-in for PhysicalTableDataUtils of the platform common library (common.form: physical tables) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PhysicalTableDataUtils {
    /**
     * A decimal text without trailing zeros; with keepDigits, rounded (half up) to that many decimal places and padded
     * with zeros to them. Text that is no number is returned as it is.
     */
    public static String cleanTailZero(String content, Integer keepDigits) {
        if (content == null || content.trim().isEmpty()) {
            return content;
        }
        try {
            BigDecimal value = new BigDecimal(content.trim());
            if (keepDigits != null && keepDigits >= 0) {
                return value.setScale(keepDigits, RoundingMode.HALF_UP).toPlainString();
            }
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return content;
        }
    }

    /** The program's database is MariaDB/MySQL, never Oracle. */
    public static boolean isOracle() {
        return false;
    }
}
