/*
 * Looks up a field's value by name in the row variables.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

class FieldNode implements CalcNode {
    private final String fieldName;

    public FieldNode(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        // A null, missing or empty variable map throws; a name absent from a non-empty map gives
        // null instead.
        if (calcContext == null || calcContext.getVariableMap() == null || calcContext.getVariableMap()
                .size() == 0) {
            throw new RuntimeException("can't find context!");
        }
        return calcContext.getVariableMap()
                .get(fieldName);
    }
}
