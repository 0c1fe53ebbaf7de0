/*
 * Hook context for the foreign-key step: beside the base task fields it carries the row data,
 * export configs, id maps, a dynamic table map and a file id map.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the foreign-key hook: all data, configs and id maps after the rows were written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbForeignKeyInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    /**
     * Used for empty construction, such as Jackson reading JSON; the flag is set here as well.
     */
    public EbForeignKeyInstallerServiceContext() {
        setSubClassFlag("foreign_key_handle");
    }

    /**
     * The Lombok accessors for dataMap and exportConfigs override the base class's, so reads and
     * writes reach these fields even through a base-typed reference.
     */
    private Map<String, List<Map<String, Object>>> dataMap;

    private List<ExportConfig> exportConfigs;

    private Map allServerIdMap;

    private Map<String, Map<Object, Object>> idMap;

    private Map dynamicTableMap;

    public EbForeignKeyInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map allServerIdMap, Map<String, Map<Object, Object>> idMap, Map dynamicTableMap) {
        super(installerContext);
        setSubClassFlag("foreign_key_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.allServerIdMap = allServerIdMap;
        this.idMap = idMap;
        this.dynamicTableMap = dynamicTableMap;
    }

    /**
     * Set by neither constructor; it is filled through its setter.
     */
    private Map fileIdMap;
}
