package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class SystemInstallerContext {
    private Object concurrent;

    private Object configList;

    private Object employeeId;

    private Object tenantKey;

    private Object groupServiceName;

    private Object publishkitGroupKey;

    private Object taskId;

    private Object fileId;
}
