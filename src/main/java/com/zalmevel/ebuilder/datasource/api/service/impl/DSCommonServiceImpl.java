/*
 * Every method delegates to one of two injected beans, and the only work done here is turning the
 * loose paging map into a TableQuery. The serviceName arguments are accepted to fit the interface
 * but are never consulted.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DSCommonService;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The common data-source routes: tables and fields of the program's database, data of logic
 * tables through the data-set service.
 */
@Service("dsCommonServiceImpl")
public class DSCommonServiceImpl implements DSCommonService {

    private final DefaultLogicCommonServiceImpl tables;

    private final DataSetService dataSetService;

    public DSCommonServiceImpl(DefaultLogicCommonServiceImpl tables, @Lazy DataSetService dataSetService) {
        this.tables = tables;
        this.dataSetService = dataSetService;
    }

    /**
     * Returns only the records of the Page that allTables yields for an empty TableQuery, so that
     * query's default paging decides how many tables come back.
     */
    @Override
    public List<LogicTable> allTables(String serviceName) {
        return tables.allTables(new TableQuery()).getRecords();
    }

    @Override
    public List<LogicField> allFields(String tableName, String serviceName) {
        return tables.getFields(tableName);
    }

    /**
     * A missing pageNo or pageSize defaults to 1 or 10. Values are read through String.valueOf, so
     * 2 and "2" both parse, while a non-numeric value throws NumberFormatException. Example:
     * {name: "ord", pageSize: "20"} asks for page 1 with 20 per page and name "ord".
     */
    @Override
    public Page<LogicTable> getTablesByPage(Map<String, Object> params) {
        TableQuery query = new TableQuery();
        query.setName(params.get("name") == null ? null : String.valueOf(params.get("name")));
        query.setPageNo(params.get("pageNo") == null ? 1 : Integer.parseInt(String.valueOf(params.get("pageNo"))));
        query.setPageSize(params.get("pageSize") == null ? 10 : Integer.parseInt(String.valueOf(params.get("pageSize"))));
        return tables.allTables(query);
    }

    /**
     * The list, chart and stat calls all pass SourceType.LOGIC, so each query reaches
     * DataSetService tagged as a logic-table query.
     */
    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        return dataSetService.getListDatas(SourceType.LOGIC, queryDto);
    }

    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        return dataSetService.getChartDatas(SourceType.LOGIC, queryDto);
    }

    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {
        return dataSetService.getStatDatas(SourceType.LOGIC, queryDto);
    }
}
