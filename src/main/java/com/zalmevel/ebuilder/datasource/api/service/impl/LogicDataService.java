package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemCropInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemInterfaceInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemQuery;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The LOGIC data source: logic tables of the services (see EteamsLogicDataService, whose reading
 * and querying it shares), plus the direct calls of the logic-data routes.
 */
@Service("logicDataService")
public class LogicDataService extends EteamsLogicDataService {

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ObjectProvider<EbFormPermissionDataSet> formRows;

    @Autowired
    private ObjectProvider<DataSourceBeanUtil> dataSourceBeanUtil;

    /**
     * Looked up from the application context on every call rather than held in a field, so each
     * delegate below reaches whatever DefaultLogicCommonServiceImpl bean the context holds at call
     * time.
     */
    private DefaultLogicCommonServiceImpl defaultService() {
        return DataSourceSpringContext.getApplicationContext().getBean(DefaultLogicCommonServiceImpl.class);
    }

    /**
     * The fields of a logic table. The logic group of the form service (the group DataSourceBeanUtil names for the FORM
     * kind; a new form's nList names its form so, the table id the form's id) is this program's forms: its tables'
     * fields are the FORM data source's; other groups' tables are the data-search server's.
     */
    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        // Fetched from the provider on each call, like the other ObjectProvider fields here.
        DataSourceBeanUtil beans = dataSourceBeanUtil.getObject();
        // Only a group id that the FORM mapping hands back unchanged is read from the FORM source;
        // any other group falls through to the inherited lookup.
        if (beans.getGroupIdBySourceType(SourceType.FORM, fieldQuery.getGroupId()).equals(fieldQuery.getGroupId())) {
            return beans.getService(SourceType.FORM).getFields(fieldQuery);
        }
        return super.getFields(fieldQuery);
    }

    @Override
    public List<Map<String, Object>> getFields(String mainId, String groupId, String appId) {
        // Wraps the three ids in a FieldQuery so this overload goes through the same FORM-group
        // check as the one above.
        FieldQuery query = new FieldQuery();
        query.setSourceId(mainId);
        query.setGroupId(groupId);
        query.setAppId(appId);
        return getFields(query);
    }

    public Map<String, Object> getTablesByPage(Map<String, Object> params) {
        // The JSON round trip maps the loose parameter map onto TableQuery's properties, and keys
        // with no matching property are left out.
        TableQuery query = JSONObject.parseObject(JSONObject.toJSONString(params), TableQuery.class);
        return getTablesByPage(query);
    }

    public Map<String, Object> getTableById(String groupId, String tableId, String appId) {
        // The table is found by its id alone: groupId is only echoed back, and appId is not used.
        LogicTable table = defaultService().getTableById(tableId);
        Map<String, Object> result = new HashMap<>();
        // An unknown table id gives an empty map, never null.
        if (table != null) {
            result.put("id", table.getId());
            result.put("name", table.getTable());
            result.put("text", table.getTableText());
            result.put("groupId", groupId);
        }
        return result;
    }

    @Override
    public Map<String, Object> getTableById(TableQuery tableQuery) {
        return getTableById(tableQuery.getGroupId(), tableQuery.getTableId(), tableQuery.getAppId());
    }

    @Override
    public List<Map<String, Object>> getGroups() {
        // A GroupQueryEntity with nothing set lists the groups with no filter.
        return getGroups(new GroupQueryEntity());
    }

    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        return defaultService().executeSql(entity);
    }

    @Override
    public List<Map<String, Object>> executeQuery(ExecuteSqlEntity entity) {
        // Reads only the "records" entry of the executeSql answer; a missing or non-list value
        // becomes an empty list.
        Object records = defaultService().executeSql(entity).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
    }

    @Override
    public Integer executeUpdate(ExecuteSqlEntity entity) {
        // Reads only the "count" entry; a missing or non-numeric value counts as 0 rows.
        Object count = defaultService().executeSql(entity).get("count");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    /**
     * Runs the statement and answers how long it took ("costTime", ms) and the rows it gave.
     */
    public Map<String, Object> sqlExecuteTimeCheck(ExecuteSqlEntity entity) {
        long start = System.currentTimeMillis();
        // The answer is copied into a new map so that adding costTime leaves the delegate's map
        // untouched. The timing covers the whole delegate call in wall-clock milliseconds.
        Map<String, Object> result = new HashMap<>(defaultService().executeSql(entity));
        result.put("costTime", System.currentTimeMillis() - start);
        return result;
    }

    /**
     * The employee of the HRM directory (hrm_employee) as JSON, as the data source's cache reads it back
     * (SimpleEmployee); an id of no employee is refused.
     */
    public String getEmployeeInfo(String employeeId) {
        SimpleEmployee employee = null;
        // Only an all-digit id is looked up. Null, empty or non-digit ids skip the lookup and end
        // in the not-found exception. An all-digit id too large for a long makes Long.valueOf
        // throw NumberFormatException instead.
        if (employeeId != null && employeeId.matches("\\d+")) {
            employee = hrmCommonEmployeeService.getById(Long.valueOf(employeeId));
        }
        if (employee == null) {
            throw new DSException("employee not found: " + employeeId);
        }
        return JSONObject.toJSONString(employee);
    }

    /**
     * The rights on the rows of a logic table: the program keeps row rights for the rows of its forms only (the form service's
     * DataRightUtil, as the form data source checks them), so the table id must be a form of the tenant; any other
     * table has no row rights to check and is refused.
     */
    private EbFormPermissionDataSet formRows(String tableId) {
        // The same all-digit rule as for employee ids: any other table id is refused before any
        // lookup.
        if (tableId == null || !tableId.matches("\\d+")) {
            throw new DSException("no row rights are kept for table " + tableId);
        }
        // The form check for the current tenant runs before the row-rights bean is fetched, so
        // every caller below passes it first.
        EbFormDataSetServiceImpl.requireForm(jdbcTemplate, Long.valueOf(tableId), EbFormDataSetServiceImpl.tenantKey());
        return formRows.getObject();
    }

    @Override
    public Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        return formRows(sqlPermissionEntity.getTableId()).checkPermissionData(sqlPermissionEntity);
    }

    /**
     * Whether the user may operate every row of params.dataIds; as both callers read a refusal as "no" (the
     * route answers true unless it is refused), a row without the right is refused.
     */
    @Override
    public Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        // A false result is turned into an exception, so this method returns true or throws; it
        // never returns false.
        if (!formRows(sqlPermissionEntity.getTableId()).sqlPermissionCheck(sqlPermissionEntity)) {
            throw new DSException("no right on the rows of table " + sqlPermissionEntity.getTableId());
        }
        return true;
    }

    @Override
    public Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity) {
        return formRows(sqlPermissionEntity.getTableId()).operateData(sqlPermissionEntity);
    }

    /**
     * Whether the user may read the row (dataId) of the table: the query with its checkResult.
     */
    public DataItemQuery dataPermissionCheck(DataItemQuery query) {
        SqlPermissionEntity entity = new SqlPermissionEntity();
        entity.setTableId(query.getTableId());
        // A single-row "view" check, with params.dataIds = [dataId]. The singleton map and list
        // cannot be changed by the delegate.
        entity.setOperationType("view");
        entity.setParams(Collections.singletonMap("dataIds", Collections.singletonList(query.getDataId())));
        // This calls the row-rights bean directly, not this class's override, so here a refusal
        // arrives as checkResult false rather than as an exception.
        query.setCheckResult(formRows(query.getTableId()).sqlPermissionCheck(entity));
        return query;
    }

    public DataItemCropInfo dataFrontCorpInfo(DataItemQuery query) {
        // Always throws what unsupported builds for this name.
        throw unsupported("dataFrontCorpInfo");
    }

    public DataItemInterfaceInfo dataBackInterfaceInfo(DataItemQuery query) {
        // Always throws what unsupported builds for this name.
        throw unsupported("dataBackInterfaceInfo");
    }

    /**
     * A page of the physical tables of the program's database (whose name or comment holds the query's name):
     * records, total, pageNo, pageSize.
     */
    public Map<String, Object> getPhysicalTables(TableQuery tableQuery) {
        Page<LogicTable> page = defaultService().allTables(tableQuery);
        List<Map<String, Object>> records = new ArrayList<>();
        for (LogicTable table : page.getRecords()) {
            // The keys are id, name and tableText, in that order; getTableById calls the same text
            // "text".
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", table.getId());
            record.put("name", table.getTable());
            record.put("tableText", table.getTableText());
            records.add(record);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("records", records);
        result.put("total", page.getTotal());
        // pageNo and pageSize are echoed from the query, not read back from the page.
        result.put("pageNo", tableQuery.getPageNo());
        result.put("pageSize", tableQuery.getPageSize());
        return result;
    }

    /**
     * The connection of the group's tables, the program's own database (the keys of a registered source; no
     * password).
     */
    public Map<String, Object> getDataSourceConfiguration(TableQuery tableQuery) {
        // Reads only connection metadata on a borrowed connection; no password key is ever put
        // into the answer.
        return jdbcTemplate.execute((ConnectionCallback<Map<String, Object>>) connection -> {
            DatabaseMetaData meta = connection.getMetaData();
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("groupId", tableQuery.getGroupId());
            // Lowercased, so a product name such as "MySQL" is answered as "mysql".
            config.put("dbType", meta.getDatabaseProductName().toLowerCase());
            config.put("dbTypeVersion", meta.getDatabaseProductVersion());
            config.put("dbName", connection.getCatalog());
            config.put("dbUsername", meta.getUserName());
            return config;
        });
    }
}
