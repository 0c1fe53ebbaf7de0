// Stand-in for PlaceholderInterceptor2 of the platform MyBatis library (common.mybatis: schema placeholders in SQL) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.placeholder.interceptor;

import java.util.regex.Matcher;

/**
 * Replaces the placeholders of database (schema) names in SQL, written ${name}, by the value of the setting
 * placeholder.<name> (system property or environment variable PLACEHOLDER_<NAME>); unknown ones by the current database.
 */
public class PlaceholderInterceptor2 {
    public static String sqlRepalce(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher m = java.util.regex.Pattern.compile("\\$\\{([A-Za-z0-9_.]+)}").matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = System.getProperty("placeholder." + name,
                    System.getenv().getOrDefault("PLACEHOLDER_" + name.toUpperCase().replace('.', '_'), ""));
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
