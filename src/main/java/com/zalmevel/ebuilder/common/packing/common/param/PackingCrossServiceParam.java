/*
 * Request passed from one service to another during packing. It names both services, the task,
 * export, tenant, employee, all modules and the ie type. The constructor leaves requestRandomId
 * null, so it is set separately.
 */
package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.*;

@Data
@NoArgsConstructor
public class PackingCrossServiceParam {
    private Long requestRandomId;

    private String sourceServiceName;

    private String targetServiceName;

    private String taskId;

    private String exportId;

    private List<String> allModule;

    private String ieType;

    private String employeeId;

    private String tenantKey;

    /**
     * Parameter order differs from field order: exportId comes before the service names, and
     * allModule before ieType. Because most parameters are Strings, swapping two of them still
     * compiles.
     */
    public PackingCrossServiceParam(String taskId, String exportId, String sourceServiceName, String targetServiceName,
                                    String tenantKey, String employeeId, List<String> allModule, String ieType) {
        this.taskId = taskId;
        this.exportId = exportId;
        this.sourceServiceName = sourceServiceName;
        this.targetServiceName = targetServiceName;
        this.tenantKey = tenantKey;
        this.employeeId = employeeId;
        this.allModule = allModule;
        this.ieType = ieType;
    }
}
