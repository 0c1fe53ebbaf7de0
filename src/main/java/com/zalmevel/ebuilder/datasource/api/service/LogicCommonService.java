/*
 * Declares lookups over logic tables: paged tables, fields, a single table and groups, plus
 * running SQL. The Page used here is the common component page, not the MyBatis-Plus one.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Map;
import java.util.List;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTableQuery;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.GroupTree;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.common.component.table.page.Page;
public interface LogicCommonService {

    Page<LogicTable> allTables(TableQuery tableQuery);

    Map<String, Object> executeSql(ExecuteSqlEntity executeSqlEntity);

    List<LogicField> getFields(FieldQuery fieldQuery);

    /**
     * Overload that looks fields up by table id alone instead of by a full FieldQuery.
     */
    List<LogicField> getFields(String tableId);

    LogicTable getTableById(LogicTableQuery logicTableQuery);

    List<Map<String, Object>> groups();

    /**
     * Overload taking a GroupQueryEntity and answering GroupTree entries, where groups() answers
     * plain maps.
     */
    List<GroupTree> groups(GroupQueryEntity groupQueryEntity);
}
