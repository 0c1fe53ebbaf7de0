// Stand-in for the platform's mybatis library: the database kind and SQL text for it. The program runs on MariaDB
// with MySQL SQL, so SQL needs no rewriting.
package com.zalmevel.common.mybatis.util;

import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;

public class DatabaseUtil {

    private DatabaseUtil() {
    }

    public static String getDatabaseId() {
        return WeaDatabaseIdProvider.databaseId;
    }

    /** The sub-kind of the database (for example "dm" among oracle-like ones); the same as the kind here. */
    public static String getDatabaseSubId() {
        return WeaDatabaseIdProvider.databaseId;
    }

    /** The SQL rewritten for this program's database: unchanged for MySQL/MariaDB. */
    public static String sqlRepalce(String sql) {
        return sql;
    }
}
