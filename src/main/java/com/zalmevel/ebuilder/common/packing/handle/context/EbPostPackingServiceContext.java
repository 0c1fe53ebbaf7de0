/*
 * Built from the full export data map, the packing context, image ids and server auth entries. It
 * copies the shared task fields into the base context and sets exConfig and appId from the packing
 * context. The custom link, dynamic-table, not-handled, server id, insert, update and delete
 * fields start null for the hook to fill.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Context of the post-packing hook: all exported data, image ids, permission data and the links it adds.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class EbPostPackingServiceContext extends EbPackingBaseContext implements Serializable {

    /**
     * Fixed tag "post_service_handle" that tells this context kind apart from the other hook
     * contexts; as a Lombok field it still has a setter.
     */
    private String subClassFlag = "post_service_handle";

    private Map<String, Object> exConfig;

    private Map<String, List<Map<String, Object>>> dataMap;

    private List<String> imgIds;

    private List<ToResolveDataDto> serverAuths;

    private List<IeLinkIdDTO> customLinkIds;

    private Map<String, Object> dynamicTableMap;

    private Object notHandleRecord;

    private Map<String, Map<String, Map<Object, Object>>> allServerIdMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    /** App being exported: the export id of an app export (null when the export id is no number). */
    private Long appId;

    public EbPostPackingServiceContext(Map<String, List<Map<String, Object>>> dataMap, EbuilderPackingContext packingContext, List<String> imgIds, List<ToResolveDataDto> serverAuths) {
        // With a null packing context, the base fields, exConfig and appId all stay unset.
        if (Objects.nonNull(packingContext)) {
            setTaskId(packingContext.getPackingTaskId());
            setIetype(packingContext.getIetype());
            setExportId(packingContext.getExportId());
            // StringUtils.isNumeric is false for null, empty, signed or decimal text. So "123"
            // sets appId to 123, while "-5" or "app1" leave it null. A digit string beyond the
            // Long range would make Long.valueOf throw NumberFormatException.
            if (StringUtils.isNumeric(packingContext.getExportId())) {
                this.appId = Long.valueOf(packingContext.getExportId());
            }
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
        // Assigned even when packingContext is null, so the data, image ids and auths are kept in
        // every case.
        this.dataMap = dataMap;
        this.imgIds = imgIds;
        this.serverAuths = serverAuths;
    }
}
