/*
 * Contract for listing a service's tables and fields, with paging, and for chart, list and stat
 * results from a dw QueryDto.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Map;
import java.util.List;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.common.component.table.page.Page;
public interface DSCommonService {

    List<LogicField> allFields(String tableName, String serviceName);

    List<LogicTable> allTables(String serviceName);

    List<Map<String, Object>> getChartData(QueryDto queryDto);

    Map<String, Object> getListData(QueryDto queryDto);

    Map<String, Object> getStatData(QueryDto queryDto);

    /**
     * Takes its paging and filter arguments as an untyped map and answers with a Page of
     * LogicTable.
     */
    Page<LogicTable> getTablesByPage(Map<String, Object> params);
}
