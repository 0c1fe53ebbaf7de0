/*
 * Number comparisons for the in-memory condition check: compare parses both sides as BigDecimal,
 * the inherited gt/lt methods use it, and eq reuses it with a fallback.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

/** In-memory comparisons of number fields by value; a value that is no number matches no comparison. */
@Component
public class NumberFieldProcessor extends OrderedFieldProcessor {

    /**
     * Equality by numeric value, so "1.0" equals "1", because compareTo ignores scale.
     */
    @Override
    public boolean eq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        // When either side is no number, the inherited eq decides instead of the match failing.
        return order == null ? super.eq(fragment) : order == 0;
    }

    @Override
    protected Integer compare(MockSqlConditionFragment fragment) {
        try {
            // trim lets padded values parse, e.g. " 12 " against "12.00" gives 0.
            return new BigDecimal(fragment.getDataValue().trim()).compareTo(new BigDecimal(fragment.getConditionValue().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public MockFieldType[] supportType() {
        return new MockFieldType[]{MockFieldType.Number};
    }
}
