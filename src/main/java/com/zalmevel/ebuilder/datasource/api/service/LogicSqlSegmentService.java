package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Set;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
/**
 * Builds SQL text for logic tables.
 */
public interface LogicSqlSegmentService {

    String generateLogicSql(String arg0, Set<String> set, DynamicParamDto dynamicParamDto);

    String generateWhereSql(String arg0, String arg1, String arg2);
}
