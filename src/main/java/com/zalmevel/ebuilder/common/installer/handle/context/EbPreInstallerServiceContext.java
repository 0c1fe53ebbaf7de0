package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbPreInstallerServiceContext {
    private Object transferMap;

    private Object moduleEcodeMap;

    private Object ecodeAppBindDtos;

    private Object exportConfigs;

    private Object dataMap;

    private Object idMap;

    private Object strMappingMap;

    private Object dynamicTableMap;

    private Object customDataReplace;
}
