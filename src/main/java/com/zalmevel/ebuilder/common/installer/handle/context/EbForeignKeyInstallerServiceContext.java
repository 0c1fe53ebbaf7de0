package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbForeignKeyInstallerServiceContext {
    private Object transferMap;

    private Object dataMap;

    private Object exportConfigs;
}
