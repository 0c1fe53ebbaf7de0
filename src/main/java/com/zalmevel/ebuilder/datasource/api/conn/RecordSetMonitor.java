/*
 * Copies two SQL monitoring switches from Spring properties into static fields at startup and
 * writes one formatted log line per SQL execution. writeSqlLog flattens and truncates the SQL
 * text, then sends the line to a fast-query logger when sqlTime is at most 10, otherwise to the
 * regular SQL logger.
 */
package com.zalmevel.ebuilder.datasource.api.conn;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordSetMonitor {
    private static final Logger logger = LoggerFactory.getLogger(RecordSetMonitor.class);
    private static final Logger LOGGER_SQL = LoggerFactory.getLogger("sys.sql.log");
    private static final Logger LOGGER_SQL_FAST = LoggerFactory.getLogger("sys.sqlFast.log");

    @Value("${weaver.mybatis-plus.monitor-sql.flag:true}")
    private boolean monitorSqlFlag = true;

    @Value("${weaver.mybatis-plus.monitor-sql.info:false}")
    private boolean monitorSqlInfo = false;

    public static boolean recordSql = false;

    public static boolean sqlInfo = false;

    /**
     * Publishes the injected property values into the static fields after injection, so static
     * callers such as writeSqlLog see configured values; before this runs both statics are false.
     */
    @PostConstruct
    public void initConfig(){
        recordSql = monitorSqlFlag;
        sqlInfo = monitorSqlInfo;
    }

    public static void writeSqlLog(String sortId, String sqlId, long sqlTime, long sqlCount,
                                   long connectionTime, long handleResultSetsTime,
                                   long start, String sql, String sqlParam, boolean isDml) {
        try {
            if (StringUtils.isNotEmpty(sql)) {
                // Tabs and line breaks become spaces so each entry stays on one log line.
                sql = sql.replaceAll("[\\t\\n\\r]", " ");
            }
            // sqlInfo widens the SQL text limit from 1000 to 10000 characters; text at or over the
            // limit is cut to exactly that length.
            if (sqlInfo) {
                if (StringUtils.isNotEmpty(sql) && sql.length() >= 10000) {
                    sql = sql.substring(0, 10000);
                }
            } else {
                if (StringUtils.isNotEmpty(sql) && sql.length() >= 1000) {
                    sql = sql.substring(0, 1000);
                }
            }

            String sqlLogContent = "[sortId:" + sortId + "]," + "[sqlTime:" + sqlTime + "]," +
                    "[sqlCount:" + sqlCount + "]," + "[connectionTime:" + connectionTime + "]," +
                    "[handleResultTime:" + handleResultSetsTime + "]," + "[launchTime:" + start + "]," +
                    "[sqlContext:" + sql + "]," + "[sqlId:" + sqlId + "]," +
                    "[sqlParam:" + sqlParam + "]," + "[isDml:" + isDml + "]";

            // The threshold is compared against sqlTime in milliseconds: 10 or less goes to the
            // sys.sqlFast.log logger, 11 or more to sys.sql.log.
            if (sqlTime <= 10) {
                LOGGER_SQL_FAST.info(sqlLogContent);
            } else {
                LOGGER_SQL.info(sqlLogContent);
            }
        }catch (Exception e){
            // Any failure while formatting or logging is caught and logged here, so writing the
            // log never throws into the SQL caller.
            logger.error("writeSqlLog_error", e);
        }
    }
}
