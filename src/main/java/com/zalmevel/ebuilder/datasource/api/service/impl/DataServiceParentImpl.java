package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FuncParamsEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.reps.LogicGroupReps;
import com.zalmevel.ebuilder.datasource.api.service.DataService;
import java.lang.reflect.InvocationTargetException;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;
import java.util.Map;

/**
 * Base of the data-source kinds. Each kind overrides what it serves; the group-query, permission, batch and
 * transaction variants fall back on the plain call, everything else is refused for a kind that
 * does not serve it. Also the answer checks and result shaping the kinds share.
 */
public abstract class DataServiceParentImpl implements DataService {

    /**
     * The rows a query statement gives (see executeSql).
     */
    public List<Map<String, Object>> executeQuery(ExecuteSqlEntity entity) {
        Object records = executeSql(entity).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
    }

    /**
     * The number of rows an update statement changed (see executeSql).
     */
    public Integer executeUpdate(ExecuteSqlEntity entity) {
        Object count = executeSql(entity).get("count");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    private static final ThreadLocal<QueryDto> ORIGINAL_QUERY = new ThreadLocal<>();

    protected DSException unsupported(String operation) {
        return new DSException(getClass().getSimpleName() + " does not support " + operation);
    }

    /**
     * Whether a data-service answer is a success (code 200, or status true / "OK").
     */
    protected boolean validResponse(Map<String, Object> response) {
        if (response == null) {
            return false;
        }
        Object code = response.get("code");
        if (code != null) {
            return "200".equals(String.valueOf(code));
        }
        Object status = response.get("status");
        return Boolean.TRUE.equals(status) || "OK".equalsIgnoreCase(String.valueOf(status)) || "true".equalsIgnoreCase(String.valueOf(status));
    }

    /**
     * Refuses an answer of the source that is not a success, with its message.
     */
    protected void validResponse(Map<String, Object> response, SourceType sourceType) {
        if (!validResponse(response)) {
            Object msg = response == null ? null : (response.get("msg") != null ? response.get("msg") : response.get("message"));
            throw new DSException(sourceType + " data service failed: " + (msg == null ? String.valueOf(response) : msg));
        }
    }

    /**
     * Keeps a copy of the query as it came (the steps that follow change it) until
     * replyQueryDto gives it back.
     */
    protected void syncDsRecords(QueryDto queryDto, SourceType sourceType) {
        if (queryDto != null) {
            ORIGINAL_QUERY.set(JSONObject.parseObject(JSONObject.toJSONString(queryDto), QueryDto.class));
        }
    }

    /**
     * The query as syncDsRecords kept it (the given one when none was kept).
     */
    protected QueryDto replyQueryDto(QueryDto queryDto) {
        QueryDto original = ORIGINAL_QUERY.get();
        ORIGINAL_QUERY.remove();
        return original != null ? original : queryDto;
    }

    /**
     * Writes the aggregation keys of result rows ("s_SUM_x") in the lower case the converters
     * read ("s_sum_x").
     */
    protected List<Map<String, Object>> parseAggFieldKey(List<Map<String, Object>> rows) {
        if (rows == null) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Matcher m = AGG_KEY.matcher(e.getKey());
                copy.put(m.matches() ? "s_" + m.group(1).toLowerCase() + "_" + m.group(2) : e.getKey(), e.getValue());
            }
            result.add(copy);
        }
        return result;
    }

    private static final Pattern AGG_KEY = Pattern.compile("(?i)s_(sum|min|max|avg|count|distinctcount|distinct)_(.+)");

    /**
     * Gives the row keys the case of the table's field names; with onlyFields, keeps only the
     * table's fields.
     */
    protected List<Map<String, Object>> handlelAdaptation(List<Map<String, Object>> rows, List<LogicField> fields, boolean onlyFields) {
        if (rows == null || fields == null) {
            return rows;
        }
        Map<String, String> names = new HashMap<>();
        for (LogicField f : fields) {
            if (f.getField() != null) {
                names.put(f.getField().toLowerCase(), f.getField());
            }
        }
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                String name = names.get(e.getKey().toLowerCase());
                if (name != null) {
                    copy.put(name, e.getValue());
                } else if (!onlyFields) {
                    copy.put(e.getKey(), e.getValue());
                }
            }
            result.add(copy);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getGroups() {
        throw unsupported("getGroups");
    }

    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        throw unsupported("getTablesByPage");
    }

    @Override
    public List<Map<String, Object>> getTables(String groupId) {
        throw unsupported("getTables");
    }

    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        throw unsupported("getTables");
    }

    @Override
    public List<Map<String, Object>> getFields(String mainId, String groupId, String appId) {
        throw unsupported("getFields");
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        throw unsupported("getFields");
    }

    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        throw unsupported("getFieldOptions");
    }

    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        throw unsupported("getChartData");
    }

    @Override
    public Map<String, Object> getListData(JSONObject param) {
        throw unsupported("getListData");
    }

    @Override
    public Map<String, Object> getStatData(JSONObject param) {
        throw unsupported("getStatData");
    }

    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        throw unsupported("getCountData");
    }

    @Override
    public List<WeaTreeNode> getInitTreeDatas(JSONObject param) {
        throw unsupported("getInitTreeDatas");
    }

    @Override
    public List<WeaTreeNode> quickSearchTree(JSONObject param) {
        throw unsupported("quickSearchTree");
    }

    @Override
    public List<WeaTreeNode> getTreeData(JSONObject param) {
        throw unsupported("getTreeData");
    }

    @Override
    public Boolean deleteSearchHistory(JSONObject param) {
        throw unsupported("deleteSearchHistory");
    }

    @Override
    public List<Map<String, Object>> querySearchHistoryMap(JSONObject param) {
        throw unsupported("querySearchHistoryMap");
    }

    @Override
    public Boolean addSearchHistory(JSONObject param) {
        throw unsupported("addSearchHistory");
    }

    @Override
    public Map<String, Object> getCalendarData(Map<String, Object> param) {
        throw unsupported("getCalendarData");
    }

    @Override
    public Map<String, Object> getCalendarFilters(Map<String, Object> param) {
        throw unsupported("getCalendarFilters");
    }

    @Override
    public Map<String, Object> getResourceUsageView(Map<String, Object> param) {
        throw unsupported("getResourceUsageView");
    }

    @Override
    public WeaTable getOccupyBottomList(Map<String, Object> param) {
        throw unsupported("getOccupyBottomList");
    }

    @Override
    public Map<String, Object> getViewDesignerFilters(Map<String, Object> param) {
        throw unsupported("getViewDesignerFilters");
    }

    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        throw unsupported("getChartData");
    }

    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        throw unsupported("getListData");
    }

    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {
        throw unsupported("getStatData");
    }

    @Override
    public Map<String, Object> getApprovalListData(Map<String, Object> param) {
        throw unsupported("getApprovalListData");
    }

    @Override
    public Map<String, Object> getKanbanData(Map<String, Object> param) {
        throw unsupported("getKanbanData");
    }

    @Override
    public Map<String, Object> addGroup(Map<String, Object> param) {
        throw unsupported("addGroup");
    }

    @Override
    public Map<String, Object> updateGroup(Map<String, Object> param) {
        throw unsupported("updateGroup");
    }

    @Override
    public Map<String, Object> deleteGroup(Map<String, Object> param) {
        throw unsupported("deleteGroup");
    }

    @Override
    public Map<String, Object> getButtons(Map<String, Object> param) {
        throw unsupported("getButtons");
    }

    @Override
    public Map<String, Object> getOptions(Map<String, Object> param) {
        throw unsupported("getOptions");
    }

    @Override
    public Map<String, Object> getQuickSearch(Map<String, Object> param) {
        throw unsupported("getQuickSearch");
    }

    @Override
    public Map<String, Object> getSearch(Map<String, Object> param) {
        throw unsupported("getSearch");
    }

    @Override
    public Map<String, Object> getOrders(Map<String, Object> param) {
        throw unsupported("getOrders");
    }

    @Override
    public Map<String, Object> addCard(Map<String, Object> param) {
        throw unsupported("addCard");
    }

    @Override
    public Map<String, Object> deleteCards(Map<String, Object> param) {
        throw unsupported("deleteCards");
    }

    @Override
    public Map<String, Object> dragCard(Map<String, Object> param) {
        throw unsupported("dragCard");
    }

    @Override
    public Map<String, Object> transferGroupCard(Map<String, Object> param) {
        throw unsupported("transferGroupCard");
    }

    @Override
    public Map<String, Object> saveKanbanOption(Map<String, Object> param) {
        throw unsupported("saveKanbanOption");
    }

    @Override
    public Map<String, Object> getSelectFields(Map<String, Object> param) {
        throw unsupported("getSelectFields");
    }

    @Override
    public Map<String, Object> dragOption(Map<String, Object> param) {
        throw unsupported("dragOption");
    }

    @Override
    public Map<String, Object> getKanbanMenu(Map<String, Object> param) {
        throw unsupported("getKanbanMenu");
    }

    @Override
    public Map<String, Object> getOptionMenu(Map<String, Object> param) {
        throw unsupported("getOptionMenu");
    }

    @Override
    public Map<String, Object> getListData(Map<String, Object> param) {
        throw unsupported("getListData");
    }

    @Override
    public Map<String, Object> getExtraCardInfo(Map<String, Object> param) {
        throw unsupported("getExtraCardInfo");
    }

    @Override
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        throw unsupported("getCharDatasWithCount");
    }

    @Override
    public List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos) {
        throw unsupported("fieldMapConvert");
    }

    @Override
    public Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto) {
        throw unsupported("getFieldOptionsList");
    }

    @Override
    public Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        throw unsupported("sqlPermissionCheck");
    }

    @Override
    public Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        throw unsupported("checkPermissionData");
    }

    @Override
    public Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity) {
        throw unsupported("operateData");
    }

    @Override
    public Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto) {
        throw unsupported("conditionCheck");
    }

    @Override
    public List<Map<String, Object>> getInitMindMapData(Map<String, Object> mindMapDto) {
        throw unsupported("getInitMindMapData");
    }

    @Override
    public List<Map<String, Object>> getNextMindMapData(Map<String, Object> mindMapDto) {
        throw unsupported("getNextMindMapData");
    }

    @Override
    public List<Map<String, Object>> getSqlData(Map<String, Object> param) {
        throw unsupported("getSqlData");
    }

    /**
     * The statement (as the callers send it, Base64 text) run on the group through the kind's own executeSql(entity).
     */
    @Override
    public Map<String, Object> executeSql(String groupId, String sql) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(groupId);
        entity.setSql(sql);
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeForQuery(String groupId, String sql) {
        throw unsupported("executeForQuery");
    }

    @Override
    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        throw unsupported("executeForQuery");
    }

    @Override
    public Map<String, Object> execute(String groupId, String sql, Boolean format) {
        throw unsupported("execute");
    }

    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        throw unsupported("executeSql");
    }

    @Override
    public Map<String, Object> callApi(QueryDto queryDto) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException  {
        throw unsupported("callApi");
    }

    @Override
    public Map<String, Object> getApiInfo(String sourceId) {
        throw unsupported("getApiInfo");
    }

    @Override
    public List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery) {
        throw unsupported("getGroups");
    }

    @Override
    public List<Map<String, Object>> getDataSetPermission(String mainId) {
        throw unsupported("getDataSetPermission");
    }

    @Override
    public Map<String, Object> getDataSourceName(String sourceId) {
        throw unsupported("getDataSourceName");
    }

    @Override
    public Map<String, Object> getSqlDataForList(Map<String, Object> param) {
        throw unsupported("getSqlDataForList");
    }

    @Override
    public String getFinalSql(QueryDto queryDto) {
        throw unsupported("getFinalSql");
    }

    @Override
    public List<Map<String, Object>> getGroups(GroupQuery groupQuery) {
        return getGroups();
    }

    @Override
    public Map<String, Object> callApi(QueryDto queryDto, Boolean isAllData) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return callApi(queryDto);
    }

    @Override
    public void checkFunction(FuncParamsEntity funcParamsEntity) {
        throw unsupported("checkFunction");
    }

    @Override
    public Map<String, Object> executeBatchLargeSql(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeForUpdate(String groupId, String sql) {
        return executeSql(groupId, sql);
    }

    @Override
    public Map<String, Object> executeLargeSql(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeSqlWithMyBatis(String groupId, String sql) {
        return executeSql(groupId, sql);
    }

    @Override
    public Map<String, Object> executeSqlWithTransaction(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getChartDataWithPermission(QueryDto queryDto) {
        return WeaResult.success(getChartData(queryDto));
    }

    @Override
    public List<LogicGroupReps> getGroupsOfLogic() {
        throw unsupported("getGroupsOfLogic");
    }

    @Override
    public WeaResult<Map<String, Object>> getListDatasWithPermission(QueryDto queryDto) {
        return WeaResult.success(getListData(queryDto));
    }

    @Override
    public WeaResult<Map<String, Object>> getStatDatasWithPermission(QueryDto queryDto) {
        return WeaResult.success(getStatData(queryDto));
    }

    @Override
    public Map<String, Object> queryForField(String groupId, String table) {
        throw unsupported("queryForField");
    }

    @Override
    public Map<String, Object> queryForFieldByDataType(FieldQueryEntity queryEntity) {
        throw unsupported("queryForFieldByDataType");
    }

    @Override
    public Map<String, Object> getTableById(TableQuery tableQuery) {
        throw unsupported("getTableById");
    }

    @Override
    public List<TreeSearchHistoryEntity> querySearchHistory(JSONObject param) {
        throw unsupported("querySearchHistory");
    }
}
