/*
 * Holds what postTableHandle receives after one table is written. Two constructors fill different
 * fields: one takes the whole record list, the other the rows split into insert, update and delete
 * lists, and the fields of the other form stay null. Both set the flag
 * "post_table_service_handle". tableName, responseMap, records and exportConfigs are set by
 * neither constructor, only by their setters.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook after a table was written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPostTableInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPostTableInstallerServiceContext() {
        setSubClassFlag("post_table_service_handle");
    }

    /**
     * Typed Object, unlike the String tableName of the pre-table context, so a reader must cast or
     * convert it.
     */
    private Object tableName;

    private Map responseMap;

    private ExportConfig exportConfig;

    private List<Map<String, Object>> insertRecord;

    private List<Map<String, Object>> updateRecord;

    private List<Map<String, Object>> deleteRecord;

    /**
     * Separate from recordList; nothing here copies one into the other.
     */
    private List<Map<String, Object>> records;

    private List<Map<String, Object>> recordList;

    public EbPostTableInstallerServiceContext(EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList, ExportConfig exportConfig) {
        super(installerContext);
        setSubClassFlag("post_table_service_handle");
        this.recordList = recordList;
        this.exportConfig = exportConfig;
    }

    public EbPostTableInstallerServiceContext(EbuilderInstallerContext installerContext, List<Map<String, Object>> insertRecord, List<Map<String, Object>> updateRecord, List<Map<String, Object>> deleteRecord, ExportConfig exportConfig) {
        super(installerContext);
        setSubClassFlag("post_table_service_handle");
        this.insertRecord = insertRecord;
        this.updateRecord = updateRecord;
        this.deleteRecord = deleteRecord;
        this.exportConfig = exportConfig;
    }
    private List<ExportConfig> exportConfigs;
}
