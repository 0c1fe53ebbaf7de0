/*
 * Status record of one packing (export) task. It holds who started the task and from where (user,
 * tenant, IP, device, request URI and URL), what is exported (app, export ids, services, modules,
 * ecode data), and how the task ended (status, progress, file ids, exception message, per-table
 * details).
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import com.zalmevel.ebuilder.common.packing.dto.PackingGitInfo;

import lombok.Data;

import java.util.*;

@Data
public class EbuilderPackingStatus {
    private String ietype;

    private String appId;

    private String exportId;

    private String exportName;

    private String appName;

    private String publishkitGroupKey;

    private String employeeId;

    private String tenantKey;

    private String eteamsId;

    private Long userId;

    private String status;

    private String fileId;

    private Long configFileId;

    private Long byteFileId;

    private String multilingualismTypeMap;

    private String process;

    private List<String> imgIds;

    private String exceptionMessage;

    /**
     * One EbuilderPackingRecordDetail per table, each with its row count, message and result.
     */
    private List<EbuilderPackingRecordDetail> details;

    /**
     * The task id is a String here, but a Long in EbuilderPackingRecordDetail, PackingResult and
     * EbuilderPackingContext.
     */
    private String taskId;

    private String serviceName;

    private Map<String,Map<String,String>> moduleEcodeMap;

    private Set<String> serviceList;

    private Date createTime;
    private Object ecodeMap;

    private List<String> ecodeAppIds;

    private String ip;

    private String device;

    private String requestUri;

    private String requestUrl;

    private String username;

    private String targetType;

    private String applicationName;

    private String exportIds;

    private Object ietypeModule;

    private Object exportListIetypeMap;

    private PackingGitInfo gitInfo;

    private Map<String, Boolean> bigCacheParseSupport;

    private Map<String, Map<String, Boolean>> otherCheck;

    private String exportType;

    private Object ietypeModuleDetailMap;

    private Object batchIeTypeModuleDetailMap;

    private String origin;

    private Long deployId;

    private Map<String, String> orgCheckFieldMap;
    /**
     * This is a boxed Boolean and may be null, unlike the primitive writeReport in
     * EbuilderPackingContext.
     */
    private Boolean writeReport;
    private String allModuleExportIds;
    private Long id;
}
