package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class SystemInstallerContext {
    private Integer concurrent;

    private Object configList;

    private Long employeeId;

    private String tenantKey;

    private Long groupServiceName;

    private String publishkitGroupKey;

    private Long taskId;

    private String fileId;
}
