package com.zalmevel.ebuilder.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Number checks and formatting.
 */
public class NumberUtil {

    /**
     * Accepts an optional sign, digits with an optional fraction or a fraction after a leading
     * dot, and an exponent. "1.", ".5" and "-2e3" match; "" and "." do not.
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$");

    private NumberUtil() {
    }

    public static boolean isNumber(Object value) {
        return value != null && NUMBER.matcher(String.valueOf(value).trim()).matches();
    }

    /** A snowflake-style id: a positive long of 15 to 19 digits. */
    public static boolean isSnowflakeId(Object value) {
        String s = value == null ? "" : String.valueOf(value).trim();
        // Only plain digits pass; a sign, space inside or separator fails.
        return s.matches("\\d{15,19}");
    }

    /** Two digits, with a leading 0 below 10 (months, days). */
    public static String add0(Object value) {
        String s = value == null ? "" : String.valueOf(value).trim();
        // Only one-char values are padded: "7" gives "07", while "" and "123" stay as they are.
        return s.length() == 1 ? "0" + s : s;
    }

    /** The number rounded (half up) to the given number of decimals; a negative length or a non-number stays as it is. */
    public static String handleDecimalLength(String value, int decimalLength) {
        if (decimalLength < 0 || !isNumber(value)) {
            return value;
        }
        // toPlainString avoids exponent form: "1e3" with 2 decimals gives "1000.00".
        return new BigDecimal(value.trim()).setScale(decimalLength, RoundingMode.HALF_UP).toPlainString();
    }

    /** (compare - base) / base as a percentage with the given scale, e.g. "12.50%"; base 0 gives "". */
    public static String percentBigDecimal(BigDecimal base, BigDecimal compare, int scale) {
        if (base == null || compare == null || base.signum() == 0) {
            return "";
        }
        // Dividing by |base| makes a rise show as positive even from a negative base. With base
        // -4, compare -2 and scale 2, the result is "50.00%".
        return compare.subtract(base).multiply(BigDecimal.valueOf(100))
                .divide(base.abs(), scale, RoundingMode.HALF_UP).toPlainString() + "%";
    }
}
