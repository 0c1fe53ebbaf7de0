package com.zalmevel.ebuilder.datasource.api.util;

import java.util.Locale;

/**
 * Kind of a SQL statement by its leading keyword: select, insert, update, delete, call, or
 * "unsupport" for anything else (DDL and the like).
 */
public final class SqlParserUtil {

    private SqlParserUtil() {
    }

    public static String checkExecuteType(String sql) {
        // Null, and likewise an empty string (its first word is ""), is "unsupport".
        if (sql == null) {
            return "unsupport";
        }
        String s = sql.trim();
        // Leading parentheses are stripped, so "(select ...)" counts as select.
        while (s.startsWith("(")) {
            s = s.substring(1).trim();
        }
        // Splits at whitespace or "(", so "select(" gives "select" while "{call" keeps its brace.
        // Locale.ROOT keeps case folding independent of the default locale.
        String word = s.split("[\\s(]", 2)[0].toLowerCase(Locale.ROOT);
        switch (word) {
            case "select":
            // WITH and SHOW statements read rows, so they count as select.
            case "with":
            case "show":
                return "select";
            case "insert":
            case "update":
            case "delete":
            case "call":
                return word;
            case "{call":
            case "exec":
            case "execute":
                return "call";
            default:
                return "unsupport";
        }
    }

    /**
     * As checkExecuteType, where a delete counts only when deleting is switched on.
     */
    public static String checkExecuteTypeWithDelete(String sql, Boolean deleteAllowed) {
        String type = checkExecuteType(sql);
        // A null deleteAllowed counts as off.
        if ("delete".equals(type) && !Boolean.TRUE.equals(deleteAllowed)) {
            return "unsupport";
        }
        return type;
    }
}
