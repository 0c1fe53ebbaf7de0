package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import org.springframework.stereotype.Service;

/**
 * SQL generation for the temporary (BI data set) tables; they are plain MySQL tables, so the
 * logic-table MySQL generation applies unchanged.
 */
@Service("logicMySqlSqlTemporaryGenerateUtil")
public class LogicMySqlSqlTemporaryGenerateUtil extends LogicMySqlSqlGenerateUtil {
}
