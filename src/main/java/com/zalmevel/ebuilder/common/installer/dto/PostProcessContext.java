package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

import java.util.*;

@Data
public class PostProcessContext {
    private Long taskId;

    private String applicationName;

    private Object oldAppId;

    private Object oldExportId;

    private Map<String,Map<String,Map<Object,Object>>> globalRootIdMap;

    private Object publishkitGroupKey;

    private Map<String,List<GlobalReplaceInfo>> globalReplaceInfoMap;

    private Map<String,Map<String,Map<Object,Object>>> globalExportIdMap;

    private Object employeeId;

    private Object tenantKey;

    private Object newAppId;

    private Object newExportId;

    private Map<String, Map<Object, Object>> formIdMap;

    private Map<String, Map<Object, Object>> pageIdMap;

    private Map<String, Map<Object, Object>> reportIdMap;

    private Map<String, Map<Object, Object>> esbIdMap;

    private Object isSameTenantKey;

    private Object eteamsId;

    private Object imgIdMap;

    private Long asyncFileId;

    private Object serverName;
}
