package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.CustomDdlSqlContext;
import com.zalmevel.ebuilder.common.installer.common.sql.dml.CustomDmlSqlContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import org.apache.commons.collections4.map.CaseInsensitiveMap;

import java.util.List;
import java.util.Map;

/**
 * Runs the SQL of an import against the tables of the services. The serviceName / groupKey arguments name the
 * service (and publish group) whose database holds the table; in this program all services share one database.
 */
public interface InstallerExecuteSqlService {

    /** The columns of the config's table: maps with "columnname" and "datatype". */
    List<Map<String, String>> executeQueryFieldsSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig);

    /** The columns of a table (maps with "columnname" and "datatype"). */
    List<Map<String, String>> executeQueryFieldsByDataSet(String dataSetId, String tableName, String serviceName, String groupKey);

    /**
     * whereContext is appended after WHERE as raw SQL text. When it is empty, the whole table is
     * returned.
     */
    List<Map<String, Object>> executeQueryDataSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig, String whereContext);

    /** The primary-key columns (one or several, comma separated in the config) of the rows meeting the where part. */
    List<Map<String, Object>> executeQueryDataIdListSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig, String whereContext);

    /**
     * A record key that matches no listed column is not written. With null or empty fields, every
     * key is written, and each key must be a plain identifier.
     */
    void executeInsertSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, List<Map<String, Object>> records);

    /**
     * originRecords are the rows as they were before the update, for rollback. A record without a
     * primary-key value is skipped; the primary key and updateExcludeColumn are never set.
     */
    void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, List<Map<String, Object>> records,
                          List<Map<String, Object>> originRecords);

    /** Updates one record (by primary key). */
    void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, Map<String, Object> record);

    /** Updates the records (by primary key). */
    void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, List<Map<String, Object>> records);

    /**
     * Deletes by primary key only, and fields is not used. Records without a key value are
     * skipped. No rollback information is stored for deletes.
     */
    void executeDeleteSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, List<Map<String, Object>> records);

    /**
     * sql runs as given against the one database; serviceName and groupKey are not used to pick
     * one. Exactly one row is expected.
     */
    Integer executeCountSql(String sql, String serviceName, String groupKey);

    List<Map<String, Object>> executeQuerySql(String sql, String serviceName, String groupKey);

    List<Map<String, Object>> executeQuerySqlAllDs(String sql, String serviceName, String groupKey);

    /**
     * The rows come back keyed case-insensitively, so "ID" and "id" find the same value; allDs is
     * not used.
     */
    List<CaseInsensitiveMap<String, Object>> executeQuerySqlWithCaseInsensitive(String sql, String serviceName, String groupKey, boolean allDs);

    void executeSqlDirect(String sql, String serviceName, String groupKey);

    /**
     * With batch, all statements go in one JDBC batch; without it, they run one at a time in list
     * order.
     */
    void executeSqlDirect(List<String> sqlList, String serviceName, String groupKey, boolean batch);

    void executeSqlDirectPrepared(ExecuteSqlEntity executeSqlEntity);

    /**
     * Runs the context's SQL list one statement at a time.
     */
    void executeCustomDmlSql(CustomDmlSqlContext customDmlSqlContext);

    /** Runs a schema change described by the context (create table, add column / index, drop, rename ...). */
    void executeCustomDdlSql(CustomDdlSqlContext customDdlSqlContext);

    /** Inserts one record. */
    void executeInsertSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, Map<String, Object> record);

    /** Deletes one record (by primary key). */
    void executeDeleteSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, Map<String, Object> record);

    /** Updates one record (by primary key); originRecord is the row it replaces. */
    void executeUpdateSql(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                          List<Map<String, String>> fields, Map<String, Object> record, Map<String, Object> originRecord);
}
