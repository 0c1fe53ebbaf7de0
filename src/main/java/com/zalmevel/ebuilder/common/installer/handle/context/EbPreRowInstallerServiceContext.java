/*
 * Holds what preRowHandle receives before one row is written: the row, its export config and the
 * id maps. Both constructors set the flag "pre_row_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook before a row is written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPreRowInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPreRowInstallerServiceContext() {
        setSubClassFlag("pre_row_handle");
    }

    private Map<String, Object> record;

    private ExportConfig exportConfig;

    private Map<String, Map<Object, Object>> idMap;

    public EbPreRowInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, Object> record, ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap) {
        super(installerContext);
        setSubClassFlag("pre_row_handle");
        this.record = record;
        this.exportConfig = exportConfig;
        this.idMap = idMap;
    }

    /** Table of the row (from its export config). */
    public String getTableName() {
        // There is no tableName field; the value is read from exportConfig on every call, so
        // replacing the config changes it. When exportConfig is null, as after the no-argument
        // constructor, this returns null instead of throwing.
        return exportConfig == null ? null : exportConfig.getTableName();
    }
}
