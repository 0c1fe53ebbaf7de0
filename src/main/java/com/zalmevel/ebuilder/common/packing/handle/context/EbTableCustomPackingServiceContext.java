/*
 * Builds the context a custom table-query hook receives: task, user and tenant fields copied from
 * the packing context, the parsed export config, the table being handled and the list of export
 * configs. The hook fills dataMap with the rows it queried. Null arguments leave their fields
 * unset rather than failing.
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
 * Context of the hook that may query a table itself: it sets the data map.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class EbTableCustomPackingServiceContext extends EbPackingBaseContext implements Serializable {

    private String subClassFlag = "table_custom_service_handle";

    private Map<String, Object> exConfig;

    private String tableName;

    /**
     * Export configs of the whole task, kept as the same list object the caller passed, not
     * copied.
     */
    private List<ExportConfig> exportConfigList;

    /**
     * One map per row; stays null until a hook sets it, since the constructor never touches it.
     */
    private List<Map<String, Object>> dataMap;

    public EbTableCustomPackingServiceContext(EbuilderPackingContext packingContext, ExportConfig exportConfig, List<ExportConfig> exportConfigList) {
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
        // Only the table name is taken from the export config; a null config leaves tableName
        // null.
        if (Objects.nonNull(exportConfig)) {
            this.tableName = exportConfig.getTableName();
        }
        this.exportConfigList = exportConfigList;
    }
}
