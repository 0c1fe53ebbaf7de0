/*
 * Registers the "sqlGenerateUtil" bean from the database id reported by DatabaseUtil. For mysql,
 * oracle, sqlServer and postgresql, compared ignoring case, it returns a new
 * LogicMySqlSqlGenerateUtil. Any other id makes the method return null.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.LogicMySqlSqlGenerateUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataSourceConfig {
    /**
     * 可根据数据库的类型注入sqlGenerateUtil
     *
     * @return SqlGenerateUtil
     */
    @Bean("sqlGenerateUtil")
    SqlGenerateUtil sqlGenerateUtil() {
        if ("mysql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return new LogicMySqlSqlGenerateUtil();
        } else if ("oracle".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return new LogicMySqlSqlGenerateUtil();
        } else if ("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return new LogicMySqlSqlGenerateUtil();
        } else if ("postgresql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return new LogicMySqlSqlGenerateUtil();
        }

        return null;
    }
}
