package com.zalmevel.ebuilder.common.installer.handle.context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EbForeignKeyInstallerServiceContext {
    private Map<Object,Object> transferMap;

    private Map<String,List<Map<String,Object>>> dataMap;

    private Collection exportConfigs;
}
