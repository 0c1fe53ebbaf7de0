/*
 * Declares building SQL text: the SQL of a logic table with dynamic parameters, and a where clause
 * from a single condition.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Set;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
public interface LogicSqlSegmentService {

    String generateLogicSql(String tableId, Set<String> set, DynamicParamDto dynamicParamDto);

    String generateWhereSql(String conditionId, String conditionValue, String compareType);
}
