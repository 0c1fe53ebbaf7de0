/*
 * Presents the current MySQL schema as logic tables, read from information_schema: the schema
 * itself is the single group, its tables are the tables, and their columns are the fields.
 * allTables and getTableById share the TABLES query and build each table with toTable. getFields
 * maps each column's data type through fieldType. executeSql first decodes the statement, then
 * binds the parameters in list order, then either queries or updates depending on the statement
 * type.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupTree;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTableQuery;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.SqlParserUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Logic tables served from the program's own database (bean "defaultLogicCommonService"): its
 * tables are the logic tables, their columns the fields, the database the one group.
 */
@Service("defaultLogicCommonService")
public class DefaultLogicCommonServiceImpl implements LogicCommonService {

    /**
     * The query ends in a WHERE clause, so callers add their filters with " AND ...".
     */
    private static final String TABLES = "SELECT TABLE_NAME, TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()";

    private final JdbcTemplate jdbcTemplate;

    public DefaultLogicCommonServiceImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<Map<String, Object>> groups() {
        // The group's id and name are both the schema name that DATABASE() reports.
        String db = jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", db);
        group.put("name", db);
        return Collections.singletonList(group);
    }

    @Override
    public List<GroupTree> groups(GroupQueryEntity groupQuery) {
        List<GroupTree> result = new ArrayList<>();
        // The query entity is ignored; each map from groups() becomes one GroupTree, and
        // String.valueOf turns a null name into "null".
        for (Map<String, Object> g : groups()) {
            GroupTree tree = new GroupTree();
            tree.setId(String.valueOf(g.get("id")));
            tree.setName(String.valueOf(g.get("name")));
            result.add(tree);
        }
        return result;
    }

    @Override
    public Page<LogicTable> allTables(TableQuery tableQuery) {
        String name = tableQuery == null ? null : tableQuery.getName();
        List<Object> args = new ArrayList<>();
        String sql = TABLES;
        // The name filter matches the table name or its comment anywhere, so "ord" finds "orders".
        // A % or _ typed in the name keeps its LIKE meaning.
        if (name != null && !name.isEmpty()) {
            sql += " AND (TABLE_NAME LIKE ? OR TABLE_COMMENT LIKE ?)";
            args.add("%" + name + "%");
            args.add("%" + name + "%");
        }
        List<LogicTable> all = new ArrayList<>();
        // Every matching table is loaded, and paging is then done in memory.
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql + " ORDER BY TABLE_NAME", args.toArray())) {
            all.add(toTable(row));
        }
        int pageNo = tableQuery == null || tableQuery.getPageNo() == null || tableQuery.getPageNo() < 1 ? 1 : tableQuery.getPageNo();
        // With no page size, or one below 1, the page size is the total count, so the first page
        // holds every table. The Page gets at least 1 so that an empty result still has a size.
        int pageSize = tableQuery == null || tableQuery.getPageSize() == null || tableQuery.getPageSize() < 1 ? all.size() : tableQuery.getPageSize();
        Page<LogicTable> page = new Page<>(pageNo, Math.max(pageSize, 1), all.size());
        // For example, with 25 tables, page 3 and size 10, from is 20 and to is min(30, 25) = 25,
        // giving 5 records. Page 5 gives from = min(40, 25) = 25 and no records.
        int from = Math.min((pageNo - 1) * pageSize, all.size());
        // Copying the sublist keeps the page from holding a view onto the full list.
        page.setRecords(new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size()))));
        return page;
    }

    @Override
    public LogicTable getTableById(LogicTableQuery logicTableQuery) {
        return getTableById(logicTableQuery.getTableId());
    }

    public LogicTable getTableById(String tableId) {
        // The table id is the table name; the method returns null when the schema has no table of
        // that name.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(TABLES + " AND TABLE_NAME = ?", tableId);
        return rows.isEmpty() ? null : toTable(rows.get(0));
    }

    @Override
    public List<LogicField> getFields(FieldQuery fieldQuery) {
        return getFields(fieldQuery.getSourceId());
    }

    @Override
    public List<LogicField> getFields(String tableId) {
        List<LogicField> fields = new ArrayList<>();
        // Columns come back in their defined order.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_COMMENT, COLUMN_KEY FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
                tableId);
        for (Map<String, Object> row : rows) {
            String column = String.valueOf(row.get("COLUMN_NAME"));
            String comment = row.get("COLUMN_COMMENT") == null ? "" : String.valueOf(row.get("COLUMN_COMMENT"));
            LogicField f = new LogicField();
            f.setId(column);
            f.setTableId(tableId);
            f.setTable(tableId);
            f.setField(column);
            // The label is the column comment, or the column name when the comment is empty.
            f.setFieldText(comment.isEmpty() ? column : comment);
            f.setFieldType(fieldType(String.valueOf(row.get("DATA_TYPE"))));
            f.setDbFieldType(String.valueOf(row.get("DATA_TYPE")));
            // COLUMN_KEY "PRI" flags every column of a primary key, including each column of a
            // composite key.
            f.setMainPrimaryKey("PRI".equals(row.get("COLUMN_KEY")));
            fields.add(f);
        }
        return fields;
    }

    /**
     * Runs the statement of the entity (Base64 text as the data-source calls send it, or plain)
     * with its parameters: rows for a select, the count of changed rows otherwise.
     */
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        // Decoding must happen first so that sqlRepalce receives the plain statement.
        String sql = PlaceholderInterceptor2.sqlRepalce(decode(entity.getSql()));
        List<Object> args = new ArrayList<>();
        if (entity.getParams() != null) {
            for (SqlParamEntity p : entity.getParams()) {
                // objValue wins over value, and each parameter binds to the next ? in list order.
                args.add(p.getObjValue() != null ? p.getObjValue() : p.getValue());
            }
        }
        Map<String, Object> result = new HashMap<>();
        // Only the type "select" is run as a query returning records; any other type goes to
        // update, and count becomes the number of affected rows.
        String type = SqlParserUtil.checkExecuteType(sql);
        if ("select".equals(type)) {
            List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql, args.toArray());
            result.put("records", rows);
            result.put("count", rows.size());
        } else {
            result.put("count", jdbcTemplate.update(sql, args.toArray()));
        }
        result.put("sqlType", type);
        // These status fields are set only when the statement ran; a database error propagates as
        // an exception instead.
        result.put("code", 200);
        result.put("status", "OK");
        return result;
    }

    /**
     * A null statement gives "". Otherwise the trimmed text is tried as Base64 and the decoded
     * result is kept only when checkExecuteType recognises it as a statement. Invalid Base64 or an
     * unrecognised result returns the input untouched, without trimming.
     */
    private static String decode(String sql) {
        if (sql == null) {
            return "";
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(sql.trim()), StandardCharsets.UTF_8);
            if (!"unsupport".equals(SqlParserUtil.checkExecuteType(decoded))) {
                return decoded;
            }
        } catch (IllegalArgumentException e) {
            // plain text
        }
        return sql;
    }

    /**
     * The id, table and alias all carry the table name, and the table type is always 0.
     */
    private static LogicTable toTable(Map<String, Object> row) {
        String name = String.valueOf(row.get("TABLE_NAME"));
        String comment = row.get("TABLE_COMMENT") == null ? "" : String.valueOf(row.get("TABLE_COMMENT"));
        LogicTable t = new LogicTable();
        t.setId(name);
        t.setTable(name);
        t.setTableAlias(name);
        t.setTableType(0);
        t.setTableText(comment.isEmpty() ? name : comment);
        return t;
    }

    /**
     * The type name is lower-cased before matching. Numeric types become NUMBER, date and time
     * types become DATE, and text, mediumtext and longtext become TEXTAREA. Every other type,
     * varchar and tinytext among them, becomes STRING.
     */
    private static FieldType fieldType(String dataType) {
        switch (dataType.toLowerCase()) {
            case "int": case "bigint": case "smallint": case "tinyint": case "mediumint":
            case "decimal": case "double": case "float": case "numeric":
                return FieldType.NUMBER;
            case "date": case "datetime": case "timestamp": case "time": case "year":
                return FieldType.DATE;
            case "text": case "mediumtext": case "longtext":
                return FieldType.TEXTAREA;
            default:
                return FieldType.STRING;
        }
    }
}
