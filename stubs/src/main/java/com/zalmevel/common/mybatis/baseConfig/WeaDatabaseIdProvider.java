// Stand-in for the platform's mybatis library: the database kind of this program (MariaDB, MySQL dialect).
package com.zalmevel.common.mybatis.baseConfig;

public class WeaDatabaseIdProvider {

    public static String databaseId = "mysql";

    /** The database kind the SQL is written for (the same as databaseId). */
    public static String Mockdbtype = databaseId;

    private WeaDatabaseIdProvider() {
    }
}
