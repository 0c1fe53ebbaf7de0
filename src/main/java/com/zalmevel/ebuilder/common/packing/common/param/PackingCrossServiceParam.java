package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

import java.util.*;

@Data
public class PackingCrossServiceParam {
    private Long requestRandomId;

    private String sourceServiceName;

    private String targetServiceName;

    private String taskId;

    private String exportId;

    private List<String> allModule;

    private String ieType;

    private Long employeeId;

    private String tenantKey;
}
