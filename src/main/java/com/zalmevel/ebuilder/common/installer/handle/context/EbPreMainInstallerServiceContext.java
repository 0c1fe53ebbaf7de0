package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbPreMainInstallerServiceContext {
    private Object transferMap;

    private Object idMap;

    private Object dataMap;

    private Object fileIdMap;

    private Object insertMap;

    private Object exportConfigs;

    private Object updateMap;

    private Object deleteMap;

    private Object dynamicTableMap;
}
