package com.zalmevel.ebuilder.coms.sdk.enums;

/** Compare functions of filter conditions; value() is the key stored in configs. */
public enum FuncType {
    /**
     * value() is camel case for some constants (NOTIN is "notIn"), so configs are matched by
     * value, not by name.
     */
    EQ("eq"), NEQ("neq"), GT("gt"), GTE("gte"), LT("lt"), LTE("lte"), IN("in"), NOTIN("notIn"),
    CONTAINS("contains"), UNCONTAINS("unContains"), STARTWITH("startWith"), EMPTY("empty"), NEMPTY("nEmpty"),
    RANGE("range"), AGGREGATE("aggregate"), UNAGGREGATE("unAggregate");

    private final String value;

    FuncType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** True for the negating functions (not equal, not in, not containing, not empty, not in aggregate). */
    public boolean notType() {
        // EMPTY, RANGE, STARTWITH and AGGREGATE count as positive; NEMPTY is the negated form of
        // EMPTY.
        return this == NEQ || this == NOTIN || this == UNCONTAINS || this == NEMPTY || this == UNAGGREGATE;
    }
}
