/*
 * Lombok @Data bundle of task id, old and new export ids, service, tenant, employee and async file
 * id.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class SystemEiMultiModulePostHandleContext {
    private String taskId;

    private String oldExportId;

    private String newExportId;

    private String serviceName;

    private String tenantKey;

    private String employeeId;

    private Long asyncFileId;
}
