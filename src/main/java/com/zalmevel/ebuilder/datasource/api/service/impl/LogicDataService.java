package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemCropInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemInterfaceInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemQuery;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

/**
 * The LOGIC data source: logic tables of the services (see EteamsLogicDataService, whose reading
 * and querying it shares), plus the direct calls of the logic-data routes.
 */
@Service("logicDataService")
public class LogicDataService extends EteamsLogicDataService {

    private DefaultLogicCommonServiceImpl defaultService() {
        return DataSourceSpringContext.getApplicationContext().getBean(DefaultLogicCommonServiceImpl.class);
    }

    @Override
    public List<Map<String, Object>> getTables(String groupId) {
        TableQuery query = new TableQuery();
        query.setGroupId(groupId);
        query.setPageNo(1);
        query.setPageSize(Integer.MAX_VALUE);
        Object records = getTablesByPage(query).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
    }

    @Override
    public List<Map<String, Object>> getFields(String mainId, String groupId, String appId) {
        FieldQuery query = new FieldQuery();
        query.setSourceId(mainId);
        query.setGroupId(groupId);
        query.setAppId(appId);
        return getFields(query);
    }

    public Map<String, Object> getTablesByPage(Map<String, Object> params) {
        TableQuery query = JSONObject.parseObject(JSONObject.toJSONString(params), TableQuery.class);
        return getTablesByPage(query);
    }

    public Map<String, Object> getTableById(String groupId, String tableId, String appId) {
        LogicTable table = defaultService().getTableById(tableId);
        Map<String, Object> result = new HashMap<>();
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
        return getGroups(new GroupQueryEntity());
    }

    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        return defaultService().executeSql(entity);
    }

    @Override
    public List<Map<String, Object>> executeQuery(ExecuteSqlEntity entity) {
        Object records = defaultService().executeSql(entity).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
    }

    @Override
    public Integer executeUpdate(ExecuteSqlEntity entity) {
        Object count = defaultService().executeSql(entity).get("count");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    /**
     * Runs the statement and answers how long it took ("costTime", ms) and the rows it gave.
     */
    public Map<String, Object> sqlExecuteTimeCheck(ExecuteSqlEntity entity) {
        long start = System.currentTimeMillis();
        Map<String, Object> result = new HashMap<>(defaultService().executeSql(entity));
        result.put("costTime", System.currentTimeMillis() - start);
        return result;
    }

    public String getEmployeeInfo(String employeeId) {
        throw unsupported("getEmployeeInfo");
    }

    public DataItemQuery dataPermissionCheck(DataItemQuery query) {
        throw unsupported("dataPermissionCheck");
    }

    public DataItemCropInfo dataFrontCorpInfo(DataItemQuery query) {
        throw unsupported("dataFrontCorpInfo");
    }

    public DataItemInterfaceInfo dataBackInterfaceInfo(DataItemQuery query) {
        throw unsupported("dataBackInterfaceInfo");
    }

    public Map<String, Object> getPhysicalTables(TableQuery tableQuery) {
        throw unsupported("getPhysicalTables");
    }

    public Map<String, Object> getDataSourceConfiguration(TableQuery tableQuery) {
        throw unsupported("getDataSourceConfiguration");
    }
}
