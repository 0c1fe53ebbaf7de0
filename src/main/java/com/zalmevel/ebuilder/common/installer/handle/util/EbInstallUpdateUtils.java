/*
 * Collects two id mapping views for an update import into maps the caller supplies, keyed by
 * table. The package side comes from the installer common service for the task status. The current
 * side comes from the installer RPC bean, queried with keys taken from the import context. The
 * class holds no state and cannot be instantiated.
 */
package com.zalmevel.ebuilder.common.installer.handle.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the update import.
 */
public class EbInstallUpdateUtils {

    private EbInstallUpdateUtils() {
    }

    /**
     * Fills the id mapping records of the package (from the task's cache) and those of the current environment (as
     * the installer records them) into the given maps, by table.
     */
    public static void parseCacheIdMappingInfo(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus,
                                               InstallerCommonService installerCommonService,
                                               Map<String, List<IdMappingRecordDTO>> packageIdMapping,
                                               Map<String, List<IdMappingRecordDTO>> currIdMapping) {
        // Either target map may be null, and a null target skips that half. A null package result
        // adds nothing, and putAll overwrites any tables already in the target.
        Map<String, List<IdMappingRecordDTO>> pkg = installerCommonService.getPackageIdMapping(installerStatus);
        if (pkg != null && packageIdMapping != null) {
            packageIdMapping.putAll(pkg);
        }
        if (currIdMapping == null) {
            return;
        }
        // The query is scoped by tenant, import type, service, the context's new export id and the
        // task id.
        Map<String, Object> query = new HashMap<>();
        query.put("tenantKey", installerContext.getTenantKey());
        query.put("ieType", installerContext.getIetype());
        query.put("serviceName", installerContext.getServiceName());
        query.put("exportId", installerContext.getNewExportId());
        query.put("taskId", installerContext.getTaskId());
        // The RPC bean is looked up on every call rather than injected. A null result or null data
        // leaves currIdMapping as it was.
        WeaResult<Map<String, List<IdMappingRecordDTO>>> result =
                EbuilderSpringUtils.getBean(InstallerRpcService.class).getIdMappingMap(query);
        if (result != null && result.getData() != null) {
            currIdMapping.putAll(result.getData());
        }
    }
}
