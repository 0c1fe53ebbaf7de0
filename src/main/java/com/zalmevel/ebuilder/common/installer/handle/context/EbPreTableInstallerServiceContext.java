/*
 * Holds what preTableHandle receives before one table is written. Depending on the constructor, it
 * gets either the whole record list with the id maps, or the rows split into insert, update and
 * delete lists; the flag is "pre_table_service_handle" either way. getRecords and setRecords read
 * and write the same recordList field as the Lombok accessors.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook before a table is written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPreTableInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPreTableInstallerServiceContext() {
        setSubClassFlag("pre_table_service_handle");
    }

    /**
     * Set only through its setter; while it is null, getTableName falls back to the export config.
     */
    private String tableName;

    private ExportConfig exportConfig;

    private List<Map<String, Object>> insertRecord;

    private List<Map<String, Object>> updateRecord;

    private List<Map<String, Object>> deleteRecord;

    private List<Map<String, Object>> recordList;

    private Map<String, Map<Object, Object>> idMap;

    public EbPreTableInstallerServiceContext(EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList, ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap) {
        super(installerContext);
        setSubClassFlag("pre_table_service_handle");
        this.recordList = recordList;
        this.exportConfig = exportConfig;
        this.idMap = idMap;
    }

    /**
     * This form leaves recordList and idMap null, so getRecords returns null until setRecords is
     * called.
     */
    public EbPreTableInstallerServiceContext(EbuilderInstallerContext installerContext, List<Map<String, Object>> insertRecord, List<Map<String, Object>> updateRecord, List<Map<String, Object>> deleteRecord, ExportConfig exportConfig) {
        super(installerContext);
        setSubClassFlag("pre_table_service_handle");
        this.insertRecord = insertRecord;
        this.updateRecord = updateRecord;
        this.deleteRecord = deleteRecord;
        this.exportConfig = exportConfig;
    }
    private List<ExportConfig> exportConfigs;

    /** The table: as set, else the table of the export config. */
    public String getTableName() {
        // An explicit tableName wins; otherwise the export config's table name is used, or null
        // when both are null. Example: with tableName null and a config naming table t, this
        // returns t; with tableName "x", it returns "x" whatever the config holds.
        return tableName != null || exportConfig == null ? tableName : exportConfig.getTableName();
    }

    /** The rows of the table, as an interceptor left them. */
    public List<Map<String, Object>> getRecords() {
        return recordList;
    }

    /** Replaces the rows of the table. */
    public void setRecords(List<Map<String, Object>> records) {
        this.recordList = records;
    }
}
