/*
 * Returns the quoted literal's text, without its quotes, unchanged for every row.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

class StringNode implements CalcNode {
    private final String value;

    public StringNode(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        return value;
    }
}
