/*
 * Identifies the employee, tenant and task of an app-transfer callback.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class TransAppCallBackContext {
    private Long employeeId;

    private String tenantKey;

    private Long taskId;
}
