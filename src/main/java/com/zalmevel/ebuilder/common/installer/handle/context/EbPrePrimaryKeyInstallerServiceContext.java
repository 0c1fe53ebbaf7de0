package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbPrePrimaryKeyInstallerServiceContext {
    private Map<Object,Object> transferMap;

    private Map<String,List<Map<String,Object>>> dataMap;

    private Collection exportConfigs;

    private Map<? extends String,? extends String> strMappingMap;

    private Object commonTableList;

    private Object commonTableExportId;

    private Object cusOnlyCheckKey;

    private Object cusOnlyCheckMessage;

    private Object dynamicTableMap;
    private String serviceName;
}
