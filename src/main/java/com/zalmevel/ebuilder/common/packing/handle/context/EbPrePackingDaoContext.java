/*
 * Built from an EbuilderPackingContext before data access. It copies task id, ietype, export
 * id(s), service, employee, username, tenant, eteamsId, transferMap and customParam into the base
 * context, and stores the export type as the segment type. The constructor does not set tableName,
 * and subClassFlag holds "pre_dao_handle".
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Context of the hook before the data access of packing.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class EbPrePackingDaoContext extends EbPackingBaseContext implements Serializable {

    private String subClassFlag = "pre_dao_handle";

    private Map<String, Object> exConfig;

    private String tableName;

    public EbPrePackingDaoContext(EbuilderPackingContext packingContext) {
        // A null packing context leaves every inherited field and exConfig unset.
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
            // exConfig is filled only when config has some non-whitespace text; the conversion is
            // done by the base class.
            if (StringUtils.isNotBlank(packingContext.getConfig())) {
                this.exConfig = convertExConfig(packingContext.getConfig());
            }
        }
    }
}
