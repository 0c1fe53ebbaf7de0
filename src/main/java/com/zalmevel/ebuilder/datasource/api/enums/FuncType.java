/*
 * Lists filter and aggregation operator codes, from comparisons such as eq and gte to text,
 * emptiness and range checks; value() returns each code's string.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum FuncType {
    EQ("eq"),
    NEQ("neq"),
    GT("gt"),
    LT("lt"),
    GTE("gte"),
    LTE("lte"),
    STARTWITH("startWith"),
    ENDWITH("endWith"),
    CONTAINS("contains"),
    UNCONTAINS("uncontains"),
    AGGREGATE("aggregate"),
    UNAGGREGATE("unaggregate"),
    EMPTY("empty"),
    NEMPTY("nempty"),
    RANGE("range"),;

    private String value;

    private FuncType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
