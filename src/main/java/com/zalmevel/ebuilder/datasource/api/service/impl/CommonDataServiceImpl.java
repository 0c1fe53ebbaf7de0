/*
 * Builds SQL for an external database by choosing the Oracle, MySQL or SQL Server builder from the
 * database type and returning that builder's map. The three builders are injected beans, and this
 * class adds nothing beyond the dispatch.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.CommonDataService;
import com.zalmevel.ebuilder.datasource.api.util.MysqlSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.OracleSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.SqlserverSqlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonDataServiceImpl implements CommonDataService {
    @Autowired
    private OracleSqlBuilder oracleSqlBuilder;
    @Autowired
    private MysqlSqlBuilder mysqlSqlBuilder;
    @Autowired
    private SqlserverSqlBuilder sqlserverSqlBuilder;


    /**
     * dbType is compared ignoring case, so "MySQL" selects the MySQL builder. queryDto and
     * queryType are passed through unchanged.
     */
    @Override
    public Map<String, String> getSqlAndCount(QueryDto queryDto, String dbType, String queryType) {
        // An empty map is the fallback: any other dbType, such as "postgres", returns an empty
        // HashMap rather than throwing.
        Map<String, String> sqlAndCount = new HashMap<>();
        if ("oracle".equalsIgnoreCase(dbType)) {
            sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, queryType);
        } else if ("mysql".equalsIgnoreCase(dbType)) {
            sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, queryType);
        } else if ("sqlserver".equalsIgnoreCase(dbType)) {
            sqlAndCount = sqlserverSqlBuilder.generateSqlByExternalSqlServerData(queryDto, queryType);
        }
        return sqlAndCount;
    }
}
