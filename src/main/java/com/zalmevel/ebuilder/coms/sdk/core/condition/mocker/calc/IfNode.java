/*
 * Chooses between two branches by a condition and evaluates only the chosen branch.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import com.zalmevel.ebuilder.common.util.Util;

import org.apache.commons.lang3.BooleanUtils;

class IfNode implements CalcNode {
    private final CalcNode condition;
    private final CalcNode trueValue;
    private final CalcNode falseValue;

    public IfNode(CalcNode condition, CalcNode trueValue, CalcNode falseValue) {
        this.condition = condition;
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        Object evaluate = condition.evaluate(calcContext);
        Boolean conditionResult;
        if (evaluate instanceof Boolean) {
            conditionResult = (Boolean) evaluate;
        } else {
            // Other values are read as text by BooleanUtils, so "true", "yes" or "on" select the
            // true branch. Text it cannot read yields null, and unboxing that null in the if
            // throws NullPointerException.
            conditionResult = BooleanUtils.toBooleanObject(Util.null2String(evaluate));
        }
        if (conditionResult) {
            return trueValue.evaluate(calcContext);
        } else {
            return falseValue.evaluate(calcContext);
        }
    }
}
