package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

/**
 * One node of a parsed expression tree, evaluated against row values.
 */
interface CalcNode {

    Object evaluate(CalcContext calcContext);
}
