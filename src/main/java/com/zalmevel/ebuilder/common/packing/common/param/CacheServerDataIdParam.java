package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

@Data
public class CacheServerDataIdParam {
    private Object method;

    private Object employeeId;

    private Object exportId;

    private Object exportIdList;

    private Object taskId;

    private Object serviceName;

    private Object ietype;

    private Object username;

    private Object eteamsId;

    private Object ietypeModuleDetailMap;

    private Object tenantKey;
}
