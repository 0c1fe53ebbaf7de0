package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbPreTableInstallerServiceContext {
    private Object tableName;

    private Object transferMap;

    private Object exportConfig;

    private Object insertRecord;

    private Object updateRecord;

    private Object deleteRecord;
}
