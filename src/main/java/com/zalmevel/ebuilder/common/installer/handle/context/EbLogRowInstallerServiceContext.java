/*
 * Holds what the logRowHandle hook of EbInstallerHandleService receives: an export config and a
 * logger context, with the installer context passed to the base class. Both constructors set the
 * same flag, "log_row_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook that logs a written row.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbLogRowInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    /**
     * Leaves both fields null until the generated setters fill them.
     */
    public EbLogRowInstallerServiceContext() {
        setSubClassFlag("log_row_handle");
    }

    private ExportConfig exportConfig;

    private LoggerContext loggerContext;

    public EbLogRowInstallerServiceContext(EbuilderInstallerContext installerContext, ExportConfig exportConfig, LoggerContext loggerContext) {
        super(installerContext);
        setSubClassFlag("log_row_handle");
        this.exportConfig = exportConfig;
        this.loggerContext = loggerContext;
    }
}
