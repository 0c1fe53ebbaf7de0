// Stand-in for the platform's security library: checks of names put into SQL and of file paths, and quoting of
// values for SQL literals.
package com.zalmevel.common.security.util;

import com.zalmevel.ebuilder.common.util.IpUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import javax.servlet.http.HttpServletRequest;
import java.util.Collection;
import java.util.regex.Pattern;

public class SecurityUtil {

    /** letters (also CJK), digits, _ . $ # - and spaces */
    private static final Pattern NAME = Pattern.compile("[\\p{L}\\p{N}_.$#\\- ]*");

    /** ASCII letters, digits, _ . $ # - and spaces */
    private static final Pattern ASCII_NAME = Pattern.compile("[A-Za-z0-9_.$#\\- ]*");

    private SecurityUtil() {
    }

    /** Refuses a name for SQL (column, alias, table) that holds anything but ASCII letters, digits and _ . $ # - space. */
    public static void sqlCheck(String name) {
        if (name != null && !ASCII_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("illegal name in SQL: " + name);
        }
    }

    /** The client's address (IpUtil: the first proxy header that names one, else the peer). */
    public static String getRealRemoteIp(HttpServletRequest request) {
        return IpUtil.getRealIp(request);
    }

    /** Refuses a name for SQL (column, alias, table) that holds anything but letters, digits and _ . $ # - space. */
    public static void sqlCheckAllowCn(String name) {
        if (name != null && !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("illegal name in SQL: " + name);
        }
    }

    /** The value for a quoted SQL literal: backslashes and quotes doubled. */
    public static String ecodeForSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /** Refuses a path that climbs out (..) or whose type is not among the allowed suffixes. */
    public static void fileCheck(String path, Collection<String> allowedSuffixes) {
        if (path == null || path.contains("..")) {
            throw new IllegalArgumentException("illegal file path: " + path);
        }
        String lower = path.toLowerCase();
        if (allowedSuffixes != null && !allowedSuffixes.isEmpty()
                && allowedSuffixes.stream().noneMatch(s -> lower.endsWith(s.toLowerCase()))) {
            throw new IllegalArgumentException("file type not allowed: " + path);
        }
    }

    public static String getEteamsId() {
        return TenantRpcContext.getEteamsId();
    }
}
