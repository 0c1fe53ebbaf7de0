package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import lombok.Data;

@Data
public abstract class UpdateDataHandleBuilder {
    private Object baseCache;

    private Object executeSqlService;

    private Object batchSqlConfig;

    private Object installerRpcService;

    private Object mqTransferConfig;

    private Object importDatasMapper;

    private Object dataSetService;

    private Object tablePkList;

    private Object tablePkMap;

    private Object sQLInjectionDetectorUtil;

    private Object exceptionLoggingTemplate;

    private Object globalIdReplaceService;

    private Object updateParseFinalDataMapExecutor;

    private Object updateDataExistsCheckExecutor;

    private Object installerSqlBatchPoolExecutor;

    private Object eiBindConfigDataUtil;

    private Object trueImportType;
}
