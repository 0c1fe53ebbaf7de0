package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbPreMainInstallerServiceContext {
    private Map<Object,Object> transferMap;

    private Map<String,Map<Object,Object>> idMap;

    private Map<String,List<Map<String,Object>>> dataMap;

    private Map fileIdMap;

    private Map<String,List<Map<String,Object>>> insertMap;

    private Collection exportConfigs;

    private Map<String,List<Map<String,Object>>> updateMap;

    private Map<String,List<Map<String,Object>>> deleteMap;

    private Object dynamicTableMap;
    private String serviceName;
}
