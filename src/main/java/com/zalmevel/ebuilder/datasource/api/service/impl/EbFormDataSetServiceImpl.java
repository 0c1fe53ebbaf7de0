package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.EbFormDatasetService;
import com.zalmevel.ebuilder.datasource.api.util.MysqlSqlBuilder;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;
import com.zalmevel.ebuilder.form.data.dao.TreeSearchHistoryTableDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyService;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The form service's data set as the data-source part asks for it in process (bean "ebFormDataSetServiceImpl", looked
 * up by EbFormDataService): the forms of an app (ebdf_obj, the app is the group) are the tables, their fields
 * (ebdf_field, with the common fields of object 0) the fields, their rows (ebdf_data) the data; the value of a field
 * of number N is in column field_N, of number 0 in the column named by its field id (the column map of the form
 * service's EbCommonRemoteQueryUtil). The options of a select field are the form service's (FieldDao.getEbdfOptions:
 * the form engine's form_field_option rows of the form's fields), grouped statistics count (or sum ...) the rows by the
 * values of the group fields. The search history of a tree is the current user's in the tree component (compId) of the
 * form data source (TreeSearchHistoryTableDao, tree type 1 = data source); the occupation view's settings and bottom
 * list are the occupation service's (EbCommonOccupyService). The kanban (EbFormKanbanDataSet), calendar
 * (EbFormCalendarDataSet), tree and mind map (EbFormTreeDataSet) and the rows' data permissions (EbFormPermissionDataSet)
 * are served over the form's own tables; the list and approval data are the rows the list params ask for (getDatas), a
 * condition is checked on the form's rows, the view designer's filters are its form's fields (EbCommonViewDesignerService).
 */
@Service("ebFormDataSetServiceImpl")
public class EbFormDataSetServiceImpl implements EbFormDatasetService {

    private static final String FORMS = "SELECT id, name, table_type FROM ebdf_obj WHERE delete_type = 0 AND tenant_key = ?";

    private final JdbcTemplate jdbcTemplate;

    private final FieldDao fieldDao;

    private final TreeSearchHistoryTableDao treeSearchHistoryTableDao;

    /** The occupation view's service (the form service's), looked up at the call: it reaches back into the data sets. */
    private final ObjectProvider<EbCommonOccupyService> ebCommonOccupyService;

    /** The kanban of a form (its columns, cards and card orders), looked up at the call as the occupation view. */
    private final ObjectProvider<EbFormKanbanDataSet> kanban;

    /** The calendar of a form (its events and the view's filters). */
    private final ObjectProvider<EbFormCalendarDataSet> calendar;

    /** The tree and the mind map of a form (its rows under their parent rows). */
    private final ObjectProvider<EbFormTreeDataSet> tree;

    /** The data permissions of a form's rows. */
    private final ObjectProvider<EbFormPermissionDataSet> permission;

    /** The view designer's service (the form service's): the filter fields of a view. */
    private final ObjectProvider<EbCommonViewDesignerService> viewDesignerService;

    /** The data-source service's MySQL builder: the where and order by of a query's conditions and order fields. */
    private final MysqlSqlBuilder mysqlSqlBuilder;

    public EbFormDataSetServiceImpl(JdbcTemplate jdbcTemplate, FieldDao fieldDao, TreeSearchHistoryTableDao treeSearchHistoryTableDao,
            ObjectProvider<EbCommonOccupyService> ebCommonOccupyService, ObjectProvider<EbFormKanbanDataSet> kanban,
            ObjectProvider<EbFormCalendarDataSet> calendar, ObjectProvider<EbFormTreeDataSet> tree,
            ObjectProvider<EbFormPermissionDataSet> permission,
            @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl") ObjectProvider<EbCommonViewDesignerService> viewDesignerService,
            MysqlSqlBuilder mysqlSqlBuilder) {
        this.mysqlSqlBuilder = mysqlSqlBuilder;
        this.permission = permission;
        this.viewDesignerService = viewDesignerService;
        this.tree = tree;
        this.calendar = calendar;
        this.ebCommonOccupyService = ebCommonOccupyService;
        this.kanban = kanban;
        this.jdbcTemplate = jdbcTemplate;
        this.fieldDao = fieldDao;
        this.treeSearchHistoryTableDao = treeSearchHistoryTableDao;
    }

    static String tenantKey() {
        SimpleEmployee user = UserContext.getCurrentUser();
        return user == null ? TenantRpcContext.getTenantKey() : user.getTenantKey();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private List<Map<String, Object>> forms(TableQuery tableQuery) {
        StringBuilder sql = new StringBuilder(FORMS);
        List<Object> args = new ArrayList<>();
        args.add(tenantKey());
        String appId = empty(tableQuery.getGroupId()) ? tableQuery.getAppId() : tableQuery.getGroupId();
        if (!empty(appId)) {
            sql.append(" AND app_id = ?");
            args.add(appId);
        }
        if (!empty(tableQuery.getTableId())) {
            sql.append(" AND id = ?");
            args.add(tableQuery.getTableId());
        }
        if (!empty(tableQuery.getName())) {
            sql.append(" AND name LIKE ?");
            args.add("%" + tableQuery.getName() + "%");
        }
        List<Map<String, Object>> tables = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql.append(" ORDER BY id").toString(), args.toArray())) {
            Map<String, Object> table = new LinkedHashMap<>();
            table.put("id", String.valueOf(row.get("id")));
            table.put("name", row.get("name"));
            table.put("isPhysical", "physical".equals(row.get("table_type")));
            tables.add(table);
        }
        return tables;
    }

    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        return forms(tableQuery);
    }

    @Override
    public Page<Map<String, Object>> getPageTables(TableQuery tableQuery) {
        List<Map<String, Object>> all = forms(tableQuery);
        int pageNo = tableQuery.getPageNo() == null || tableQuery.getPageNo() < 1 ? 1 : tableQuery.getPageNo();
        int pageSize = tableQuery.getPageSize() == null || tableQuery.getPageSize() < 1 ? Math.max(all.size(), 1) : tableQuery.getPageSize();
        Page<Map<String, Object>> page = new Page<>(pageNo, pageSize, all.size());
        int from = Math.min((pageNo - 1) * pageSize, all.size());
        page.setRecords(new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size()))));
        return page;
    }

    /** An unknown form is refused as the form service does. */
    static void requireForm(JdbcTemplate jdbcTemplate, Long objId, String tenantKey) {
        Integer forms = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ebdf_obj WHERE id = ? AND delete_type = 0 AND tenant_key = ?",
                Integer.class, objId, tenantKey);
        if (forms == null || forms == 0) {
            throw new ObjNotExistException();
        }
    }

    /** The form's fields, the common ones (object 0) first. */
    private List<Map<String, Object>> fields(Long objId, String tenantKey) {
        requireForm(jdbcTemplate, objId, tenantKey);
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT id, obj_id, field_id, field_name, field_type, component_key, number, sub_form_id"
                + " FROM ebdf_field WHERE obj_id IN (0, ?) AND delete_type = 0 AND tenant_key = ? ORDER BY obj_id, show_order, id", objId, tenantKey)) {
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("id", String.valueOf(row.get("id")));
            field.put("objId", String.valueOf(objId));
            field.put("fieldId", row.get("field_id"));
            field.put("fieldName", row.get("field_name"));
            field.put("fieldType", row.get("field_type"));
            field.put("componentKey", row.get("component_key"));
            field.put("fieldColumn", dataColumn(row));
            boolean mainField = row.get("sub_form_id") == null || ((Number) row.get("sub_form_id")).longValue() == 0;
            field.put("mainField", mainField);
            field.put("subFieldGroup", mainField ? null : String.valueOf(row.get("sub_form_id")));
            fields.add(field);
        }
        return fields;
    }

    /** The ebdf_data column of an ebdf_field row: field_N for its number N, for number 0 the column named by its field id. */
    static String dataColumn(Map<String, Object> fieldRow) {
        int number = fieldRow.get("number") == null ? 0 : ((Number) fieldRow.get("number")).intValue();
        return number == 0 ? String.valueOf(fieldRow.get("field_id")).toLowerCase() : "field_" + number;
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        return fields(Long.valueOf(fieldQuery.getSourceId()), tenantKey());
    }

    /** The query the data-source part sends: its QueryDto as URL-safe Base64 of the JSON. */
    private static QueryDto query(String query) {
        return empty(query) ? new QueryDto() : JSON.parseObject(Base64.getUrlDecoder().decode(query), QueryDto.class);
    }

    @Override
    public Map<String, Object> getDatas(Long objId, String dataTable, String query, String otherParam) {
        String tenantKey = tenantKey();
        QueryDto queryDto = query(query);
        List<Map<String, Object>> fields = fields(objId, tenantKey);
        // the query's conditions and order fields, written by the data-source service's MySQL builder on the columns of the fields they name
        String from = filteredFrom(queryDto, fields);
        String order = queryDto.getOrderFields() == null || queryDto.getOrderFields().isEmpty() ? " ORDER BY t1.id"
                : mysqlSqlBuilder.generateOrderBy(queryDto.getOrderFields()).toString();
        if (queryDto.getQueryFields() != null && !queryDto.getQueryFields().isEmpty()) {
            Set<String> wanted = queryDto.getQueryFields().stream().map(QueryFieldDto::getFieldId).collect(Collectors.toSet());
            fields = fields.stream().filter(f -> wanted.contains(String.valueOf(f.get("fieldId")))).collect(Collectors.toList());
        }
        int pageNo = Math.max(queryDto.getPageNo(), 1);
        int pageSize = queryDto.getPageSize() < 1 ? 10 : queryDto.getPageSize();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT t1.*" + from + order + " LIMIT ? OFFSET ?", objId, tenantKey,
                pageSize, (pageNo - 1) * pageSize)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", String.valueOf(row.get("id")));
            for (Map<String, Object> field : fields) {
                data.put(String.valueOf(field.get("fieldId")), row.get(String.valueOf(field.get("fieldColumn"))));
            }
            list.add(data);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        result.put("count", jdbcTemplate.queryForObject("SELECT COUNT(*)" + from, Long.class, objId, tenantKey));
        result.put("pageNo", pageNo);
        result.put("pageSize", pageSize);
        return result;
    }

    private String filteredFrom(QueryDto queryDto, List<Map<String, Object>> fields) {
        return " FROM (SELECT * FROM ebdf_data WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ?) t1 "
                + mysqlSqlBuilder.generateWhereSql(onColumns(queryDto, fields));
    }

    /** The query with each condition (list and tree) and order field on the ebdf_data column of the form's field it names. */
    private static QueryDto onColumns(QueryDto queryDto, List<Map<String, Object>> fields) {
        for (QueryConditionDto condition : queryDto.getConditions() == null ? new ArrayList<QueryConditionDto>() : queryDto.getConditions()) {
            condition.setFieldName(columnOf(fields, condition.getConditionId(), condition.getFieldName()));
        }
        onColumns(queryDto.getConditionTrees(), fields);
        for (OrderFieldDto orderField : queryDto.getOrderFields() == null ? new ArrayList<OrderFieldDto>() : queryDto.getOrderFields()) {
            orderField.setFieldName(columnOf(fields, orderField.getFieldId(), orderField.getFieldName()));
        }
        return queryDto;
    }

    private static void onColumns(ConditionTreeDto tree, List<Map<String, Object>> fields) {
        if (tree != null) {
            tree.setFieldName(columnOf(fields, tree.getConditionId(), tree.getFieldName()));
            if (tree.getConditionList() != null) {
                tree.getConditionList().forEach(child -> onColumns(child, fields));
            }
        }
    }

    /** The column of the field named by the id; a name that is no field of the form stays as given. */
    private static String columnOf(List<Map<String, Object>> fields, String fieldId, String given) {
        Map<String, Object> field = fieldId == null ? null : field(fields, fieldId);
        return field == null ? given : String.valueOf(field.get("fieldColumn"));
    }

    @Override
    public Map<String, Object> getDatasStat(Long objId, String query) {
        String tenantKey = tenantKey();
        requireForm(jdbcTemplate, objId, tenantKey);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", jdbcTemplate.queryForObject("SELECT COUNT(*)" + filteredFrom(query(query), fields(objId, tenantKey)),
                Long.class, objId, tenantKey));
        return result;
    }

    @Override
    public Map<String, Object> addCard(Map<String, Object> map) {
        return kanban.getObject().addCard(map);
    }

    @Override
    public Map<String, Object> addGroup(Map<String, Object> map) {
        return kanban.getObject().addGroup(map);
    }

    @Override
    public Boolean addSearchHistory(Map<String, Object> map) {
        String keyword = (String) map.get("search");
        if (empty(keyword)) {
            return false;
        }
        TreeSearchHistoryEntity entity = searchHistoryOf(map);
        TreeSearchHistoryEntity last = treeSearchHistoryTableDao.getSearchHistoryByRecord(entity.getTableName(),
                entity.getTenantKey(), entity.getCreator(), keyword, entity.getTreeType());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (last != null) {
            treeSearchHistoryTableDao.updateDeleteTypeSearchHistoryById(last.getId(), now);
        }
        entity.setId(IdGenerator.generate());
        entity.setKeyword(keyword);
        entity.setCreateTime(now);
        entity.setUpdateTime(now);
        treeSearchHistoryTableDao.insertSearchHistory(entity);
        return true;
    }

    /** The history of the current user in the tree component compId of a form data source (tree type 1). */
    private static TreeSearchHistoryEntity searchHistoryOf(Map<String, Object> map) {
        SimpleEmployee user = UserContext.getCurrentUser();
        TreeSearchHistoryEntity entity = new TreeSearchHistoryEntity();
        entity.setTableName((String) map.get("compId"));
        entity.setTreeType(TreeTypeEnum.DATASOURCE.getType());
        entity.setTenantKey(tenantKey());
        entity.setCreator(user == null ? null : user.getEmployeeId());
        return entity;
    }

    @Override
    public Map<String, Object> checkCondtition(Map<String, Object> map) {
        String tenantKey = tenantKey();
        Long objId = Long.valueOf(String.valueOf(map.get("objId")));
        requireForm(jdbcTemplate, objId, tenantKey);
        Map<String, Object> result = new LinkedHashMap<>();
        StringBuilder condition = new StringBuilder();
        List<Object> args = new ArrayList<>(Arrays.asList(objId, tenantKey));
        if (!bound(String.valueOf(map.get("conditionStr")), condition, args)) {
            result.put("status", false);
            result.put("message", "条件校验失败: not one SQL condition: " + map.get("conditionStr"));
            return result;
        }
        try {
            // the condition is written against the form's rows as t1, as the form's custom SQL permissions check theirs
            result.put("count", jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ebdf_data t1 WHERE t1.obj_id = ? AND t1.delete_type = 0"
                    + " AND t1.tenant_key = ? AND (" + condition + ")", Long.class, args.toArray()));
            result.put("status", true);
        } catch (DataAccessException e) {
            result.put("status", false);
            result.put("message", "条件校验失败: " + e.getMostSpecificCause().getMessage());
        }
        return result;
    }

    /**
     * The condition as one SQL expression in sql, as the parser reads it (its comments dropped), each quoted text as a
     * parameter in args; false when it is no one expression, or a quote or backslash is left that the database could read
     * otherwise than the parser.
     */
    private static boolean bound(String conditionStr, StringBuilder sql, List<Object> args) {
        ExpressionDeParser deParser = new ExpressionDeParser() {
            @Override
            public void visit(StringValue value) {
                getBuffer().append('?');
                args.add(value.getNotExcapedValue());
            }

            @Override
            public void visit(Column column) {
                // a double-quoted word is a text to MariaDB, a column to the parser
                if (column.getTable() == null && column.getColumnName().startsWith("\"")) {
                    getBuffer().append('?');
                    args.add(StringUtils.strip(column.getColumnName(), "\""));
                } else {
                    super.visit(column);
                }
            }
        };
        deParser.setSelectVisitor(new SelectDeParser(deParser, sql));
        deParser.setBuffer(sql);
        try {
            CCJSqlParserUtil.parseExpression(conditionStr, false).accept(deParser);
        } catch (JSQLParserException | RuntimeException e) {
            return false;
        }
        return StringUtils.containsNone(sql, "'\"\\");
    }

    @Override
    public Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        return permission.getObject().checkPermissionData(sqlPermissionEntity);
    }

    @Override
    public Map<String, Object> deleteCards(Map<String, Object> map) {
        return kanban.getObject().deleteCards(map);
    }

    @Override
    public Map<String, Object> deleteGroup(Map<String, Object> map) {
        return kanban.getObject().deleteGroup(map);
    }

    @Override
    public Boolean deleteSearchHistory(Map<String, Object> map, Long dataId) {
        if (dataId != null) {
            return treeSearchHistoryTableDao.updateDeleteTypeSearchHistoryById(dataId, new Timestamp(System.currentTimeMillis())) > 0;
        }
        TreeSearchHistoryEntity entity = searchHistoryOf(map);
        treeSearchHistoryTableDao.deleteSearchHistoryByUse(entity.getTableName(), entity.getTenantKey(), entity.getCreator(),
                entity.getTreeType());
        return true;
    }

    @Override
    public Map<String, Object> dragCard(Map<String, Object> map) {
        return kanban.getObject().dragCard(map);
    }

    @Override
    public Map<String, Object> dragOption(Map<String, Object> map) {
        return kanban.getObject().dragOption(map);
    }

    @Override
    public Map<String, Object> getApprovalListData(Map<String, Object> map) {
        // the approval component's params (its dataset's mainId, pageNo, pageSize): no form is linked to a workflow here, the rows are the form's
        return getListData(map);
    }

    @Override
    public Map<String, Object> getCalendarData(Map<String, Object> map) {
        return calendar.getObject().getCalendarData(map);
    }

    @Override
    public Map<String, Object> getCalendarFilters(Map<String, Object> map) {
        return calendar.getObject().getCalendarFilters(map);
    }

    /** The field of the form named by its field id or its id; null when the form has no such field. */
    private static Map<String, Object> field(List<Map<String, Object>> fields, String fieldId) {
        for (Map<String, Object> field : fields) {
            if (String.valueOf(field.get("fieldId")).equals(fieldId) || String.valueOf(field.get("id")).equals(fieldId)) {
                return field;
            }
        }
        return null;
    }

    private static String column(Map<String, Object> field) {
        return "`" + String.valueOf(field.get("fieldColumn")).replace("`", "") + "`";
    }

    private static String aggregate(GroupStatFieldDto stat, String column) {
        AggregatorType type = stat.getAggregator();
        if (type == null || type == AggregatorType.COUNT) {
            return "COUNT(*)";
        }
        if (type == AggregatorType.DISTINCTCOUNT || type == AggregatorType.DISTINCT) {
            return "COUNT(DISTINCT " + column + ")";
        }
        return type.name() + "(" + column + ")";
    }

    /** The rows of the form counted by the values of the query's group fields (and its statistics), the row count. */
    @Override
    public Map<String, Object> getDatasGroupStat(Long objId, String query) {
        String tenantKey = tenantKey();
        QueryDto queryDto = query(query);
        List<Map<String, Object>> fields = fields(objId, tenantKey);
        List<String> select = new ArrayList<>();
        List<String> groupBy = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (queryDto.getGroupFields() != null) {
            for (GroupFieldsDto group : queryDto.getGroupFields()) {
                Map<String, Object> field = field(fields, group.getFieldId());
                if (field != null) {
                    select.add(column(field));
                    groupBy.add(column(field));
                    keys.add(group.getFieldId());
                }
            }
        }
        if (queryDto.getGroupStatFields() != null) {
            for (GroupStatFieldDto stat : queryDto.getGroupStatFields()) {
                Map<String, Object> field = field(fields, stat.getFieldId());
                if (field != null || stat.getAggregator() == null || stat.getAggregator() == AggregatorType.COUNT) {
                    select.add(aggregate(stat, field == null ? null : column(field)));
                    keys.add(empty(stat.getFieldAlias()) ? stat.getFieldId() : stat.getFieldAlias());
                }
            }
        }
        select.add("COUNT(*)");
        keys.add("count");
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", select))
                .append(" FROM ebdf_data WHERE obj_id = ? AND delete_type = 0 AND tenant_key = ?");
        if (!groupBy.isEmpty()) {
            sql.append(" GROUP BY ").append(String.join(", ", groupBy)).append(" ORDER BY ").append(String.join(", ", groupBy));
        }
        List<Map<String, Object>> groupDatas = new ArrayList<>();
        jdbcTemplate.query(sql.toString(), rs -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                row.put(keys.get(i), rs.getObject(i + 1));
            }
            groupDatas.add(row);
        }, objId, tenantKey);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("groupDatas", groupDatas);
        // every row is in one group: the groups' counts add up to the form's row count
        result.put("count", groupDatas.stream().mapToLong(row -> ((Number) row.get("count")).longValue()).sum());
        return result;
    }

    @Override
    public Map<String, Object> getExtraCardInfo(Map<String, Object> map) {
        return kanban.getObject().getExtraCardInfo(map);
    }

    /** The options of the form's fields (the form service's FieldDao), each as id (its value key) and name, by field id. */
    private Map<String, List<Map<String, Object>>> options(Long objId, String tenantKey) {
        Map<String, List<Map<String, Object>>> options = new LinkedHashMap<>();
        for (EbdfOption option : fieldDao.getEbdfOptions(tenantKey, objId)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", option.getValueKey());
            item.put("name", option.getName());
            options.computeIfAbsent(option.getValue(), k -> new ArrayList<>()).add(item);
        }
        return options;
    }

    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        String tenantKey = tenantKey();
        Long objId = Long.valueOf(fieldOptionQueryDto.getTableId());
        Map<String, Object> field = field(fields(objId, tenantKey), fieldOptionQueryDto.getFieldId());
        if (field == null) {
            return new ArrayList<>();
        }
        return options(objId, tenantKey).getOrDefault(String.valueOf(field.get("id")), new ArrayList<>());
    }

    /** The options of the fields named in "fieldIds" (the form service's FieldQueryDto as a map), by field id. */
    @Override
    public Map<String, Object> getFieldsOptionList(Map<String, Object> map) {
        String tenantKey = empty((String) map.get("tenantKey")) ? tenantKey() : (String) map.get("tenantKey");
        List<Long> fieldIds = new ArrayList<>();
        for (Object fieldId : (List<?>) map.get("fieldIds")) {
            fieldIds.add(Long.valueOf(String.valueOf(fieldId)));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (fieldIds.isEmpty()) {
            return result;
        }
        Map<Long, Map<String, List<Map<String, Object>>>> formOptions = new LinkedHashMap<>();
        for (Field field : fieldDao.getFieldInfoByIds(fieldIds, tenantKey)) {
            Map<String, List<Map<String, Object>>> options = formOptions.computeIfAbsent(field.getObjId(), objId -> options(objId, tenantKey));
            result.put(String.valueOf(field.getId()), options.getOrDefault(String.valueOf(field.getId()), new ArrayList<>()));
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getInitMindMapData(Map<String, Object> map) {
        return tree.getObject().getInitMindMapData(map);
    }

    @Override
    public List<WeaTreeNode> getInitTreeDatas(Map<String, Object> map) {
        return tree.getObject().getInitTreeDatas(map);
    }

    @Override
    public Map<String, Object> getKanbanButtons(Map<String, Object> map) {
        return kanban.getObject().getKanbanButtons(map);
    }

    @Override
    public Map<String, Object> getKanbanData(Map<String, Object> map) {
        return kanban.getObject().getKanbanData(map);
    }

    @Override
    public Map<String, Object> getKanbanMenu(Map<String, Object> map) {
        return kanban.getObject().getKanbanMenu(map);
    }

    /** The rows of the form "mainId" asked for by the data source's list params (DwQueryBuilder.build4DataList, as the data-source service reads a JSONObject of them). */
    @Override
    public Map<String, Object> getListData(Map<String, Object> map) {
        JSONObject param = new JSONObject(map);
        QueryDto queryDto = DwQueryBuilder.build4DataList(param, true);
        return getDatas(param.getLong("mainId"), "obj_data", Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto)),
                param.getString("otherParm"));
    }

    @Override
    public WeaTable getListDatas(Map<String, Object> map) {
        return ebCommonOccupyService.getObject().getListDatas(map, UserContext.getCurrentUser());
    }

    @Override
    public List<Map<String, Object>> getNextMindMapData(Map<String, Object> map) {
        return tree.getObject().getNextMindMapData(map);
    }

    @Override
    public Map<String, Object> getOptionMenu(Map<String, Object> map) {
        return kanban.getObject().getOptionMenu(map);
    }

    @Override
    public Map<String, Object> getOptions(Map<String, Object> map) {
        return kanban.getObject().getOptions(map);
    }

    @Override
    public Map<String, Object> getOrders(Map<String, Object> map) {
        return kanban.getObject().getOrders(map);
    }

    @Override
    public Map<String, Object> getQuickSearch(Map<String, Object> map) {
        return kanban.getObject().getQuickSearch(map);
    }

    @Override
    public Map<String, Object> getResourceUsageView(Map<String, Object> map) {
        return JSON.parseObject(JSON.toJSONString(ebCommonOccupyService.getObject().getResourceUsageSeting(map,
                UserContext.getCurrentUser())));
    }

    @Override
    public Map<String, Object> getSearch(Map<String, Object> map) {
        return kanban.getObject().getSearch(map);
    }

    @Override
    public Map<String, Object> getSelectFields(Map<String, Object> map) {
        return kanban.getObject().getSelectFields(map);
    }

    @Override
    public List<WeaTreeNode> getTreeData(Map<String, Object> map) {
        return tree.getObject().getTreeData(map);
    }

    @Override
    public Map<String, Object> getViewDesignerFilters(Map<String, Object> map) {
        // the view's config: the filter fields of its form, a select field with its options (the form service's view designer service)
        Long objId = EbFormKanbanDataSet.objId(map == null ? new LinkedHashMap<>() : map);
        requireForm(jdbcTemplate, objId, tenantKey());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fields", viewDesignerService.getObject().getFilterFieldOptions(objId, UserContext.getCurrentUser()));
        return result;
    }

    @Override
    public Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity) {
        return permission.getObject().operateData(sqlPermissionEntity);
    }

    @Override
    public List<Map<String, Object>> querySearchHistory(Map<String, Object> map) {
        TreeSearchHistoryEntity entity = searchHistoryOf(map);
        List<Map<String, Object>> history = new ArrayList<>();
        for (TreeSearchHistoryEntity item : treeSearchHistoryTableDao.getSearchHistoryByUser(entity.getTableName(),
                entity.getTenantKey(), entity.getCreator(), entity.getTreeType())) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(item.getId()));
            row.put("keyword", item.getKeyword());
            row.put("updateTime", item.getUpdateTime());
            history.add(row);
        }
        return history;
    }

    @Override
    public List<WeaTreeNode> quickSearchTree(Map<String, Object> map) {
        return tree.getObject().quickSearchTree(map);
    }

    @Override
    public Map<String, Object> saveKanbanOption(Map<String, Object> map) {
        return kanban.getObject().saveKanbanOption(map);
    }

    @Override
    public Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        return permission.getObject().sqlPermissionCheck(sqlPermissionEntity);
    }

    @Override
    public Map<String, Object> transferGroupCard(Map<String, Object> map) {
        return kanban.getObject().transferGroupCard(map);
    }

    @Override
    public Map<String, Object> updateGroup(Map<String, Object> map) {
        return kanban.getObject().updateGroup(map);
    }
}
