package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbPreInstallerServiceContext {
    private Map<Object,Object> transferMap;

    private Map moduleEcodeMap;

    private Collection ecodeAppBindDtos;

    private Collection exportConfigs;

    private Map<String,List<Map<String,Object>>> dataMap;

    private Map<String,Map<Object,Object>> idMap;

    private Map<? extends String,? extends String> strMappingMap;

    private Object dynamicTableMap;

    private Object customDataReplace;
    private String serviceName;
}
