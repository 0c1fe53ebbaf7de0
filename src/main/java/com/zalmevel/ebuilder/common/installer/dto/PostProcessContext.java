/*
 * Gathers what the steps after an import share: the task, tenant and employee, the old and new app
 * and export ids, and id maps, each from a name to an Object-to-Object map.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.zalmevel.ebuilder.common.installer.common.bean.GlobalReplaceInfo;

import lombok.Data;

import java.util.*;

@Data
public class PostProcessContext {
    private Long taskId;

    private String applicationName;

    private Long oldAppId;

    private String oldExportId;

    /**
     * Two string levels come before the id-to-id map, as in globalExportIdMap and serverIdMap.
     */
    private Map<String,Map<String,Map<Object,Object>>> globalRootIdMap;

    private String publishkitGroupKey;

    private Map<String,List<GlobalReplaceInfo>> globalReplaceInfoMap;

    private Map<String,Map<String,Map<Object,Object>>> globalExportIdMap;

    private Long employeeId;

    private String tenantKey;

    private Long newAppId;

    private String newExportId;

    private Map<String, Map<Object, Object>> formIdMap;

    private Map<String, Map<Object, Object>> pageIdMap;

    private Map<String, Map<Object, Object>> reportIdMap;

    private Map<String, Map<Object, Object>> esbIdMap;

    /**
     * Typed Object, so readers must cast it.
     */
    private Object isSameTenantKey;

    private String eteamsId;

    /**
     * Raw Map, so its entry types are unchecked.
     */
    private Map imgIdMap;

    private Long asyncFileId;

    private String serverName;

    private String ietype;
    private String importType;

    /** Trace id of the import request. */
    private String traceId;
    private Map<String, Map<String, Map<Object, Object>>> serverIdMap;
}
