package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class EbuilderInstallerStatus {
    private String importType;

    private Object ietype;

    private String oldAppId;

    private Object oldExportId;

    private Object newExportId;

    private Object exportName;

    private String newAppId;

    private String appName;

    private Object publishkitGroupKey;

    private String employeeId;

    private String tenantKey;

    private String eteamsId;

    private Long userId;

    private String userName;

    private Object customParams;

    private Boolean endImportThread;

    private String status;

    private String exceptionMessage;

    private String serviceName;

    private String taskId;

    private String applicationName;

    private Date createTime;

    private Long fileId;

    private Map imgIdMap;

    private String ip;

    private String device;

    private String requestUri;

    private String requestUrl;

    private String idMap;

    private String process;

    private String primaryMap;

    private ArrayList<Object> details;

    private String serviceIp;

    private Long asyncFileId;
}
