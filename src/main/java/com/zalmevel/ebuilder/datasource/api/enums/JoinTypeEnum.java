package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Joins between the tables of a logic query, with their SQL keywords.
 */
public enum JoinTypeEnum {
    /**
     * Each keyword carries a space on both sides, so it can sit between table names without extra
     * padding.
     */
    LEFT(" left join "),
    RIGHT(" right join "),
    INNER(" inner join ");

    private final String value;

    JoinTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
