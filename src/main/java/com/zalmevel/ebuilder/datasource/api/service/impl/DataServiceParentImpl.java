package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.datasource.api.dao.DsTablePermissionRelationMapper;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.DsTablePermissionRelation;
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
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.teams.security.context.TenantContext;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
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
import java.util.Objects;
import org.springframework.context.ApplicationContext;

/**
 * Base of the data-source kinds. Each kind overrides what it serves; the group-query, permission, batch and
 * transaction variants fall back on the plain call, the table lists, statements, group and field
 * answers go through the kind's own members (getTablesByPage, getGroups, getFields, executeSql),
 * everything else is refused for a kind that does not serve it. Also the answer checks and result
 * shaping the kinds share.
 */
public abstract class DataServiceParentImpl implements DataService {

    /**
     * The rows a query statement gives (see executeSql).
     */
    public List<Map<String, Object>> executeQuery(ExecuteSqlEntity entity) {
        // A kind that does not override executeSql throws here. An answer without a "records" list
        // gives an empty list, never null.
        Object records = executeSql(entity).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
    }

    /**
     * The number of rows an update statement changed (see executeSql).
     */
    public Integer executeUpdate(ExecuteSqlEntity entity) {
        // A missing or non-numeric "count" gives 0. A count beyond the int range is cut by
        // intValue.
        Object count = executeSql(entity).get("count");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    /**
     * Holds one copy per thread. syncDsRecords sets it and only replyQueryDto clears it, so each
     * sync must be followed by a reply on the same thread, or the copy stays there for the next
     * reply on that thread.
     */
    private static final ThreadLocal<QueryDto> ORIGINAL_QUERY = new ThreadLocal<>();

    /**
     * Returned, not thrown, so callers write "throw unsupported(...)". The message names the
     * runtime subclass by its simple name.
     */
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
        // When "code" is present it decides alone, so {"code": 500, "status": true} is a failure.
        // The code is compared as text: 200 and "200" pass, but 200.0 does not.
        Object code = response.get("code");
        if (code != null) {
            return "200".equals(String.valueOf(code));
        }
        Object status = response.get("status");
        // Without a code, status passes as Boolean true or as the text "OK" or "true" in any case.
        // A missing status fails.
        return Boolean.TRUE.equals(status) || "OK".equalsIgnoreCase(String.valueOf(status)) || "true".equalsIgnoreCase(String.valueOf(status));
    }

    /**
     * Refuses an answer of the source that is not a success, with its message.
     */
    protected void validResponse(Map<String, Object> response, SourceType sourceType) {
        if (!validResponse(response)) {
            // Here "msg" is preferred over "message". With neither, the whole answer is printed
            // (the text "null" when there is no answer).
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
            // A deep copy through a fastjson round trip, so later changes to queryDto do not reach
            // it; it holds only what fastjson writes and reads back. A null queryDto leaves any
            // earlier copy in place.
            ORIGINAL_QUERY.set(JSONObject.parseObject(JSONObject.toJSONString(queryDto), QueryDto.class));
        }
    }

    /**
     * The query as syncDsRecords kept it (the given one when none was kept).
     */
    protected QueryDto replyQueryDto(QueryDto queryDto) {
        QueryDto original = ORIGINAL_QUERY.get();
        // Cleared before returning, so a second call without a new sync gives back the argument.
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
        // Rows are copied, never changed in place. LinkedHashMap keeps each row's key order.
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Matcher m = AGG_KEY.matcher(e.getKey());
                // Only the function part is lower-cased and the field part stays: "S_Max_OrderNo"
                // gives "s_max_OrderNo". Other keys are copied unchanged.
                copy.put(m.matches() ? "s_" + m.group(1).toLowerCase() + "_" + m.group(2) : e.getKey(), e.getValue());
            }
            result.add(copy);
        }
        return result;
    }

    /**
     * Case-insensitive for the prefix and the function. With matches() the whole key must fit, and
     * "distinct" is still found after the "distinctcount" alternative fails.
     */
    private static final Pattern AGG_KEY = Pattern.compile("(?i)s_(sum|min|max|avg|count|distinctcount|distinct)_(.+)");

    /**
     * Gives the row keys the case of the table's field names; with onlyFields, keeps only the
     * table's fields.
     */
    protected List<Map<String, Object>> handlelAdaptation(List<Map<String, Object>> rows, List<LogicField> fields, boolean onlyFields) {
        // Null rows or fields return the rows as given, unfiltered even when onlyFields is set.
        if (rows == null || fields == null) {
            return rows;
        }
        Map<String, String> names = new HashMap<>();
        for (LogicField f : fields) {
            if (f.getField() != null) {
                // Keyed by lower case, so of two fields that differ only in case, the later one's
                // spelling is kept.
                names.put(f.getField().toLowerCase(), f.getField());
            }
        }
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                // Row keys match field names case-insensitively: key "ORDERNO" with field
                // "OrderNo" is stored as "OrderNo". Two row keys that fold to one field keep the
                // later value.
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

    /**
     * All the tables of the group (see getTables(TableQuery)).
     */
    @Override
    public List<Map<String, Object>> getTables(String groupId) {
        // Only the group id is set, so getTables treats the query as unpaged and returns every
        // table.
        TableQuery query = new TableQuery();
        query.setGroupId(groupId);
        return getTables(query);
    }

    /**
     * The tables of the kind's page (getTablesByPage), all of them on one page when the query
     * asks for none.
     */
    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        // The caller's query is changed in place. A missing or non-positive page size means one
        // page of Integer.MAX_VALUE rows, so pageSize 0 with pageNo 3 becomes page 1. A valid size
        // with a missing or non-positive page number starts at page 1.
        if (tableQuery.getPageSize() == null || tableQuery.getPageSize() < 1) {
            tableQuery.setPageNo(1);
            tableQuery.setPageSize(Integer.MAX_VALUE);
        } else if (tableQuery.getPageNo() == null || tableQuery.getPageNo() < 1) {
            tableQuery.setPageNo(1);
        }
        // getTablesByPage throws here unless the kind overrides it. A "records" value that is not
        // a list gives an empty list.
        Object records = getTablesByPage(tableQuery).get("records");
        return records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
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

    /**
     * Gives each entry the option id(s) of its option name(s) (comma-separated) among the options of its target
     * field (the kind's getFieldOptions); an entry without a name or options stays as it is.
     */
    @Override
    public List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos) {
        // Options are fetched once per target field id. If getFieldOptions returns null,
        // computeIfAbsent stores nothing and the field is asked again for the next entry.
        Map<String, List<Map<String, Object>>> options = new HashMap<>();
        for (FieldInfoDto info : fieldInfoDtos.getFieldInfoDtoList()) {
            String name = info.getFieldOptionName();
            if (name == null || name.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> fieldOptions = options.computeIfAbsent(info.getTargetFieldId(), fieldId -> {
                FieldOptionQueryDto query = new FieldOptionQueryDto();
                query.setFieldId(fieldId);
                query.setFieldName(fieldId);
                // The table id comes from the first entry naming this field id. Later entries with
                // the same field id reuse those options, whatever their table.
                query.setTableId(info.getTargetTableId());
                query.setGroupId(fieldInfoDtos.getGroupId());
                query.setAppId(fieldInfoDtos.getAppId());
                return getFieldOptions(query);
            });
            if (fieldOptions == null || fieldOptions.isEmpty()) {
                continue;
            }
            List<String> ids = new ArrayList<>();
            // The split does no trimming: "A, B" looks for "A" and " B". Each name takes the id of
            // the first option with exactly that name, and names with no option are skipped.
            for (String single : name.split(",")) {
                for (Map<String, Object> option : fieldOptions) {
                    if (single.equals(String.valueOf(option.get("name")))) {
                        ids.add(String.valueOf(option.get("id")));
                        break;
                    }
                }
            }
            // A single name with no match leaves the entry's option id unchanged. A comma list is
            // always written, joined from the matches found: "A,B" with only A known gives A's id
            // alone.
            if (!ids.isEmpty() || name.contains(",")) {
                info.setTargetFieldOptionId(String.join(",", ids));
            }
        }
        // The entries are changed in place, and the returned list is the request's own.
        return fieldInfoDtos.getFieldInfoDtoList();
    }

    /**
     * The options of each field asked for (the kind's getFieldOptions), by field id.
     */
    @Override
    public Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (FieldOptionQueryDto query : queryListDto.getFieldOptionList()) {
            // A missing field name is filled with the field id on the caller's query object.
            if (query.getFieldName() == null) {
                query.setFieldName(query.getFieldId());
            }
            // Results follow the order asked for. A field id asked twice is fetched twice and
            // keeps the later answer.
            result.put(query.getFieldId(), getFieldOptions(query));
        }
        return result;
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

    /**
     * Tries the condition on the rows of the table (datasourceId, as t1) through the kind's executeSql: status true
     * and the count of the rows it keeps; a condition the source refuses (or an invalid table) is thrown as a refusal
     * with the source's message, as the logic route reads it from the cause.
     */
    @Override
    public Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto) {
        // The table id is checked before the condition, so an invalid table is refused even with a
        // valid condition.
        String table = tableName(dsConditionCheckDto.getDatasourceId());
        String condition = dsConditionCheckDto.getConditionStr();
        // Only one parsed expression goes inside WHERE ( ... ), so the text cannot close the
        // parenthesis and add clauses or statements to the count query.
        if (!isOneExpression(condition)) {
            throw refused("条件校验失败: ", "not one SQL condition: " + condition, null);
        }
        // Aliased as count so the first record can be read by that key below.
        Map<String, Object> answer = runChecked(dsConditionCheckDto.getGroupId(),
                "SELECT COUNT(*) AS count FROM " + table + " t1 WHERE (" + condition + ")", "条件校验失败: ");
        Object records = answer.get("records");
        // No records, or an empty list, gives a null count with status still true.
        Object count = records instanceof List && !((List<?>) records).isEmpty() ? ((Map<?, ?>) ((List<?>) records).get(0)).get("count") : null;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", true);
        result.put("count", count);
        return result;
    }

    static boolean isOneExpression(String s) {
        try {
            // With allowPartialParse false the parser must consume the whole text, so one
            // expression followed by anything else fails.
            CCJSqlParserUtil.parseExpression(s, false);
            return true;
        } catch (JSQLParserException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Allows letters, digits, "_" and "$", with at most one dot: "sales.orders" passes, while
     * "a.b.c", quoted names and spaces do not.
     */
    private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z0-9_$]+(\\.[A-Za-z0-9_$]+)?");

    /**
     * The table id as the statements of the checks name it: a plain (or schema-qualified) table name only.
     */
    private String tableName(String tableId) {
        if (tableId == null || !TABLE_NAME.matcher(tableId).matches()) {
            throw refused("", "invalid table: " + tableId, null);
        }
        return tableId;
    }

    /**
     * Runs a statement on the group through the kind's own executeSql (Base64, as the data-source calls send it). A
     * statement the source refuses (an exception or an answer that is not a success) is thrown as a refusal with
     * the prefix and the source's message.
     */
    private Map<String, Object> runChecked(String groupId, String sql, String prefix) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(groupId);
        // The statement is sent Base64 encoded from its UTF-8 bytes, in the form executeSql
        // receives from the data-source calls.
        entity.setSql(Base64.getEncoder().encodeToString(sql.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> answer;
        Throwable error = null;
        try {
            answer = executeSql(entity);
        } catch (DSException e) {
            // A DSException from the kind, such as one from unsupported(...), is passed on
            // unchanged rather than wrapped as a refusal.
            throw e;
        } catch (RuntimeException e) {
            answer = null;
            error = e;
        }
        if (error == null && validResponse(answer)) {
            return answer;
        }
        String message;
        if (error != null) {
            Throwable root = error;
            // The deepest cause carries the source's own message. The walk stops at a cause that
            // is its own cause.
            while (root.getCause() != null && root.getCause() != root) {
                root = root.getCause();
            }
            message = root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
        } else {
            // Unlike validResponse(response, sourceType), this prefers "message" over "msg". With
            // neither, the text is "null".
            Object msg = answer == null ? null : (answer.get("message") != null ? answer.get("message") : answer.get("msg"));
            message = String.valueOf(msg);
        }
        throw refused(prefix, message, error);
    }

    /**
     * A refusal with the prefix and the message, whose cause holds the message alone (and the error, if any).
     */
    private static DSException refused(String prefix, String message, Throwable error) {
        // Two levels: the outer message has the prefix, the cause has the bare message, and the
        // original error, if any, sits under that cause.
        DSException cause = new DSException(message);
        if (error != null) {
            cause.initCause(error);
        }
        DSException failure = new DSException(prefix + message);
        failure.initCause(cause);
        return failure;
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
        // The sql is passed on as given, so it is expected as Base64 text already.
        return executeSql(new ExecuteSqlEntity(groupId, sql, null));
    }

    @Override
    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeForQuery(String groupId, String sql) {
        return executeSql(groupId, sql);
    }

    @Override
    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> execute(String groupId, String sql, Boolean format) {
        return executeSql(new ExecuteSqlEntity(format, groupId, sql));
    }

    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        throw unsupported("executeSql");
    }

    @Override
    public Map<String, Object> callApi(QueryDto queryDto) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException  {
        throw unsupported("callApi");
    }

    /**
     * A kind of tables has no interface to describe: no information (INNERAPI answers its interfaces').
     */
    @Override
    public Map<String, Object> getApiInfo(String sourceId) {
        // An empty map rather than null, so callers can read it directly.
        return new HashMap<>();
    }

    @Override
    public List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery) {
        throw unsupported("getGroups");
    }

    /**
     * The permission shares of the data set (table id mainId): those kept in the permission engine
     * under the table's permission record (ds_table_permission_relation) for the current tenant.
     */
    @Override
    public List<Map<String, Object>> getDataSetPermission(String mainId) {
        // The beans are looked up from DataSourceSpringContext on each call.
        ApplicationContext context = DataSourceSpringContext.getApplicationContext();
        PermissionShareService shares = context.getBean(PermissionShareService.class);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DsTablePermissionRelation relation : context.getBean(DsTablePermissionRelationMapper.class).getInfoByTableId(mainId)) {
            PermissionShareBean example = new PermissionShareBean();
            // Shares are filtered by the relation's id as source id and by the current tenant,
            // with one lookup per relation. The result keeps relation order.
            example.setSourceId(relation.getId());
            example.setTenantKey(TenantContext.getCurrentTenantKey());
            for (PermissionShareBean share : shares.findPermission(example)) {
                result.add(BeanUtil.beanToMap(share));
            }
        }
        return result;
    }

    /**
     * The data set (table id sourceId) and the name of the group (data source) of the kind that
     * holds it.
     */
    @Override
    public Map<String, Object> getDataSourceName(String sourceId) {
        // Scans every group and loads all its tables (getTables without paging). The first table
        // whose id as text equals sourceId wins, so id 5 matches "5". No match throws.
        for (Map<String, Object> group : getGroups(new GroupQuery())) {
            for (Map<String, Object> table : getTables(Objects.toString(group.get("id"), null))) {
                if (String.valueOf(table.get("id")).equals(sourceId)) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("id", sourceId);
                    result.put("name", group.get("name"));
                    return result;
                }
            }
        }
        throw new DSException("数据集不存在:" + sourceId);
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

    /**
     * Checks a SQL function (one expression) on the table (sourceId) of the group: it is selected from the table
     * through the kind's executeSql, which refuses an unknown function or column with the source's message.
     */
    @Override
    public void checkFunction(FuncParamsEntity funcParamsEntity) {
        String function = funcParamsEntity.getFunctionSql();
        // Parsed first, so the function stays one expression inside SELECT ... FROM. The table id
        // is checked afterwards, when the statement is built.
        if (!isOneExpression(function)) {
            throw new DSException("not one SQL expression: " + function);
        }
        // WHERE 1 = 0 reads no rows, so only the source's check of the function and column names
        // can fail. The empty prefix leaves the source's message as it is.
        runChecked(funcParamsEntity.getGroupId(),
                "SELECT " + function + " FROM " + tableName(funcParamsEntity.getSourceId()) + " WHERE 1 = 0", "");
    }

    /**
     * The entity's statement list (sqlList), each statement run in turn through the kind's executeSql, up to the first
     * that fails (its answer); the count is that of all. Without a list, the one statement.
     */
    @Override
    public Map<String, Object> executeBatchLargeSql(ExecuteSqlEntity entity) {
        if (entity.getSqlList() == null || entity.getSqlList().isEmpty()) {
            return executeSql(entity);
        }
        // The entity's sql is replaced by each statement in turn and put back in finally, so the
        // caller sees the original even when a statement throws.
        String sql = entity.getSql();
        Map<String, Object> answer = new HashMap<>();
        int count = 0;
        try {
            for (String statement : entity.getSqlList()) {
                entity.setSql(statement);
                answer = executeSql(entity);
                // The first failing answer is returned as it is, without the count so far.
                // Statements that ran before it stay run.
                if (!validResponse(answer)) {
                    return answer;
                }
                count += answer.get("count") instanceof Number ? ((Number) answer.get("count")).intValue() : 0;
            }
        } finally {
            entity.setSql(sql);
        }
        // Keeps the last answer's other keys with the summed count: counts 2, 0 and 5 give 7.
        Map<String, Object> result = new HashMap<>(answer);
        result.put("count", count);
        return result;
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
        // The permission variants return the plain call wrapped as a success; no permission filter
        // is applied here.
        return WeaResult.success(getChartData(queryDto));
    }

    /**
     * The kind's groups, each with its tables.
     */
    @Override
    public List<LogicGroupReps> getGroupsOfLogic() {
        List<LogicGroupReps> result = new ArrayList<>();
        for (Map<String, Object> group : getGroups(new GroupQuery())) {
            LogicGroupReps reps = new LogicGroupReps();
            reps.setId(Objects.toString(group.get("id"), null));
            reps.setName(Objects.toString(group.get("name"), null));
            reps.setTables(getTables(reps.getId()));
            result.add(reps);
        }
        return result;
    }

    @Override
    public WeaResult<Map<String, Object>> getListDatasWithPermission(QueryDto queryDto) {
        return WeaResult.success(getListData(queryDto));
    }

    @Override
    public WeaResult<Map<String, Object>> getStatDatasWithPermission(QueryDto queryDto) {
        return WeaResult.success(getStatData(queryDto));
    }

    /**
     * The fields of the group's table (the kind's getFields); a table without fields is none of the group's.
     */
    @Override
    public Map<String, Object> queryForField(String groupId, String table) {
        FieldQuery query = new FieldQuery();
        query.setGroupId(groupId);
        query.setSourceId(table);
        // The table name is passed as the source id. A null or empty field list is reported as a
        // missing table.
        List<Map<String, Object>> fields = getFields(query);
        if (fields == null || fields.isEmpty()) {
            throw new DSException("数据表不存在:" + table);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("table", table);
        result.put("fields", fields);
        return result;
    }

    /**
     * The columns of the table(s) asked for with their database types, as the installer and the packing read them:
     * "fields", each "columnname" and "datatype" in lower case (the kind's getFields: fieldId, dbFieldType).
     */
    @Override
    public Map<String, Object> queryForFieldByDataType(FieldQueryEntity queryEntity) {
        List<String> tables = new ArrayList<>();
        if (queryEntity.getTables() != null) {
            tables.addAll(queryEntity.getTables());
        }
        // The single table is added only if the list lacks it. Repeats within the list itself stay
        // and give their columns twice.
        if (queryEntity.getTable() != null && !tables.contains(queryEntity.getTable())) {
            tables.add(queryEntity.getTable());
        }
        List<Map<String, String>> fields = new ArrayList<>();
        for (String table : tables) {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setGroupId(queryEntity.getGroupId());
            fieldQuery.setSourceId(table);
            fieldQuery.setAppId(queryEntity.getAppId());
            for (Map<String, Object> field : getFields(fieldQuery)) {
                Map<String, String> column = new LinkedHashMap<>();
                // A missing fieldId gives the text "null", and a missing type gives an empty
                // datatype.
                column.put("columnname", String.valueOf(field.get("fieldId")).toLowerCase());
                column.put("datatype", field.get("dbFieldType") == null ? "" : String.valueOf(field.get("dbFieldType")).toLowerCase());
                fields.add(column);
            }
        }
        // Columns of all tables go into one list, with no table name attached.
        Map<String, Object> result = new HashMap<>();
        result.put("fields", fields);
        return result;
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
