/*
 * Maps each front-end compare key of a logic-table condition to its SQL operator text, with a
 * case-insensitive lookup by key.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Compare types of logic-table conditions: the key the front end sends and the SQL operator.
 */
public enum LogicCompareTypeEnum {
    EQ("eq", " = "),
    NEQ("neq", " <> "),
    GT("gt", " > "),
    LT("lt", " < "),
    GTANDEQ("gtAndEq", " >= "),
    LTANDEQ("ltAndEq", " <= "),
    LIKE("like", " like "),
    NOTLIKE("notLike", " not like "),
    /**
     * STARTWITH, ENDWITH and LIKE carry the same operator text, so getValue alone cannot tell them
     * apart; the constant itself must be checked.
     */
    STARTWITH("startWith", " like "),
    ENDWITH("endWith", " like "),
    ISNULL("isNull", " is null "),
    ISNOTNULL("isNotNull", " is not null "),
    IN("in", " in "),
    AGGREGATE("aggregate", ""),
    UNAGGREGATE("unAggregate", "");

    private final String key;
    private final String value;

    LogicCompareTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unknown key returns null, since equalsIgnoreCase(null) is false; "GTANDEQ" still
     * matches GTANDEQ's key "gtAndEq".
     */
    public static LogicCompareTypeEnum getLogicCompareTypeEnumByKey(String key) {
        for (LogicCompareTypeEnum e : values()) {
            if (e.key.equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }
}
