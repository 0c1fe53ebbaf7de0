package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbPreTableInstallerServiceContext {
    private Object tableName;

    private Map<Object,Object> transferMap;

    private Object exportConfig;

    private List<Map<String,Object>> insertRecord;

    private List<Map<String,Object>> updateRecord;

    private List<Map<String,Object>> deleteRecord;
    private String serviceName;
}
