/*
 * Defines, per compare kind, how to test a fragment's data value against its condition value.
 * Equality, emptiness and comma-list overlap have defaults; the rest throw
 * UnsupportedOperationException. Implementations declare their field types through supportType and
 * override what they handle. Each negated check calls its positive twin, so overriding like also
 * changes notLike.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import com.zalmevel.ebuilder.common.util.Util;

public interface MockSqlConditionFieldProcessor {

    /**
     * Exact, case-sensitive string match; dataValue must be non-null, since equals is called on
     * it.
     */
    default boolean eq(MockSqlConditionFragment fragment) {
        return fragment.getDataValue().equals(fragment.getConditionValue());
    }

    default boolean neq(MockSqlConditionFragment fragment) {
        return !eq(fragment);
    }

    default boolean like(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean notLike(MockSqlConditionFragment fragment) {
        return !like(fragment);
    }

    default boolean isNull(MockSqlConditionFragment fragment) {
        return Util.isEmpty(fragment.getDataValue());
    }

    default boolean isNotNull(MockSqlConditionFragment fragment) {
        return Util.isNotEmpty(fragment.getDataValue());
    }

    /**
     * True if any comma-separated item appears in both lists: "a,b" against "b,c" matches on b,
     * while "a" against "ab" does not. Items are not trimmed, so " b" differs from "b".
     */
    default boolean aggregate(MockSqlConditionFragment fragment) {
        String[] data = fragment.getDataValue()
                .split(",");
        String[] conditionData = fragment.getConditionValue()
                .split(",");
        for (String datum : data) {
            for (String conditionDatum : conditionData) {
                if (conditionDatum.equals(datum)) {
                    return true;
                }
            }
        }

        return false;
    }

    default boolean unaggregate(MockSqlConditionFragment fragment) {
        return !aggregate(fragment);
    }

    default boolean startWith(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean unStartWith(MockSqlConditionFragment fragment) {
        return !startWith(fragment);
    }

    default boolean endWith(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean unEndWith(MockSqlConditionFragment fragment) {
        return !endWith(fragment);
    }

    default boolean containedWith(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean gtAndEq(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean ltAndEq(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean gt(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    default boolean lt(MockSqlConditionFragment fragment) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lists the field types this processor covers.
     */
    MockFieldType[] supportType();
}
