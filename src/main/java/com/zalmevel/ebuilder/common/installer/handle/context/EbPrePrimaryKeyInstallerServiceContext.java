/*
 * Holds what prePrimaryKeyHandle receives. The constructor sets the package rows under string keys
 * and the export configs, with the flag "pre_primary_key_handle". strMappingMap, commonTableList,
 * commonTableExportId, cusOnlyCheckKey, cusOnlyCheckMessage and dynamicTableMap are set only
 * through setters.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook before new primary keys are given.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPrePrimaryKeyInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPrePrimaryKeyInstallerServiceContext() {
        setSubClassFlag("pre_primary_key_handle");
    }

    private Map<String, List<Map<String, Object>>> dataMap;

    private List<ExportConfig> exportConfigs;

    private Map<String, String> strMappingMap;

    /**
     * Typed Object, as are commonTableExportId and cusOnlyCheckMessage, so a reader must cast to
     * whatever type was stored.
     */
    private Object commonTableList;

    private Object commonTableExportId;

    private String cusOnlyCheckKey;

    private Object cusOnlyCheckMessage;

    private Map<Object, Object> dynamicTableMap;

    public EbPrePrimaryKeyInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs) {
        super(installerContext);
        setSubClassFlag("pre_primary_key_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
    }
}
