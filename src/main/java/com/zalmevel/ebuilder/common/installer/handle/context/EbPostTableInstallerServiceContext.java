package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

import java.util.*;

@Data
public class EbPostTableInstallerServiceContext {
    private Object tableName;

    private Map responseMap;

    private Map<Object,Object> transferMap;

    private Object exportConfig;

    private List<Map<String,Object>> insertRecord;

    private List<Map<String,Object>> updateRecord;

    private List<Map<String,Object>> deleteRecord;

    private ArrayList<Map<String,Object>> records;
    private String serviceName;
}
