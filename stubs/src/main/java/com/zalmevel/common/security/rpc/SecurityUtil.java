// Stand-in for SecurityUtil of the platform common library (common.security) (not in this repository); members as the parts use them.
package com.zalmevel.common.security.rpc;

public class SecurityUtil {
    public static Object ecodeForSql(String arg0) {
        return null;
    }
}
