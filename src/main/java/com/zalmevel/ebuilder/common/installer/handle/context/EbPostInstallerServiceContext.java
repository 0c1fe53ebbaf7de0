/*
 * Holds what postHandle and thirdPartyAppInit of EbInstallerHandleService receive: the imported
 * rows grouped under string keys, the id maps, the export configs and a dynamic-table map. Each
 * constructor sets the flag "post_service_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the post-import hook: all imported data, id maps and configs.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPostInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPostInstallerServiceContext() {
        setSubClassFlag("post_service_handle");
    }

    private Map<String, List<Map<String, Object>>> dataMap;

    private Map<String, Map<Object, Object>> idMap;

    private List<ExportConfig> exportConfigs;

    /**
     * Raw Map, so the compiler checks neither its keys nor its values; a reader must cast what it
     * takes out.
     */
    private Map dynamicTableMap;

    public EbPostInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, List<ExportConfig> exportConfigs, Map dynamicTableMap) {
        super(installerContext);
        setSubClassFlag("post_service_handle");
        this.dataMap = dataMap;
        this.idMap = idMap;
        this.exportConfigs = exportConfigs;
        this.dynamicTableMap = dynamicTableMap;
    }

    /**
     * Declared after the constructors and set by neither of them, so it stays null unless
     * setAllServerIdMap is called. It has three levels: string key, string key, then
     * object-to-object pairs.
     */
    private Map<String, Map<String, Map<Object, Object>>> allServerIdMap;
}
