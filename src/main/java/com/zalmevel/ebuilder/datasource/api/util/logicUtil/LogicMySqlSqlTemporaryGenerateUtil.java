package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import lombok.Data;

@Data
public class LogicMySqlSqlTemporaryGenerateUtil {
}
