/*
 * Looks up one named variable in a calculation context's variable map, throwing when the context
 * or its map is absent or empty.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

class Field implements CalcNode {
    private final String fieldName;

    public Field(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        // An empty map fails here instead of returning a lookup result.
        if (calcContext == null || calcContext.getVariableMap() == null || calcContext.getVariableMap().size() == 0)
            throw new RuntimeException("can't find context!");
        return calcContext.getVariableMap().get(this.fieldName);
    }
}
