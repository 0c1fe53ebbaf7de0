/*
 * Lombok @Data holder of what a roll-back of one import needs: task identity, tenant, employee,
 * export and service, the export configs to undo, the batch size and the related installer
 * context.
 */
package com.zalmevel.ebuilder.common.installer.common.rollback;

import com.zalmevel.common.ei.config.ExportConfig;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.*;

@Data
@NoArgsConstructor
public class InstallerRollBackContext {
    private Long rollbackInfoId;

    private Long employeeId;

    private String tenantKey;

    private Long taskId;

    private String newExportId;

    private String serviceName;

    private String publishkitGroupKey;

    private Boolean customDml;

    private Integer batchSize;

    private List<ExportConfig> exportConfigList;

    private Long asyncFileId;

    private EbuilderInstallerContext installerContext;

    /** The roll-back of an import task, for the given configs. */
    public InstallerRollBackContext(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigList) {
        this.installerContext = installerContext;
        this.exportConfigList = exportConfigList;
        // The installer context is kept as given and its task, tenant, employee, export, service
        // and group key are copied; with a null context these stay null, and rollbackInfoId,
        // customDml, batchSize and asyncFileId are never set here.
        if (installerContext != null) {
            this.employeeId = installerContext.getEmployeeId();
            this.tenantKey = installerContext.getTenantKey();
            this.taskId = installerContext.getTaskId();
            this.newExportId = installerContext.getNewExportId();
            this.serviceName = installerContext.getServiceName();
            this.publishkitGroupKey = installerContext.getPublishkitGroupKey();
        }
    }
}
