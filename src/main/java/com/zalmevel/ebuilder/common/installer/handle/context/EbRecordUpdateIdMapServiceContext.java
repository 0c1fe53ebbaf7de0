/*
 * Holds what preRecordUpdateIdMapHandle receives: the rows split into insert, update and delete
 * maps, the export configs, and two maps of id-mapping records. The constructor sets all of these
 * except strMappingMap, which is set only through its setter. The flag is
 * "record_update_id_map_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook that records the id mapping of an update import.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbRecordUpdateIdMapServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbRecordUpdateIdMapServiceContext() {
        setSubClassFlag("record_update_id_map_handle");
    }

    private Map<String, String> strMappingMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private List<ExportConfig> exportConfigs;

    /**
     * Each string key holds a list of IdMappingRecordDTO. It has the same type as currIdMapping
     * and as the matching fields of the pre-import context, so one map can be passed on without
     * conversion.
     */
    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    public EbRecordUpdateIdMapServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> insertMap, Map<String, List<Map<String, Object>>> updateMap, Map<String, List<Map<String, Object>>> deleteMap, List<ExportConfig> exportConfigs, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, List<IdMappingRecordDTO>> currIdMapping) {
        super(installerContext);
        setSubClassFlag("record_update_id_map_handle");
        this.insertMap = insertMap;
        this.updateMap = updateMap;
        this.deleteMap = deleteMap;
        this.exportConfigs = exportConfigs;
        this.packageIdMapping = packageIdMapping;
        this.currIdMapping = currIdMapping;
    }
}
