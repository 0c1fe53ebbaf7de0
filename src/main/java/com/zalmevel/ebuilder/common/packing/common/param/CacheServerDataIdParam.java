package com.zalmevel.ebuilder.common.packing.common.param;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CacheServerDataIdParam {
    private Object method;

    /**
     * employeeId is a Long here but a String in EbuilderPackingStatus.
     */
    private Long employeeId;

    private String exportId;

    private List<String> exportIdList;

    private Long taskId;

    private String serviceName;

    private String ietype;

    /** Ietype the cached ids are for on the target side (the page module's type of the export). */
    private String targetIetype;

    private String username;

    private String eteamsId;

    private Map<String,Map<String,Map<String,List<Object>>>> ietypeModuleDetailMap;

    private String tenantKey;
}
