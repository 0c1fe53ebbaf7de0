/*
 * Holds what the preHandle hook receives: the package rows under string keys, the export configs,
 * id maps, id-mapping records and several lookup maps. Three constructors fill different subsets.
 * One adds idDbMap and packingDatabaseId, one adds packageIdMapping, currIdMapping and
 * packingDatabaseId, and the shortest sets only dataMap, exportConfigs and idMap. All three set
 * the flag "pre_service_handle". moduleEcodeMap, ecodeAppBindDtos, strMappingMap, dynamicTableMap
 * and customDataReplace are set only through setters.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import com.zalmevel.ebuilder.common.installer.dto.EcodeAppBindDto;
import java.util.*;

/**
 * Context of the pre-import hook: the package data, configs and id maps.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbPreInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbPreInstallerServiceContext() {
        setSubClassFlag("pre_service_handle");
    }

    private Map moduleEcodeMap;

    private List<EcodeAppBindDto> ecodeAppBindDtos;

    private List<ExportConfig> exportConfigs;

    private Map<String, List<Map<String, Object>>> dataMap;

    private Map<String, Map<Object, Object>> idMap;

    private Map<String, String> strMappingMap;

    private Map<String, String> dynamicTableMap;

    /**
     * Three levels: string key, string key, then object-to-object pairs.
     */
    private Map<String,Map<String,Map<Object,Object>>> customDataReplace;

    private Map<String, Map<Object, Object>> idDbMap;

    private String packingDatabaseId;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    /**
     * Takes idDbMap first, ahead of the installer context, unlike the other two constructors.
     * packageIdMapping and currIdMapping stay null.
     */
    public EbPreInstallerServiceContext(Map<String, Map<Object, Object>> idDbMap, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, String packingDatabaseId) {
        super(installerContext);
        setSubClassFlag("pre_service_handle");
        this.idDbMap = idDbMap;
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.idMap = idMap;
        this.packingDatabaseId = packingDatabaseId;
    }

    /**
     * Leaves idDbMap, packingDatabaseId and both mapping-record maps null, so a hook must check
     * them before use.
     */
    public EbPreInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap) {
        super(installerContext);
        setSubClassFlag("pre_service_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.idMap = idMap;
    }

    /**
     * No constructor sets both idDbMap and the mapping records; with this one, idDbMap stays null
     * unless it is set afterwards.
     */
    public EbPreInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, List<IdMappingRecordDTO>> currIdMapping, String packingDatabaseId) {
        super(installerContext);
        setSubClassFlag("pre_service_handle");
        this.dataMap = dataMap;
        this.exportConfigs = exportConfigs;
        this.idMap = idMap;
        this.packageIdMapping = packageIdMapping;
        this.currIdMapping = currIdMapping;
        this.packingDatabaseId = packingDatabaseId;
    }
}
