/*
 * Stand-in for the platform export-import (ei) library: ExportConfigDetail, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * The detail settings of an export config (its configDetail JSON).
 */
@Data
public class ExportConfigDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private RollbackConfig rollbackConfig;
    private BackupConfig backupConfig;
    private CompareConfig compareConfig;
    private UpdateCompareConfig updateCompareConfig;
    private TriggerConfig triggerConfig;
    private List<CustomMappingConfig> customMappingConfigList;
    private List<EiSubModuleConfig> subModuleConfigList;
    private CusIdmConfig cusIdmConfig;
    private NotPriGenColumnConfig notPriGenColumnConfig = new NotPriGenColumnConfig();
    private PkChangeConfig pkChangeConfig;
    private String firstOriginIgnore;
    private String publishGroupType;
    private String replaceWhereCondition;
    private Integer tbQueryMaxNum;

    /** Columns (comma separated) that identify a row instead of its id. */
    @Data
    public static class CusIdmConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        private String idmField;
    }

    /** Columns that keep their value (get no new id) on update. */
    @Data
    public static class NotPriGenColumnConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<String> updateNoNewId;
    }

    /** The column that changes when the primary key changes. */
    @Data
    public static class PkChangeConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        private String changeField;
    }
}
