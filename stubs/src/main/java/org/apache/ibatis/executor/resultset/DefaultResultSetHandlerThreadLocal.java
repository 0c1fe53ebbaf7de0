/*
 * Stand-in for the result-size settings of the platform's MyBatis build (no registry serves it), written from its
 * callers: when mybatisExternalBigSqlLimitFlag is on, a query of an external source that gives more than
 * mybatisExternalBigSqlLimitSize rows is refused (SqlCountLimitException).
 */
package org.apache.ibatis.executor.resultset;

public class DefaultResultSetHandlerThreadLocal {

    public static boolean mybatisExternalBigSqlLimitFlag = true;

    public static Integer mybatisExternalBigSqlLimitSize = 100000;
}
