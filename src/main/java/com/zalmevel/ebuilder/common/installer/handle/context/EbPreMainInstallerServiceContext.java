/*
 * Holds what preMainHandle receives before rows are written: the package rows under string keys,
 * the export configs, id maps and file ids. The longer constructor also takes the rows already
 * split into insert, update and delete maps. Both constructors set the flag
 * "pre_main_service_handle", packingDatabaseId, allServerIdMap and dynamicTableMap; the shorter
 * one leaves the three split maps null.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook before the rows are written: the data split into inserts, updates and deletes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPreMainInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPreMainInstallerServiceContext() {
        setSubClassFlag("pre_main_service_handle");
    }

    private Map<String, Map<Object, Object>> idMap;

    private Map<String, List<Map<String, Object>>> dataMap;

    /**
     * Raw Map, like allServerIdMap, so its entries are not type-checked and a reader must cast
     * them.
     */
    private Map fileIdMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private List<ExportConfig> exportConfigs;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<Object, Object> dynamicTableMap;

    private String packingDatabaseId;

    /**
     * Raw here, while the post-import context types its allServerIdMap as three nested map levels.
     * Passing one to the other is an unchecked conversion.
     */
    private Map allServerIdMap;

    /**
     * The raw Map parameters fileIdMap, allServerIdMap and dynamicTableMap are accepted without a
     * type check. dynamicTableMap is then stored in a Map<Object, Object> field.
     */
    public EbPreMainInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map fileIdMap, String packingDatabaseId, Map allServerIdMap, Map dynamicTableMap) {
        super(installerContext);
        setSubClassFlag("pre_main_service_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.idMap = idMap;
        this.fileIdMap = fileIdMap;
        this.packingDatabaseId = packingDatabaseId;
        this.allServerIdMap = allServerIdMap;
        this.dynamicTableMap = dynamicTableMap;
    }

    /**
     * Same as the shorter constructor plus insertMap, updateMap and deleteMap, which come right
     * after fileIdMap in the parameter order.
     */
    public EbPreMainInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map fileIdMap, Map<String, List<Map<String, Object>>> insertMap, Map<String, List<Map<String, Object>>> updateMap, Map<String, List<Map<String, Object>>> deleteMap, String packingDatabaseId, Map allServerIdMap, Map dynamicTableMap) {
        super(installerContext);
        setSubClassFlag("pre_main_service_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.idMap = idMap;
        this.fileIdMap = fileIdMap;
        this.insertMap = insertMap;
        this.updateMap = updateMap;
        this.deleteMap = deleteMap;
        this.packingDatabaseId = packingDatabaseId;
        this.allServerIdMap = allServerIdMap;
        this.dynamicTableMap = dynamicTableMap;
    }
}
