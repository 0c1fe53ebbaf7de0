/*
 * Lombok @Data holder of an import task's state as it passes between steps: source and target
 * export, app and form ids, the requesting tenant and user, request origin, status and error text,
 * per-table details, and the switches and maps that steer checking, retry and update behaviour.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.util.Date;
import java.util.Map;

import lombok.Data;

import java.util.List;

@Data
public class EbuilderInstallerStatus {
    private String importType;

    private String ietype;

    private String oldAppId;

    private String oldExportId;

    private String newExportId;

    private String exportName;

    private String newAppId;

    private String appName;

    private String publishkitGroupKey;

    private String employeeId;

    private String tenantKey;

    private String eteamsId;

    private Long userId;

    private String userName;

    private Map<String,Object> customParams;

    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean endImportThread;

    private String status;

    private String exceptionMessage;

    private String serviceName;

    private String taskId;

    private String applicationName;

    private Date createTime;

    private Long fileId;

    /**
     * Raw Map: its keys and values are unchecked, so readers must cast them.
     */
    private Map imgIdMap;

    private String ip;

    private String device;

    private String requestUri;

    private String requestUrl;

    private String idMap;

    private String process;

    private String primaryMap;

    private List<EbuilderInstallerRecordDetail> details;

    private String serviceIp;

    private Long asyncFileId;
    private Long id;

    private Map<String, Boolean> bigCacheParseSupport;
    private Map<String, Map<String, Boolean>> otherCheck;
    /**
     * Primitive booleans here and in forceUpdate and retryEnable default to false and get Lombok
     * is-getters such as isPollImport.
     */
    private boolean pollImport;
    private String config;
    private String cusOnlyCheckKey;
    private Map<String, String> exportIdIetypeMap;
    private boolean forceUpdate;
    private Map<String, Boolean> ieFuncSwitchMap;
    private String oldFormId;
    private String newFormId;
    private String origin;
    private boolean retryEnable;
    private Long retryTaskId;
    private String segmentMark;
    private String targetType;
    private Map<Object, Object> transferMap;
    private String updateAllKeys;
}
