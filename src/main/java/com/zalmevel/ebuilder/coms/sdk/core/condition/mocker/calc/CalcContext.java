package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import java.util.Map;

/** The variables (field values of one row) an expression is evaluated against. */
class CalcContext {

    /**
     * The row's field values, keyed by the names the expression uses for them.
     */
    private Map<String, Object> variableMap;

    public Map<String, Object> getVariableMap() {
        return variableMap;
    }

    public void setVariableMap(Map<String, Object> variableMap) {
        this.variableMap = variableMap;
    }
}
