/*
 * Holds what postRowHandle receives after one row is written: the row as a string-keyed map and
 * its export config, with the installer context passed to the base class. Both constructors set
 * the flag "post_row_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook after a row was written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPostRowInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPostRowInstallerServiceContext() {
        setSubClassFlag("post_row_handle");
    }

    /**
     * Stored by reference, so a hook that edits this map edits the caller's map.
     */
    private Map<String, Object> record;

    private ExportConfig exportConfig;

    public EbPostRowInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, Object> record, ExportConfig exportConfig) {
        super(installerContext);
        setSubClassFlag("post_row_handle");
        this.record = record;
        this.exportConfig = exportConfig;
    }
}
