// Stand-in for SecurityUtil of the platform security library (common.security) (not in this repository); members as the parts use them.
package com.zalmevel.common.security.rpc;

public class SecurityUtil {
    /** Escapes a value for use inside a quoted SQL string literal (quotes and backslashes doubled). */
    public static String ecodeForSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
