package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

/**
 * In-memory greater/less comparisons of a field type whose values have an order (numbers, dates); a value that does not
 * parse (compare answers null) matches no comparison.
 */
public abstract class OrderedFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public boolean gt(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        // A null order means a side did not parse. Such a value fails gt and lt alike and never
        // passes both.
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

    /** The data value against the condition value; null when either does not parse. */
    protected abstract Integer compare(MockSqlConditionFragment fragment);
}
