package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

/**
 * Records the SQL that an import executed on a table (for looking into and undoing a task).
 */
public interface InstallerExecuteSqlRecordService {

    /**
     * Each call adds one row, and tableName, sql and sqlType are stored exactly as given.
     */
    void invokeExecuteSqlData(EbuilderInstallerContext installerContext, String tableName, String sql, String sqlType);
}
