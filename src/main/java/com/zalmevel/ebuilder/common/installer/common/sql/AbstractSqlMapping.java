/*
 * Builds SQL text for one database dialect from import data. Subclasses give the identifier quote
 * symbols and the literal forms of strings and numbers, and may override any other step.
 * handleValue is the hub: each value is dispatched by its Java type to those literal builders, and
 * the insert, DDL default and roll-back builders all go through it. Column types for literals are
 * looked up by lowercased column name in a map built from the field list's columnname and datatype
 * entries. Prepared variants return ExecuteSqlEntity with placeholders and parameters in matching
 * order instead of inlined literals.
 */
package com.zalmevel.ebuilder.common.installer.common.sql;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlIndexContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import lombok.extern.slf4j.Slf4j;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * SQL of the import for one database type: values as SQL literals, the DDL of tables, columns and indexes, and the
 * statements that roll imported rows back. The defaults are MySQL's; a database type overrides what differs.
 */
@Slf4j
public abstract class AbstractSqlMapping {

    /**
     * Fallback type names used when getColumnTypeAdapter returns null; filled once in the static
     * block, and a constant not put there maps to null.
     */
    private static final Map<CommonColumnTypeEnum, String> DEFAULT_COLUMN_TYPES = new EnumMap<>(CommonColumnTypeEnum.class);

    static {
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.TINYINT, "tinyint");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.INT, "int");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.BIGINT, "bigint");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.FLOAT, "float");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.DOUBLE, "double");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.TEXT, "text");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.MEDIUM_TEXT, "mediumtext");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.LONG_TEXT, "longtext");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.DATE, "date");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.TIME, "time");
        DEFAULT_COLUMN_TYPES.put(CommonColumnTypeEnum.DATETIME, "datetime");
    }

    /** The database type this mapping serves (the bean name: mysql, oracle, ...). */
    public abstract String getHandelType();

    /**
     * Opening symbol put before a table or column name when specialConvert is true; with "[" and
     * "]" the table t becomes [t].
     */
    public abstract String getSpecialSymbolLeft();

    /**
     * Closing counterpart of getSpecialSymbolLeft.
     */
    public abstract String getSpecialSymbolRight();

    /** A string value as a SQL literal for a column of the given type. */
    public abstract String handleStringValue(String value, String columnType);

    /** A number value as a SQL literal for a column of the given type. */
    public abstract String handleNumberValue(Object value, String columnType);

    /** The database's name of a column type (a database type overrides this with its own names). */
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // A subclass override returning null for a type still gets this default map through
        // getAddColumnPart's fallback.
        return DEFAULT_COLUMN_TYPES.get(columnType);
    }

    // ---------------------------------------------------------------- values

    /** Escapes quotes and backslashes of a string literal's content. */
    public String preHandleString(String value) {
        // Backslashes and single quotes are both doubled, so a\b'c becomes a\\b''c; null stays
        // null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    public String handleBooleanValue(Object value, String columnType) {
        // Prints 1 for Boolean true, the text "true" in any case, or anything whose text is "1"
        // (Integer 1 too); everything else, null included, prints 0, and the column type is not
        // consulted.
        return Boolean.parseBoolean(String.valueOf(value)) || "1".equals(String.valueOf(value)) ? "1" : "0";
    }

    /** The value as a SQL literal (NULL, number, boolean or quoted string). */
    public String handleValue(Object value, String columnType) {
        // Null is handled first, so the dialect's literal builders never receive it.
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return handleBooleanValue(value, columnType);
        }
        if (value instanceof Number) {
            return handleNumberValue(value, columnType);
        }
        // Everything else, such as a Date, reaches handleStringValue as its toString text.
        return handleStringValue(String.valueOf(value), columnType);
    }

    /** The parameter type of a value (for prepared statements). */
    public SqlParamType getValueType(Object value, String dbType) {
        // Checks run in order and the first match wins; java.sql.Timestamp and other Date
        // subclasses map to TIMESTAMP, and null or any unlisted type falls through to STRING.
        if (value instanceof Long || value instanceof java.math.BigInteger) {
            return SqlParamType.LONG;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return SqlParamType.INTEGER;
        }
        if (value instanceof BigDecimal) {
            return SqlParamType.BIGDECIMAL;
        }
        if (value instanceof Double || value instanceof Float) {
            return SqlParamType.DOUBLE;
        }
        if (value instanceof Boolean) {
            return SqlParamType.BOOLEAN;
        }
        if (value instanceof Date) {
            return SqlParamType.TIMESTAMP;
        }
        return SqlParamType.STRING;
    }

    /**
     * Wraps the name as given, so s.t becomes [s.t] as one name with "[" and "]".
     */
    public String getSpecialTableName(String table) {
        return getSpecialSymbolLeft() + table + getSpecialSymbolRight();
    }

    public String getSpecialColumnName(String columnName) {
        return getSpecialSymbolLeft() + columnName + getSpecialSymbolRight();
    }

    /**
     * Quotes the name only when special is true, letting each DDL builder switch quoting in one
     * place.
     */
    private String table(String name, boolean special) {
        return special ? getSpecialTableName(name) : name;
    }

    private String column(String name, boolean special) {
        return special ? getSpecialColumnName(name) : name;
    }

    /** Reports a failed statement of the import. */
    public void SqlErrorHandler(String serviceName, String errorMessage, String taskId) {
        // Only logs; it does not throw, so the caller decides whether the import goes on.
        log.error("import task {}: SQL failed in {}: {}", taskId, serviceName, errorMessage);
    }

    // ---------------------------------------------------------------- batch insert parts

    public String getBatchValuePre() {
        // Prefix for the row tuples of a batch insert; overridable per dialect together with
        // getBatchValueUnion, the separator between tuples.
        return " VALUES ";
    }

    public String getBatchValueUnion() {
        return ",";
    }

    /**
     * One tuple per record in fieldList order; both the value and the column type are looked up by
     * the lowercased field name, so record keys must be lowercase and a missing key prints NULL.
     * Fields [ID, Name] and record {id=5, name=x} give (handleNumberValue(5, type of
     * id),handleStringValue("x", type of name)); an empty recordList gives an empty list.
     */
    public List<String> getBatchInsertValue(List<String> fieldList, Map<String, String> fieldMap, List<Map<String, Object>> recordList) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> record : recordList) {
            values.add("(" + fieldList.stream().map(f -> handleValue(record.get(f.toLowerCase()), fieldMap.get(f.toLowerCase())))
                    .collect(Collectors.joining(",")) + ")");
        }
        return values;
    }

    public List<String> getBatchInsertValuePrepared(List<String> fieldList, List<Map<String, Object>> recordList) {
        // Only the record count matters: the same placeholder tuple is repeated, so 3 fields and 2
        // records give [(?,?,?), (?,?,?)], and values must be bound separately in the same field
        // order.
        String row = "(" + fieldList.stream().map(f -> "?").collect(Collectors.joining(",")) + ")";
        return recordList.stream().map(r -> row).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- DDL

    /** A column's definition: name, type (with length), NOT NULL, DEFAULT. */
    protected String getAddColumnPart(DdlColumnContext column, boolean specialConvert) {
        // Shorthand with both the name and the default included.
        return getAddColumnPart(column, specialConvert, true, true);
    }

    protected String getAddColumnPart(DdlColumnContext column, boolean specialConvert, boolean withName) {
        return getAddColumnPart(column, specialConvert, withName, true);
    }

    /**
     * Builds name, type, optional length, NOT NULL and DEFAULT in that order, the text that CREATE
     * TABLE, ADD, CHANGE and MODIFY all reuse.
     */
    protected String getAddColumnPart(DdlColumnContext column, boolean specialConvert, boolean withName, boolean withDefault) {
        StringBuilder sb = new StringBuilder();
        if (withName) {
            sb.append(column(column.getColumnName(), specialConvert)).append(' ');
        }
        // A missing type is treated as VARCHAR, and a dialect with no name for the type falls back
        // to the default map.
        CommonColumnTypeEnum type = column.getColumnType() == null ? CommonColumnTypeEnum.VARCHAR : column.getColumnType();
        String typeName = getColumnTypeAdapter(type);
        sb.append(typeName == null ? DEFAULT_COLUMN_TYPES.get(type) : typeName);
        if (type.isAllowSuffix()) {
            // The length is added only for types that allow a suffix, with "255" passed to
            // Util.null2String as the VARCHAR fallback and "" for the rest; an empty result prints
            // no parentheses.
            String length = Util.null2String(column.getColumnLength(), type == CommonColumnTypeEnum.VARCHAR ? "255" : "");
            if (!length.isEmpty()) {
                sb.append('(').append(length).append(')');
            }
        }
        // Only an explicit TRUE adds NOT NULL; null adds nothing.
        if (Boolean.TRUE.equals(column.getNotNull())) {
            sb.append(" NOT NULL");
        }
        if (withDefault && column.getDefaultValue() != null) {
            // The default goes through handleValue with the enum name, such as VARCHAR, as the
            // column type rather than the dialect's name, so its literal form follows the default
            // value's Java type.
            sb.append(" DEFAULT ").append(handleValue(column.getDefaultValue(), type.name()));
        }
        return sb.toString();
    }

    /**
     * Columns come first, then keys, all joined by ", "; key columns are quoted when
     * specialConvert is set but key names never are, and null lists count as empty. Table t with
     * columns a and b and a unique index u on a gives CREATE TABLE t (a ..., b ..., UNIQUE KEY u
     * (a)).
     */
    public String getCreateTableSql(DdlTableContext ddl, boolean specialConvert) {
        List<String> parts = new ArrayList<>();
        for (DdlColumnContext c : nullToEmpty(ddl.getColumnContexts())) {
            parts.add(getAddColumnPart(c, specialConvert));
        }
        for (DdlIndexContext i : nullToEmpty(ddl.getIndexContexts())) {
            parts.add((Boolean.TRUE.equals(i.getUnique()) ? "UNIQUE KEY " : "KEY ") + i.getIndexName() + " ("
                    + i.getColumns().stream().map(c -> column(c, specialConvert)).collect(Collectors.joining(",")) + ")");
        }
        return "CREATE TABLE " + table(ddl.getTableName(), specialConvert) + " (" + String.join(", ", parts) + ")";
    }

    public String getDropTableSql(DdlTableContext ddl, boolean specialConvert, Long taskId) {
        return "DROP TABLE " + table(ddl.getTableName(), specialConvert);
    }

    /** Dropping a table drops its indexes with it. */
    public List<String> getDropTableWithIndexSql(DdlTableContext ddl, boolean specialConvert, Long taskId) {
        return Collections.singletonList(getDropTableSql(ddl, specialConvert, taskId));
    }

    /**
     * reverse swaps source and target so the same context undoes the rename: table a with modify
     * name b gives ALTER TABLE a RENAME TO b, reversed ALTER TABLE b RENAME TO a.
     */
    public String getModifyTableNameSql(DdlTableContext ddl, boolean specialConvert, boolean reverse) {
        String from = reverse ? ddl.getModifyTableName() : ddl.getTableName();
        String to = reverse ? ddl.getTableName() : ddl.getModifyTableName();
        return "ALTER TABLE " + table(from, specialConvert) + " RENAME TO " + table(to, specialConvert);
    }

    /**
     * All columns go into one ALTER, each as ADD plus its full definition: ALTER TABLE t ADD a
     * ..., ADD b ...
     */
    public String getAddColumnSql(DdlTableContext ddl, boolean specialConvert) {
        return "ALTER TABLE " + table(ddl.getTableName(), specialConvert) + " "
                + nullToEmpty(ddl.getColumnContexts()).stream().map(c -> "ADD " + getAddColumnPart(c, specialConvert))
                .collect(Collectors.joining(", "));
    }

    /**
     * Also one statement for all columns, wrapped in a list: ALTER TABLE t DROP COLUMN a, DROP
     * COLUMN b.
     */
    public List<String> getDropColumnSql(DdlTableContext ddl, boolean specialConvert) {
        return Collections.singletonList("ALTER TABLE " + table(ddl.getTableName(), specialConvert) + " "
                + nullToEmpty(ddl.getColumnContexts()).stream().map(c -> "DROP COLUMN " + column(c.getColumnName(), specialConvert))
                .collect(Collectors.joining(", ")));
    }

    /**
     * One CHANGE per column, naming the old column and then the full new definition; every column
     * context needs a modify context. Forward, column c modified to d gives CHANGE c d followed by
     * d's definition; reversed it gives CHANGE d c followed by c's definition, restoring the
     * original.
     */
    public List<String> getModifyColumnNameSql(DdlTableContext ddl, boolean specialConvert, boolean reverse) {
        List<String> sqls = new ArrayList<>();
        for (DdlColumnContext c : nullToEmpty(ddl.getColumnContexts())) {
            DdlColumnContext from = reverse ? c.getModifyColumnContext() : c;
            DdlColumnContext to = reverse ? c : c.getModifyColumnContext();
            sqls.add("ALTER TABLE " + table(ddl.getTableName(), specialConvert) + " CHANGE " + column(from.getColumnName(), specialConvert)
                    + " " + getAddColumnPart(to, specialConvert));
        }
        return sqls;
    }

    /**
     * MODIFY takes the name from the definition itself, so type, length, nullability and default
     * change: forward applies the modify context, reverse reapplies the original column.
     */
    public List<String> getModifyColumnTypeSql(DdlTableContext ddl, boolean specialConvert, boolean reverse) {
        List<String> sqls = new ArrayList<>();
        for (DdlColumnContext c : nullToEmpty(ddl.getColumnContexts())) {
            DdlColumnContext target = reverse ? c : c.getModifyColumnContext();
            sqls.add("ALTER TABLE " + table(ddl.getTableName(), specialConvert) + " MODIFY " + getAddColumnPart(target, specialConvert));
        }
        return sqls;
    }

    /**
     * One CREATE INDEX per index, UNIQUE only for an explicit TRUE; index names are never quoted.
     */
    public List<String> getAddIndexSql(DdlTableContext ddl, boolean specialConvert) {
        return nullToEmpty(ddl.getIndexContexts()).stream().map(i -> "CREATE " + (Boolean.TRUE.equals(i.getUnique()) ? "UNIQUE " : "")
                + "INDEX " + i.getIndexName() + " ON " + table(ddl.getTableName(), specialConvert) + " ("
                + i.getColumns().stream().map(c -> column(c, specialConvert)).collect(Collectors.joining(",")) + ")")
                .collect(Collectors.toList());
    }

    /**
     * One DROP INDEX ... ON table per index, the counterpart of getAddIndexSql.
     */
    public List<String> getDropIndexSql(DdlTableContext ddl, boolean specialConvert) {
        return nullToEmpty(ddl.getIndexContexts()).stream().map(i -> "DROP INDEX " + i.getIndexName() + " ON "
                + table(ddl.getTableName(), specialConvert)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- roll-back DML

    private static Map<String, String> fieldTypes(List<Map<String, String>> fields) {
        // Maps lowercased column name to datatype; a null field list gives an empty map and a
        // repeated column keeps the last datatype.
        Map<String, String> types = new HashMap<>();
        if (fields != null) {
            fields.forEach(f -> types.put(Util.null2String(f.get("columnname")).toLowerCase(), f.get("datatype")));
        }
        return types;
    }

    private static boolean hasTenantColumn(ExportConfig config) {
        String col = config.getTenantKeyColumn();
        // A tenant column counts only when it is set and is not "NO" in any case.
        return Util.isNotEmpty(col) && !"NO".equalsIgnoreCase(col);
    }

    /**
     * Removes the records (by primary key, within the tenant). With a delete-type column and a delete value other than
     * "0" the rows are only marked deleted (other columns set as given); otherwise they are deleted.
     */
    public String getBatchDeleteSql(EbuilderInstallerContext context, ExportConfig config, List<Map<String, String>> fields,
                                    List<Map<String, Object>> records, String deleteTypeValue, Map<String, Object> otherFieldValue) {
        // Literals are typed by the fields map; the key falls back to id through Util.null2String
        // and is read from each record under that exact spelling.
        Map<String, String> types = fieldTypes(fields);
        String pk = Util.null2String(config.getPrimaryKey(), "id");
        String ids = records.stream().map(r -> handleValue(r.get(pk), types.get(pk.toLowerCase()))).collect(Collectors.joining(","));
        StringBuilder where = new StringBuilder(" WHERE ").append(pk).append(" IN (").append(ids).append(")");
        // The tenant condition is added only when the config has a tenant column and the context a
        // tenant key; otherwise rows are matched by id alone.
        if (hasTenantColumn(config) && context != null && Util.isNotEmpty(context.getTenantKey())) {
            where.append(" AND ").append(config.getTenantKeyColumn()).append(" = ").append(handleStringValue(context.getTenantKey(), null));
        }
        String deleteColumn = config.getDeleteTypeColumn();
        // A soft delete needs a delete column and a value that is neither empty nor "0"; being a
        // String, the value reaches handleStringValue. Ids 1 and 2, tenant column tenant_key with
        // key tk, column is_delete and value 1 give UPDATE t SET is_delete = <1> WHERE id IN
        // (<1>,<2>) AND tenant_key = <tk>; with value 0 the same WHERE follows DELETE FROM t.
        if (Util.isNotEmpty(deleteColumn) && Util.isNotEmpty(deleteTypeValue) && !"0".equals(deleteTypeValue)) {
            List<String> sets = new ArrayList<>();
            sets.add(deleteColumn + " = " + handleValue(deleteTypeValue, types.get(deleteColumn.toLowerCase())));
            if (otherFieldValue != null) {
                // Extra columns are written under their given names and typed by their lowercased
                // names.
                otherFieldValue.forEach((k, v) -> sets.add(k + " = " + handleValue(v, types.get(k.toLowerCase()))));
            }
            return "UPDATE " + config.getTableName() + " SET " + String.join(", ", sets) + where;
        }
        return "DELETE FROM " + config.getTableName() + where;
    }

    /** {@link #getBatchDeleteSql} with the values as parameters. */
    public ExecuteSqlEntity getBatchDeleteSqlPrepared(EbuilderInstallerContext context, ExportConfig config, List<Map<String, String>> fields,
                                                      List<Map<String, Object>> records, String deleteTypeValue, Map<String, Object> otherFieldValue) {
        String pk = Util.null2String(config.getPrimaryKey(), "id");
        List<Object> params = new ArrayList<>();
        String deleteColumn = config.getDeleteTypeColumn();
        // Placeholders and parameters are appended in one pass, SET values, then ids, then tenant
        // key, which keeps both in the same order; the fields list is not consulted. Soft-deleting
        // ids 1 and 2 with one extra column upd gives UPDATE t SET is_delete = ?, upd = ? WHERE id
        // IN (?,?) AND tenant_key = ? with params [value, upd value, 1, 2, tk].
        StringBuilder sql = new StringBuilder();
        if (Util.isNotEmpty(deleteColumn) && Util.isNotEmpty(deleteTypeValue) && !"0".equals(deleteTypeValue)) {
            sql.append("UPDATE ").append(config.getTableName()).append(" SET ").append(deleteColumn).append(" = ?");
            params.add(deleteTypeValue);
            if (otherFieldValue != null) {
                otherFieldValue.forEach((k, v) -> {
                    sql.append(", ").append(k).append(" = ?");
                    params.add(v);
                });
            }
        } else {
            sql.append("DELETE FROM ").append(config.getTableName());
        }
        sql.append(" WHERE ").append(pk).append(" IN (").append(records.stream().map(r -> "?").collect(Collectors.joining(","))).append(")");
        records.forEach(r -> params.add(r.get(pk)));
        if (hasTenantColumn(config) && context != null && Util.isNotEmpty(context.getTenantKey())) {
            sql.append(" AND ").append(config.getTenantKeyColumn()).append(" = ?");
            params.add(context.getTenantKey());
        }
        return executeSqlEntity(config, sql.toString(), params);
    }

    /** Statements that write the original records back (one UPDATE by primary key each). */
    public List<String> getBatchUpdateSql(EbuilderInstallerContext context, ExportConfig config, List<Map<String, String>> fields,
                                          List<Map<String, Object>> originRecords, InstallerBatchSqlConfig batchSqlConfig) {
        // No tenant condition is added; each record is matched by its primary key only.
        Map<String, String> types = fieldTypes(fields);
        String pk = Util.null2String(config.getPrimaryKey(), "id");
        List<String> sqls = new ArrayList<>();
        for (Map<String, Object> record : originRecords) {
            // SET takes every column except the key, in any case, and when a field list is given
            // only the columns it lists; record {id=7, name=a, x=1} with fields [name] gives
            // UPDATE t SET name = <a> WHERE id = <7>.
            String sets = record.entrySet().stream().filter(e -> !e.getKey().equalsIgnoreCase(pk))
                    .filter(e -> types.isEmpty() || types.containsKey(e.getKey().toLowerCase()))
                    .map(e -> e.getKey() + " = " + handleValue(e.getValue(), types.get(e.getKey().toLowerCase())))
                    .collect(Collectors.joining(", "));
            // A record with nothing left to set produces no statement, so the list can be shorter
            // than originRecords.
            if (!sets.isEmpty()) {
                sqls.add("UPDATE " + config.getTableName() + " SET " + sets + " WHERE " + pk + " = "
                        + handleValue(record.get(pk), types.get(pk.toLowerCase())));
            }
        }
        return sqls;
    }

    /** One UPDATE writing the original record back, values as parameters. */
    public ExecuteSqlEntity getUpdateSqlPrepared(EbuilderInstallerContext context, ExportConfig config, List<Map<String, String>> fields,
                                                 Map<String, Object> originRecord, InstallerBatchSqlConfig batchSqlConfig) {
        Map<String, String> types = fieldTypes(fields);
        String pk = Util.null2String(config.getPrimaryKey(), "id");
        List<Object> params = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        // Each placeholder and its value are added in the same step, so parameters follow the
        // record's iteration order, and the key value goes last to match the WHERE placeholder.
        originRecord.forEach((k, v) -> {
            if (!k.equalsIgnoreCase(pk) && (types.isEmpty() || types.containsKey(k.toLowerCase()))) {
                sets.add(k + " = ?");
                params.add(v);
            }
        });
        params.add(originRecord.get(pk));
        return executeSqlEntity(config, "UPDATE " + config.getTableName() + " SET " + String.join(", ", sets) + " WHERE " + pk + " = ?", params);
    }

    /**
     * Only objValue is set on each parameter, in list order; no SqlParamType is set here, and the
     * service name comes from the export config.
     */
    protected ExecuteSqlEntity executeSqlEntity(ExportConfig config, String sql, List<Object> params) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setSql(sql);
        entity.setServiceName(config.getServiceName());
        List<SqlParamEntity> sqlParams = new ArrayList<>();
        for (Object p : params) {
            SqlParamEntity param = new SqlParamEntity();
            param.setObjValue(p);
            sqlParams.add(param);
        }
        entity.setParams(sqlParams);
        return entity;
    }

    /**
     * Lets the builders loop over a missing column or index list as empty.
     */
    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /** How the mappings print an epoch-millis value of a date/timestamp column. */
    protected static final java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A column default as a SQL literal: numbers bare, everything else quoted. */
    protected String quoteDefaultValue(String defaultValue, CommonColumnTypeEnum columnType) {
        // A null default prints NULL, and a null type is treated as VARCHAR.
        if (defaultValue == null) {
            return "NULL";
        }
        switch (columnType == null ? CommonColumnTypeEnum.VARCHAR : columnType) {
            // Numeric types print the text unchanged, so "5" stays 5.
            case TINYINT: case INT: case BIGINT: case DECIMAL: case FLOAT: case DOUBLE:
                return defaultValue;
            default:
                // Other types are quoted with inner single quotes doubled: it's becomes 'it''s'.
                return "'" + defaultValue.replace("'", "''") + "'";
        }
    }
}
