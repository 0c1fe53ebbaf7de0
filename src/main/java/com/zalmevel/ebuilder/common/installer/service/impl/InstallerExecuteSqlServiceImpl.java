/*
 * Turns export configs and record maps into SQL run through one JdbcTemplate, and also runs raw
 * SQL strings and schema-change contexts handed in by callers. Every table, column and index name
 * spliced into a statement first passes ident, which throws for anything that is not a plain or
 * dot-qualified identifier, while record values are bound as parameters. The list insert and list
 * update report their records to the rollback handler, the update once before writing and once
 * after. Single-record overloads wrap the record in a one-element list and delegate to the list
 * versions, so each rule there applies to them too.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.CustomDdlSqlContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlIndexContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.common.sql.dml.CustomDmlSqlContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * {@link InstallerExecuteSqlService} over the program's database (JdbcTemplate). Table and column names come from
 * the export configs and the table's own columns and are checked to be plain identifiers; values are always bound
 * as parameters. The rows each insert or update writes are handed to the installer's rollback handler, which keeps
 * the statements that undo them (one batch a call).
 */
@Slf4j
@Service
public class InstallerExecuteSqlServiceImpl implements InstallerExecuteSqlService {

    /**
     * Matches a letter or underscore followed by letters, digits, underscores or dollar signs,
     * optionally followed by one dot and a second such part, so "db.orders" passes but "a b",
     * "a-b" or "t;x" do not.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*(\\.[A-Za-z_][A-Za-z0-9_$]*)?");

    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * Injected as a lazy proxy, so the handler bean is resolved on its first call rather than when
     * this service is created.
     */
    @Lazy
    @Resource
    private InstallerRollBackHandler rollBackHandler;

    /**
     * Returns the trimmed name, e.g. " id " becomes "id", and throws IllegalArgumentException for
     * null or for anything outside IDENTIFIER, so a bad name stops the statement before it is
     * built.
     */
    private static String ident(String name) {
        if (name == null || !IDENTIFIER.matcher(name.trim()).matches()) {
            throw new IllegalArgumentException("not a table/column name: " + name);
        }
        return name.trim();
    }

    @Override
    public List<Map<String, String>> executeQueryFieldsSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        // Delegates with the config's table name; the lookup works on the table name in the
        // current schema.
        return executeQueryFieldsByDataSet("", exportConfig.getTableName(), exportConfig.getServiceName(), "0");
    }

    @Override
    public List<Map<String, String>> executeQueryFieldsByDataSet(String dataSetId, String tableName, String serviceName, String groupKey) {
        // Reads the columns for the connection's current schema through DATABASE(), matching the
        // table name case-insensitively and keeping the table's column order; ident still throws
        // here for a malformed name although the name is bound.
        List<Map<String, Object>> columns = jdbcTemplate.queryForList(
                "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE()"
                        + " AND LOWER(TABLE_NAME) = LOWER(?) ORDER BY ORDINAL_POSITION", ident(tableName));
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, Object> c : columns) {
            Map<String, String> field = new HashMap<>();
            // Both values are lower-cased, the form that columns() compares lower-cased record
            // keys against.
            field.put("columnname", Util.null2String(c.get("COLUMN_NAME")).toLowerCase());
            field.put("datatype", Util.null2String(c.get("DATA_TYPE")).toLowerCase());
            result.add(field);
        }
        return result;
    }

    /** The where part is built by the import code from the config and the ids it handles. */
    @Override
    public List<Map<String, Object>> executeQueryDataSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig, String whereContext) {
        // An empty whereContext selects every row; a non-empty one is appended after WHERE as it
        // is, so it must already be valid SQL for this table.
        String sql = "SELECT * FROM " + ident(exportConfig.getTableName())
                + (Util.isEmpty(whereContext) ? "" : " WHERE " + whereContext);
        return jdbcTemplate.queryForList(sql);
    }

    @Override
    public List<Map<String, Object>> executeQueryDataIdListSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig, String whereContext) {
        // Selects only the key columns, e.g. primaryKey "id,tenant_key" on table t gives SELECT
        // id, tenant_key FROM t WHERE ....
        String sql = "SELECT " + String.join(", ", primaryKeys(exportConfig)) + " FROM " + ident(exportConfig.getTableName())
                + (Util.isEmpty(whereContext) ? "" : " WHERE " + whereContext);
        return jdbcTemplate.queryForList(sql);
    }

    /**
     * Splits the config's primaryKey on commas, falling back to "id" through null2String, and
     * trims and checks each part with ident, so "id, tenant_key" yields [id, tenant_key].
     */
    private static List<String> primaryKeys(ExportConfig exportConfig) {
        return Util.splitString2List(Util.null2String(exportConfig.getPrimaryKey(), "id"), ",").stream()
                .map(InstallerExecuteSqlServiceImpl::ident).collect(Collectors.toList());
    }

    /**
     * One placeholder per key joined with AND, e.g. [id, tenant_key] gives "id = ? AND tenant_key
     * = ?"; callers must bind key values in the same order as the list.
     */
    private static String keyMatch(List<String> pks) {
        return pks.stream().map(c -> c + " = ?").collect(Collectors.joining(" AND "));
    }

    /**
     * Picks the record keys to write in the record's iteration order: with null or empty fields
     * every key is taken, otherwise only keys whose lower-case form is a table column. E.g. fields
     * {id, name} and record {ID:1, Name:"x", extra:2} give [ID, Name]. Names keep the record's own
     * case, which value() needs to read the map, and a chosen key that is not a plain identifier
     * throws.
     */
    private static List<String> columns(List<Map<String, String>> fields, Map<String, Object> record) {
        Set<String> known = fields == null ? null
                : fields.stream().map(f -> Util.null2String(f.get("columnname")).toLowerCase()).collect(Collectors.toSet());
        List<String> cols = new ArrayList<>();
        for (String key : record.keySet()) {
            if (known == null || known.isEmpty() || known.contains(key.toLowerCase())) {
                cols.add(ident(key));
            }
        }
        return cols;
    }

    /**
     * Map and List values are passed through JSONUtil.stringify before binding; any other value,
     * null included, is bound as it is.
     */
    private static Object value(Map<String, Object> record, String column) {
        Object v = record.get(column);
        return v instanceof Map || v instanceof List ? com.zalmevel.ebuilder.common.util.JSONUtil.stringify(v) : v;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeInsertSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, List<Map<String, Object>> records) {
        // A null list returns without writing rollback info, while an empty list still reaches the
        // rollback handler below.
        if (records == null) {
            return;
        }
        String table = ident(exportConfig.getTableName());
        // Each record gets its own statement because columns() depends on that record's keys, so
        // records with different keys insert different column sets.
        for (Map<String, Object> record : records) {
            List<String> cols = columns(fields, record);
            // A record with no writable column is skipped, but it still goes to the rollback
            // handler with the rest.
            if (cols.isEmpty()) {
                continue;
            }
            String sql = "INSERT INTO " + table + " (" + String.join(", ", cols) + ") VALUES ("
                    + cols.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
            // Arguments follow the order of cols, matching the placeholders one for one.
            jdbcTemplate.update(sql, cols.stream().map(c -> value(record, c)).toArray());
        }
        // Runs after all inserts with every record passed in and a fresh IdGenerator id for this
        // batch; when entered through the Spring proxy, an exception here or from any insert rolls
        // the whole call back.
        rollBackHandler.storeInsertRollBackInfo(installerContext, exportConfig, fields, records, IdGenerator.generate());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, List<Map<String, Object>> records,
                                 List<Map<String, Object>> originRecords) {
        if (records == null) {
            return;
        }
        // A null originRecords becomes an empty list; the same list object goes to both handler
        // calls, so changes the first call makes to it reach the second.
        List<Map<String, Object>> origin = originRecords == null ? new ArrayList<>() : new ArrayList<>(originRecords);
        // Called before any UPDATE runs, while the rows still hold their old values.
        rollBackHandler.updateRecordCompensation(installerContext, exportConfig, fields, records, origin);
        String table = ident(exportConfig.getTableName());
        List<String> pks = primaryKeys(exportConfig);
        String where = keyMatch(pks);
        // Columns never written, lower-cased: the primary keys, which form the WHERE instead of
        // the SET, plus the config's comma-separated updateExcludeColumn; e.g. pks [id] and
        // "create_time,Creator" give {id, create_time, creator}.
        Set<String> excluded = new LinkedHashSet<>();
        pks.forEach(c -> excluded.add(c.toLowerCase()));
        for (String c : Util.splitString2List(Util.null2String(exportConfig.getUpdateExcludeColumn()), ",")) {
            excluded.add(c.toLowerCase());
        }
        for (Map<String, Object> record : records) {
            // Key values are looked up with the pk names exactly as configured; a missing or null
            // key skips the record, so no row is updated without a full key.
            List<Object> ids = pks.stream().map(record::get).collect(Collectors.toList());
            if (ids.contains(null)) {
                continue;
            }
            // Writable columns minus the excluded ones, compared case-insensitively; e.g. record
            // {id:7, name:"a", creator:3} with excluded {id, creator} sets only name.
            List<String> cols = columns(fields, record).stream().filter(c -> !excluded.contains(c.toLowerCase()))
                    .collect(Collectors.toList());
            if (cols.isEmpty()) {
                continue;
            }
            // SET values come first and key values after, matching the SET placeholders followed
            // by keyMatch's; for that example the args are ["a", 7].
            List<Object> args = cols.stream().map(c -> value(record, c)).collect(Collectors.toList());
            args.addAll(ids);
            jdbcTemplate.update("UPDATE " + table + " SET " + cols.stream().map(c -> c + " = ?").collect(Collectors.joining(", "))
                    + " WHERE " + where, args.toArray());
        }
        // Receives the origin list, not the new records, plus a fresh batch id; like the insert,
        // it also runs when every record was skipped.
        rollBackHandler.storeUpdateRollBackInfo(installerContext, exportConfig, fields, origin, IdGenerator.generate());
    }

    @Override
    public void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, Map<String, Object> record) {
        // The null origin reaches the list method, which turns it into an empty origin list.
        executeUpdateSql(installerContext, exportConfig, fields, java.util.Collections.singletonList(record), null);
    }

    @Override
    public void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, List<Map<String, Object>> records) {
        executeUpdateSql(installerContext, exportConfig, fields, records, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeDeleteSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, List<Map<String, Object>> records) {
        if (records == null) {
            return;
        }
        String table = ident(exportConfig.getTableName());
        List<String> pks = primaryKeys(exportConfig);
        String where = keyMatch(pks);
        // One DELETE per record, bound with the key values in pks order; records lacking any key
        // value are dropped first, so a partial key never deletes.
        records.stream().map(r -> pks.stream().map(r::get).collect(Collectors.toList())).filter(ids -> !ids.contains(null))
                .forEach(ids -> jdbcTemplate.update("DELETE FROM " + table + " WHERE " + where, ids.toArray()));
    }

    @Override
    public Integer executeCountSql(String sql, String serviceName, String groupKey) {
        // queryForObject needs exactly one row; with zero or several rows Spring throws
        // IncorrectResultSizeDataAccessException, and a NULL result comes back as null.
        return jdbcTemplate.queryForObject(sql, Integer.class);
    }

    @Override
    public List<Map<String, Object>> executeQuerySql(String sql, String serviceName, String groupKey) {
        return jdbcTemplate.queryForList(sql);
    }

    @Override
    public List<Map<String, Object>> executeQuerySqlAllDs(String sql, String serviceName, String groupKey) {
        // Runs the same query as executeQuerySql, since all services share one database and there
        // is a single source to query.
        return jdbcTemplate.queryForList(sql);
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> executeQuerySqlWithCaseInsensitive(String sql, String serviceName, String groupKey, boolean allDs) {
        // Each row is wrapped so callers can read a column in any letter case, e.g. get("id")
        // finds a value returned under "ID".
        return jdbcTemplate.queryForList(sql).stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
    }

    @Override
    public void executeSqlDirect(String sql, String serviceName, String groupKey) {
        // Logged at debug level with the service name as prefix; execute() runs any statement type
        // and returns no row count.
        log.debug("[{}] {}", serviceName, sql);
        jdbcTemplate.execute(sql);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeSqlDirect(List<String> sqlList, String serviceName, String groupKey, boolean batch) {
        // Null or empty lists return before any statement is sent.
        if (sqlList == null || sqlList.isEmpty()) {
            return;
        }
        // With batch set, all statements go to the driver as one JDBC batch; otherwise each runs
        // alone in list order and the first failure throws, leaving the later ones unrun.
        if (batch) {
            jdbcTemplate.batchUpdate(sqlList.toArray(new String[0]));
        } else {
            sqlList.forEach(jdbcTemplate::execute);
        }
    }

    @Override
    public void executeSqlDirectPrepared(ExecuteSqlEntity executeSqlEntity) {
        // Each parameter binds getValue() when non-null, else getObjValue(), in list order; with
        // null params nothing is bound, so the SQL must then contain no placeholders.
        Object[] args = executeSqlEntity.getParams() == null ? new Object[0]
                : executeSqlEntity.getParams().stream().map(p -> p.getValue() != null ? p.getValue() : p.getObjValue()).toArray();
        jdbcTemplate.update(executeSqlEntity.getSql(), args);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeCustomDmlSql(CustomDmlSqlContext customDmlSqlContext) {
        // The context's statements run one at a time in list order, never batched.
        executeSqlDirect(customDmlSqlContext.getSqlList(), customDmlSqlContext.getExecuteSqlServiceName(), null, false);
    }

    @Override
    public void executeInsertSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, Map<String, Object> record) {
        // Wrapped in a one-element list, so a record with no writable column is skipped and
        // rollback info is still stored.
        executeInsertSql(installerContext, exportConfig, fields, java.util.Collections.singletonList(record));
    }

    @Override
    public void executeDeleteSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, Map<String, Object> record) {
        executeDeleteSql(installerContext, exportConfig, fields, java.util.Collections.singletonList(record));
    }

    @Override
    public void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                 List<Map<String, String>> fields, Map<String, Object> record, Map<String, Object> originRecord) {
        // A null originRecord stays null, which the list method turns into an empty origin list.
        executeUpdateSql(installerContext, exportConfig, fields, java.util.Collections.singletonList(record),
                originRecord == null ? null : java.util.Collections.singletonList(originRecord));
    }

    /**
     * The statements of the schema change, run in order: CREATE_TABLE creates the table from its columns (when it
     * has any) and then its indexes; ADD_COLUMN / ADD_INDEX add the columns / indexes not there yet; DROP_* drop
     * them; MODIFY_TABLE_NAME renames the table to modifyTableName; MODIFY_COLUMN_NAME / _TYPE change each column
     * to its modifyColumnContext (new name, type).
     */
    @Override
    public void executeCustomDdlSql(CustomDdlSqlContext context) {
        // A missing context, type or table context makes the call a no-op instead of throwing.
        if (context == null || context.getCustomSqlType() == null || context.getDdlTableContext() == null) {
            return;
        }
        DdlTableContext table = context.getDdlTableContext();
        String tableName = ident(table.getTableName());
        // Null column or index lists are treated as empty, so e.g. ADD_COLUMN with no columns
        // builds no statement.
        List<DdlColumnContext> columns = table.getColumnContexts() == null ? new ArrayList<>() : table.getColumnContexts();
        List<DdlIndexContext> indexes = table.getIndexContexts() == null ? new ArrayList<>() : table.getIndexContexts();
        List<String> sqls = new ArrayList<>();
        switch (context.getCustomSqlType()) {
            case CREATE_TABLE:
                // With no columns no CREATE TABLE is built, yet the indexes are still built
                // against the table as it already exists.
                if (!columns.isEmpty()) {
                    sqls.add("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns.stream().map(InstallerExecuteSqlServiceImpl::columnDefinition)
                            .collect(Collectors.joining(", ")) + ")");
                }
                indexes.forEach(index -> sqls.add(createIndex(tableName, index)));
                break;
            case ADD_COLUMN:
                // IF NOT EXISTS here and the IF [NOT] EXISTS forms below let a rerun of the same
                // change skip what is already in place.
                columns.forEach(column -> sqls.add("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS " + columnDefinition(column)));
                break;
            case ADD_INDEX:
                indexes.forEach(index -> sqls.add(createIndex(tableName, index)));
                break;
            case DROP_TABLE:
                sqls.add("DROP TABLE IF EXISTS " + tableName);
                break;
            case DROP_COLUMN:
                columns.forEach(column -> sqls.add("ALTER TABLE " + tableName + " DROP COLUMN IF EXISTS " + ident(column.getColumnName())));
                break;
            case DROP_INDEX:
                indexes.forEach(index -> sqls.add("DROP INDEX IF EXISTS " + ident(Util.null2String(index.getIndexName())) + " ON " + tableName));
                break;
            case MODIFY_TABLE_NAME:
                // ident throws for a null or malformed modifyTableName, before any statement runs.
                sqls.add("RENAME TABLE " + tableName + " TO " + ident(table.getModifyTableName()));
                break;
            case MODIFY_COLUMN_NAME:
            case MODIFY_COLUMN_TYPE:
                for (DdlColumnContext column : columns) {
                    // Without a modifyColumnContext the column is its own target, so a typed
                    // column is redefined under its own name.
                    DdlColumnContext target = column.getModifyColumnContext() == null ? column : column.getModifyColumnContext();
                    // With no target type only the name changes; with a type CHANGE COLUMN
                    // rewrites name and full definition, e.g. column "title" with target {name
                    // "subject", type VARCHAR, length "100"} gives CHANGE COLUMN title subject
                    // VARCHAR(100).
                    if (target.getColumnType() == null) {
                        sqls.add("ALTER TABLE " + tableName + " RENAME COLUMN " + ident(column.getColumnName()) + " TO " + ident(target.getColumnName()));
                    } else {
                        sqls.add("ALTER TABLE " + tableName + " CHANGE COLUMN " + ident(column.getColumnName()) + " " + columnDefinition(target));
                    }
                }
                break;
            default:
                // Any other type throws before anything runs, because statements execute only
                // after the switch.
                throw new IllegalArgumentException("not a schema change: " + context.getCustomSqlType());
        }
        // The built statements run one by one in order, e.g. CREATE TABLE before its indexes; an
        // ident failure above aborts before the first one.
        executeSqlDirect(sqls, context.getExecuteSqlServiceName(), null, false);
    }

    /**
     * Flattens the index's column entries, splitting on commas and dropping blank parts, e.g.
     * ["is_flow,creator", " ", "id"] gives [is_flow, creator, id], each trimmed by ident.
     */
    private static String createIndex(String tableName, DdlIndexContext index) {
        List<String> columns = new ArrayList<>();
        if (index.getColumns() != null) {
            // a list element may hold several columns: "is_flow,creator"
            index.getColumns().forEach(c -> {
                for (String part : Util.null2String(c).split(",")) {
                    if (!part.trim().isEmpty()) {
                        columns.add(ident(part));
                    }
                }
            });
        }
        // An index with no usable column throws instead of emitting an empty column list.
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("index without columns: " + index.getIndexName());
        }
        // UNIQUE only when getUnique() is exactly TRUE; null counts as not unique.
        return "CREATE " + (Boolean.TRUE.equals(index.getUnique()) ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
                + ident(Util.null2String(index.getIndexName())) + " ON " + tableName + " (" + String.join(", ", columns) + ")";
    }

    private static String columnDefinition(DdlColumnContext column) {
        // A null type defaults to VARCHAR; MEDIUM_TEXT and LONG_TEXT become MEDIUMTEXT and
        // LONGTEXT, and every other type uses its enum name as the SQL type.
        CommonColumnTypeEnum type = column.getColumnType() == null ? CommonColumnTypeEnum.VARCHAR : column.getColumnType();
        String sqlType;
        switch (type) {
            case MEDIUM_TEXT:
                sqlType = "MEDIUMTEXT";
                break;
            case LONG_TEXT:
                sqlType = "LONGTEXT";
                break;
            default:
                sqlType = type.name();
        }
        String length = Util.null2String(column.getColumnLength()).trim();
        // A length is added only for types that allow a suffix and only in the form digits or
        // digits,digits, e.g. "10, 2" gives "(10, 2)"; for VARCHAR a missing or malformed length
        // becomes 255, while other types then get no length.
        if (type.isAllowSuffix()) {
            if (length.matches("\\d+(\\s*,\\s*\\d+)?")) {
                sqlType += "(" + length + ")";
            } else if (type == CommonColumnTypeEnum.VARCHAR) {
                sqlType += "(255)";
            }
        }
        StringBuilder sb = new StringBuilder(ident(column.getColumnName())).append(' ').append(sqlType);
        // NOT NULL only when getNotNull() is exactly TRUE.
        if (Boolean.TRUE.equals(column.getNotNull())) {
            sb.append(" NOT NULL");
        }
        // The default is always written as a quoted string with single quotes doubled, e.g. it's
        // gives DEFAULT 'it''s', and a numeric default 0 becomes '0'.
        if (column.getDefaultValue() != null) {
            sb.append(" DEFAULT '").append(column.getDefaultValue().replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
