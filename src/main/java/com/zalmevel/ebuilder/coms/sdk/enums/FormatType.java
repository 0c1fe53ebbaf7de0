/*
 * Formats any value through its string form. The value is parsed as a BigDecimal, multiplied by
 * 100 for PERCENT, and rounded HALF_UP when decimalLength is zero or more. It is then printed
 * plain or with grouping. Text that does not parse comes back unchanged, and a blank or
 * unparseable decimalLength leaves the scale as it is.
 */
package com.zalmevel.ebuilder.coms.sdk.enums;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/** Display formats of numbers (component "showType"); decimalLength -1 keeps the scale of the value. */
public enum FormatType {
    DEFAULT, THOUSANDS, PERCENT;

    public String format(Object value, Object decimalLength) {
        if (value == null || value.toString().trim().isEmpty()) {
            // A null value stays null and blank text is returned as given.
            return value == null ? null : value.toString();
        }
        BigDecimal number;
        try {
            number = new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return value.toString();
        }
        int scale = -1;
        if (decimalLength != null) {
            try {
                scale = Integer.parseInt(decimalLength.toString().trim());
            } catch (NumberFormatException ignored) {
                scale = -1;
            }
        }
        if (this == PERCENT) {
            // Scaling comes before rounding, so decimals count in percent: 0.12345 with length 1
            // gives 12.345, then 12.3, then "12.3%".
            number = number.multiply(BigDecimal.valueOf(100));
        }
        if (scale >= 0) {
            number = number.setScale(scale, RoundingMode.HALF_UP);
        }
        String text;
        if (this == THOUSANDS) {
            DecimalFormat df = new DecimalFormat("#,##0");
            // Minimum and maximum fraction digits are both the value's scale, so exactly its
            // decimals are printed: 1234567.50 gives "1,234,567.50". The separators follow the
            // default locale.
            df.setMinimumFractionDigits(Math.max(number.scale(), 0));
            df.setMaximumFractionDigits(Math.max(number.scale(), 0));
            text = df.format(number);
        } else {
            // toPlainString never uses exponent notation: 1E+3 prints as 1000.
            text = number.toPlainString();
        }
        return this == PERCENT ? text + "%" : text;
    }
}
