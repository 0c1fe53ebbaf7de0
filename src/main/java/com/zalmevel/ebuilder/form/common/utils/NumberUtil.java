package com.zalmevel.ebuilder.form.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number helpers of the form service.
 */
public class NumberUtil {

    /**
     * The number with keepDigits decimals (rounded half up when round, else cut), as plain text
     * ("none") or with thousands separators ("thousandths").
     */
    public static String getFormatValues(BigDecimal value, Integer keepDigits, boolean round, String format) {
        if (value == null) {
            return "";
        }
        BigDecimal scaled = value;
        if (keepDigits != null && keepDigits >= 0) {
            scaled = value.setScale(keepDigits, round ? RoundingMode.HALF_UP : RoundingMode.DOWN);
        }
        if ("thousandths".equalsIgnoreCase(format)) {
            int digits = Math.max(scaled.scale(), 0);
            StringBuilder pattern = new StringBuilder("#,##0");
            if (digits > 0) {
                pattern.append('.');
                for (int i = 0; i < digits; i++) {
                    pattern.append('0');
                }
            }
            return new DecimalFormat(pattern.toString()).format(scaled);
        }
        return scaled.toPlainString();
    }

    public static boolean isNumericType(Class<?> type) {
        if (type == null) {
            return false;
        }
        if (type.isPrimitive()) {
            return type != boolean.class && type != char.class && type != void.class;
        }
        return Number.class.isAssignableFrom(type);
    }

    /**
     * The int value of a number or numeric text; 0 for anything else.
     */
    public static int convertToInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return new BigDecimal(value.toString().trim()).intValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
