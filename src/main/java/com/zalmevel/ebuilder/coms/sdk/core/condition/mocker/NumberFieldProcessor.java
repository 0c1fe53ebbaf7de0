package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

/** In-memory comparisons of number fields by value; a value that is no number matches no comparison. */
@Component
public class NumberFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public boolean eq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order == null ? MockSqlConditionFieldProcessor.super.eq(fragment) : order == 0;
    }

    @Override
    public boolean gt(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order > 0;
    }

    @Override
    public boolean gtAndEq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order >= 0;
    }

    @Override
    public boolean lt(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order < 0;
    }

    @Override
    public boolean ltAndEq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order <= 0;
    }

    /** The data value against the condition value; null when either is no number. */
    private static Integer compare(MockSqlConditionFragment fragment) {
        try {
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
