package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * Places where a logic-table field may be refused: in queries, in value parsing, in parsing of
 * condition values. Stored as the position text, comma separated.
 */
public enum FieldUsageEnum {
    QUERY("query"),
    PARSE("parse"),
    CONDITION_PARSE("conditionParse");

    private final String position;

    FieldUsageEnum(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    /**
     * The usage of a position text (or of a constant name); null for any other text.
     */
    public static FieldUsageEnum getEnumByPosition(String position) {
        if (position == null) {
            return null;
        }
        // Surrounding blanks are ignored, so " Parse " and "PARSE" both give PARSE.
        String p = position.trim();
        for (FieldUsageEnum e : values()) {
            // Position or constant name matches, so "conditionParse" and "condition_parse" both
            // give CONDITION_PARSE.
            if (e.position.equalsIgnoreCase(p) || e.name().equalsIgnoreCase(p)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Gives the position text, so joining values with commas yields the stored form.
        return position;
    }
}
