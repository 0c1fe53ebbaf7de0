package com.zalmevel.ebuilder.coms.dev.nchart.util;

import com.zalmevel.ebuilder.common.util.Util;

import java.math.BigDecimal;

/**
 * BigDecimal subclass whose add, subtract and scaled divide wrap their results back into
 * EbBigDecimal; that divide returns 0 or 1 instead of throwing on a zero divisor.
 */
public class EbBigDecimal extends BigDecimal {
    public EbBigDecimal(String val) {
        super(val);
    }

    public EbBigDecimal(BigDecimal bigDecimal) {
        // Rebuilds from toString, which keeps both the unscaled value and the scale.
        super(bigDecimal.toString());
    }

    public static EbBigDecimal newBigDecimal(String value) {
        // Empty input becomes zero instead of failing to parse.
        if(Util.isEmpty(value)) {
            value = "0";
        }

        return new EbBigDecimal(value);
    }

    @Override
    public EbBigDecimal add(BigDecimal augend) {
        return new EbBigDecimal(super.add(augend));
    }

    @Override
    public BigDecimal subtract(BigDecimal subtrahend) {
        return new EbBigDecimal(super.subtract(subtrahend));
    }

    @Override
    public BigDecimal divide(BigDecimal divisor, int scale, int roundingMode) {
        // 0除以0等于0
        if (BigDecimal.ZERO.compareTo(this) == 0 && BigDecimal.ZERO.compareTo(divisor) == 0) {
            return new EbBigDecimal(BigDecimal.ZERO);
        }
        // 除以0等于1
        else if (BigDecimal.ZERO.compareTo(divisor) == 0) {
            return new EbBigDecimal(BigDecimal.ONE);
        }
        // Only this three-argument overload is overridden; other divide overloads keep plain
        // BigDecimal behavior.
        return new EbBigDecimal(super.divide(divisor, scale, roundingMode));
    }
}
