/*
 * Returns the number exactly as written, as a String, leaving any conversion to whatever uses it.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

class NumNode implements CalcNode {
    private final String value;

    public NumNode(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        return value;
    }
}
