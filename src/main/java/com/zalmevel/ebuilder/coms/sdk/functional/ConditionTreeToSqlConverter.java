package com.zalmevel.ebuilder.coms.sdk.functional;

/** Turns one condition of a condition tree into SQL. */
public interface ConditionTreeToSqlConverter {
}
