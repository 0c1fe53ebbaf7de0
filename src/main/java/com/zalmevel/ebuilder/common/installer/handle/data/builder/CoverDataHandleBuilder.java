package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;

import lombok.Data;

@Data
public abstract class CoverDataHandleBuilder {
    private InstallerExecuteSqlService executeSqlService;

    private InstallerBatchSqlConfig batchSqlConfig;

    private ImportDatasMapper importDatasMapper;

    private Object baseCache;

    private Object tablePkList;

    private Object tablePkMap;
}
