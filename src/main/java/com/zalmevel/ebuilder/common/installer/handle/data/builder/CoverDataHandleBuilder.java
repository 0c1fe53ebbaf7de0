package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import lombok.Data;

@Data
public abstract class CoverDataHandleBuilder {
    private Object executeSqlService;

    private Object batchSqlConfig;

    private Object importDatasMapper;

    private Object baseCache;

    private Object tablePkList;

    private Object tablePkMap;
}
