package com.zalmevel.ebuilder.common.packing.dto;

import lombok.Data;

import java.util.*;

@Data
public class EbuilderPackingContext {
    private Long packingTaskId;

    private String tenantKey;

    private Long employeeId;

    private Object multilingualism;

    private Map<String, Boolean> ieFuncSwitchMap;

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

    private Object ip;

    private Object device;

    private Object requestUri;

    private Object requestUrl;

    private Long userId;

    private String username;

    private String eteamsId;

    private Object targetType;

    private Object exportNameMap;

    private Map multiConfig;

    private List<String> allModuleExportIds;

    private Object ietypeModuleMap;

    private Object exportListIetypeMap;

    private Object bigCacheParseSupport;

    private Object otherCheck;

    private Object batchIeTypeModuleDetailMap;

    private Object origin;

    private Object deployId;

    private Object orgCheckFieldMap;

    private boolean writeReport;

    private Map<String,Object> customParam;

    private String config;
    private Object moduleEcodeMap;
}
