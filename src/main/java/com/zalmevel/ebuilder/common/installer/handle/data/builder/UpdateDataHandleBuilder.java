package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import java.util.concurrent.ExecutorService;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;

import lombok.Data;

@Data
public abstract class UpdateDataHandleBuilder {
    private Object baseCache;

    private InstallerExecuteSqlService executeSqlService;

    private InstallerBatchSqlConfig batchSqlConfig;

    private InstallerRpcService installerRpcService;

    private InstallerMqTransferConfig mqTransferConfig;

    private ImportDatasMapper importDatasMapper;

    private Object dataSetService;

    private Object tablePkList;

    private Object tablePkMap;

    private SQLInjectionDetectorUtil sQLInjectionDetectorUtil;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    private InstallerGlobalIdReplaceService globalIdReplaceService;

    private ExecutorService updateParseFinalDataMapExecutor;

    private ExecutorService updateDataExistsCheckExecutor;

    private ExecutorService installerSqlBatchPoolExecutor;

    private EiBindConfigDataUtil eiBindConfigDataUtil;

    private String trueImportType;
}
