/*
 * Built before a service is packed, from the packing context, the column cache and the export
 * configs. It copies the shared task fields into the base context and converts a non-blank config
 * into exConfig. cacheColumn and exportConfigs are stored as given, even when the packing context
 * is null. The remaining fields, such as appId, dataMap, idMap and moduleEcodeMap, are not set
 * here and start null.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Context of the pre-packing hook: the export configs and the columns cached for the other services.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class EbPrePackingServiceContext extends EbPackingBaseContext implements Serializable {

    /**
     * Fixed tag "pre_service_handle" that tells this context kind apart from the other hook
     * contexts.
     */
    private String subClassFlag = "pre_service_handle";

    private Map<String, Object> exConfig;

    private Map<String, List<String>> cacheColumn;

    /**
     * This is the com.zalmevel.common.ei.config.ExportConfig type, as in
     * EbPostTablePackingServiceContext, not the packing bean of the same name.
     */
    private List<ExportConfig> exportConfigs;

    /**
     * Unlike in EbPostPackingServiceContext, appId is not derived from the export id here.
     */
    private Long appId;

    private Object commonTableList;

    private Object commonTableExportId;

    private Map<String, List<Map<String, Object>>> dataMap;

    private Map<String, Object> dynamicTableMap;

    private List<Object> ecodeAppBindDtos;

    private Map<String, Map<Object, Object>> idMap;

    /**
     * Typed Map<String, Object> here, but Map<String, Map<String, String>> in
     * EbPostTablePackingServiceContext and EbuilderPackingContext.
     */
    private Map<String, Object> moduleEcodeMap;

    private Map<String, String> strMappingMap;

    public EbPrePackingServiceContext(EbuilderPackingContext packingContext, Map<String, List<String>> cacheColumn, List<ExportConfig> exportConfigs) {
        if (Objects.nonNull(packingContext)) {
            setTaskId(packingContext.getPackingTaskId());
            setIetype(packingContext.getIetype());
            setExportId(packingContext.getExportId());
            setExportIds(packingContext.getExportIds());
            setServiceName(packingContext.getServiceName());
            setEmployeeId(packingContext.getEmployeeId());
            setUserName(packingContext.getUsername());
            setTenantKey(packingContext.getTenantKey());
            setEteamsId(packingContext.getEteamsId());
            setSegmentType(packingContext.getExportType());
            setTransferMap(packingContext.getTransferMap());
            setCustomParam(packingContext.getCustomParam());
            if (StringUtils.isNotBlank(packingContext.getConfig())) {
                this.exConfig = convertExConfig(packingContext.getConfig());
            }
        }
        this.cacheColumn = cacheColumn;
        this.exportConfigs = exportConfigs;
    }
}
