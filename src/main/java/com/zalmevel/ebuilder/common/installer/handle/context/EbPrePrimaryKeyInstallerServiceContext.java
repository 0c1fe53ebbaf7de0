package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbPrePrimaryKeyInstallerServiceContext {
    private Object transferMap;

    private Object dataMap;

    private Object exportConfigs;

    private Object strMappingMap;

    private Object commonTableList;

    private Object commonTableExportId;

    private Object cusOnlyCheckKey;

    private Object cusOnlyCheckMessage;

    private Object dynamicTableMap;
}
