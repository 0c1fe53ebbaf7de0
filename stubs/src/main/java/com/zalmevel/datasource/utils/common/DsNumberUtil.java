// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DsNumberUtil {

    /** Whether the text is a decimal number (optional sign, digits, optional fraction). */
    public static boolean isNumber(String value) {
        return value != null && value.trim().matches("[-+]?\\d+(\\.\\d+)?");
    }

    /** "1234567.891", 2 gives "1,234,567.89". */
    public static String formatToThousands(String value, int scale) {
        BigDecimal number = new BigDecimal(value.trim()).setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
        return new DecimalFormat(pattern("#,##0", scale)).format(number);
    }

    /** 0.1234, 1 gives "12.3%". */
    public static String formatToPercent(double value, int scale) {
        BigDecimal number = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(100)).setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
        return new DecimalFormat(pattern("0", scale)).format(number) + "%";
    }

    private static String pattern(String base, int scale) {
        StringBuilder sb = new StringBuilder(base);
        if (scale > 0) {
            sb.append('.');
            for (int i = 0; i < scale; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }
}
