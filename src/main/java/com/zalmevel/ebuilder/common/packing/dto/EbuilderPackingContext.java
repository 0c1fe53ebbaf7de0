/*
 * State of one packing task for one service: the task, tenant and user, what is exported, where
 * the request came from, feature switches, and maps shared with hooks. The hook contexts copy task
 * id, ietype, export id(s), service, employee, username, tenant, eteamsId, exportType,
 * transferMap, customParam and config from it.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import lombok.Data;

import java.util.*;

@Data
public class EbuilderPackingContext {
    /**
     * Held as a Long; the hook contexts receive it through setTaskId.
     */
    private Long packingTaskId;

    private String tenantKey;

    private Long employeeId;

    private Object multilingualism;

    private Map<String, Boolean> ieFuncSwitchMap;

    /**
     * The hook contexts take this value as their segment type.
     */
    private String exportType;

    private String serviceName;

    private List<String> ecodeList;

    private String ietype;

    private String exportId;

    private String appId;

    private String publishkitGroupKey;

    private List<String> ecodeAppList;

    private Map<String,Map<String,Map<String,List<Object>>>> ietypeModuleDetailMap;

    private Map<Object,Object> transferMap;

    private boolean publishApp;

    private PackingGitInfo gitInfo;

    private Object ecodeMap;

    private List<String> exportIds;

    private Object commonTableList;

    private Object commonTableExportId;

    private String ip;

    private String device;

    private String requestUri;

    private String requestUrl;

    private Long userId;

    private String username;

    private String eteamsId;

    private String targetType;

    private Map<String, String> exportNameMap;

    private Map<String, String> multiConfig;

    private List<String> allModuleExportIds;

    private Object ietypeModuleMap;

    private Object exportListIetypeMap;

    private Map<String, Boolean> bigCacheParseSupport;

    private Map<String, Map<String, Boolean>> otherCheck;

    private Object batchIeTypeModuleDetailMap;

    private String origin;

    private Long deployId;

    private Map<String, String> orgCheckFieldMap;

    /**
     * Primitive, so it defaults to false, unlike the boxed writeReport in EbuilderPackingStatus.
     */
    private boolean writeReport;

    private Map<String,Object> customParam;

    /**
     * Raw config text; the hook contexts convert it to exConfig only when it is not blank.
     */
    private String config;
    private Map<String, Map<String,String>> moduleEcodeMap;
}
