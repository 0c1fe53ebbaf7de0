package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

import java.util.*;

@Data
public class EbuilderPackingStatus {
    private Object ietype;

    private Object appId;

    private String exportId;

    private Object exportName;

    private Object appName;

    private Object publishkitGroupKey;

    private Object employeeId;

    private Object tenantKey;

    private Object eteamsId;

    private Object userId;

    private String status;

    private String fileId;

    private Long configFileId;

    private Long byteFileId;

    private String multilingualismTypeMap;

    private String process;

    private List<String> imgIds;

    private String exceptionMessage;

    private ArrayList<Object> details;

    private String taskId;

    private String serviceName;

    private Map<String,Map<String,String>> moduleEcodeMap;

    private Set<String> serviceList;

    private Date createTime;
}
