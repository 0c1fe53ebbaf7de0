package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SQL generation for the temporary (BI data set) tables; they are plain MySQL tables, so the logic-table MySQL
 * generation applies unchanged. It is a bean of its own name beside {@link LogicMySqlSqlGenerateUtil}, not a second
 * bean of that type.
 */
@Service("logicMySqlSqlTemporaryGenerateUtil")
public class LogicMySqlSqlTemporaryGenerateUtil {

    /**
     * All generation is delegated; this bean keeps no state of its own.
     */
    @Autowired
    private LogicMySqlSqlGenerateUtil generateUtil;

    /**
     * Gives the same SQL as the logic-table generation for the same query and type.
     */
    public String generateSql(QueryDto queryDto, String queryType) {
        return generateUtil.generateSql(queryDto, queryType);
    }
}
