package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

import java.util.*;

@Data
public class PackingCrossServiceParam {
    private Long requestRandomId;

    private Object sourceServiceName;

    private Object targetServiceName;

    private String taskId;

    private Object exportId;

    private List<String> allModule;

    private Object ieType;

    private Object employeeId;

    private Object tenantKey;
}
