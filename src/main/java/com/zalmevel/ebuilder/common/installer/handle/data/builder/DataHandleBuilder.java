/*
 * Gathers what an import data handler needs: the installer context and status, export configs,
 * primary-key lookups, a cache, services, configs and executors. Each fluent setter stores one
 * value and returns the builder cast to its self type B. Calls can therefore chain in any order
 * and end in the subclass's build(), which hands the whole builder to the handler's constructor.
 * Nothing is checked here: a value never set stays null, and setting one twice keeps the last
 * value. Lombok's @Getter gives the handler read access to every field.
 */
package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import lombok.Getter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Collects what an import data handler works with (task, configs, services); the fluent setters return the builder
 * itself, build() makes the handler.
 */
@Getter
@SuppressWarnings("unchecked")
public abstract class DataHandleBuilder<B extends DataHandleBuilder<B>> {

    /**
     * Passed through to the handler; the hook contexts take the same EbuilderInstallerContext type
     * in their constructors.
     */
    private EbuilderInstallerContext installerContext;

    /**
     * Carried to the handler alongside the context; like every field, it stays null if its setter
     * is skipped.
     */
    private EbuilderInstallerStatus installerStatus;

    /**
     * Stored by reference, not copied, so later changes the caller makes to the list are seen by
     * the handler.
     */
    private List<ExportConfig> configList;

    /**
     * Two separate shapes are kept: a list per key here and a nested string map in tablePkMap.
     * Nothing in this class keeps the two in step.
     */
    private Map<String, List<String>> tablePkList;

    private Map<String, Map<String, String>> tablePkMap;

    /**
     * This cache and the services below are held as given; the builder never calls them, only
     * hands them on.
     */
    private BaseCache baseCache;

    private InstallerDynamicQueueService dynamicQueueService;

    private InstallerCommonService installerCommonService;

    /**
     * batchSqlConfig, mqTransferConfig and installerConfig are config objects, and the builder
     * reads none of them.
     */
    private InstallerBatchSqlConfig batchSqlConfig;

    private InstallerExecuteSqlService executeSqlService;

    private InstallerRollBackHandler rollBackHandler;

    private InstallerRpcService installerRpcService;

    private InstallerMqTransferConfig mqTransferConfig;

    /**
     * Held for the handler; the builder itself takes no lock.
     */
    private LockUtil lockUtil;

    private ImportDatasMapper importDatasMapper;

    private InstallerConfig installerConfig;

    /**
     * Has two getters: the Lombok one, getSqlInjectionDetectorUtil, and the hand-written
     * getSQLInjectionDetectorUtil below. Both return this same field.
     */
    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    private DataSetService dataSetService;

    private InstallerGlobalIdReplaceService globalIdReplaceService;

    private InstallerCusMappingService installerCusMappingService;

    private InstallerOrgMappingHandleService installerOrgMappingHandleService;

    /**
     * The three executors are stored as given. This builder neither creates nor shuts them down,
     * so their lifecycle stays with whoever supplied them.
     */
    private ExecutorService updateParseFinalDataMapExecutor;

    private ExecutorService updateDataExistsCheckExecutor;

    private ExecutorService installerSqlBatchPoolExecutor;

    private EiBindConfigDataUtil eiBindConfigDataUtil;

    /**
     * A plain string with no check against allowed values; it is null unless trueImportType is
     * called.
     */
    private String trueImportType;

    /**
     * Every setter has this shape: assign the field, then return this cast to B. The cast is
     * unchecked; it holds as long as each subclass names itself as B, as CoverDataHandleBuilder
     * and UpdateDataHandleBuilder do.
     */
    public B installerContext(EbuilderInstallerContext installerContext) {
        this.installerContext = installerContext;
        return (B) this;
    }

    public B installerStatus(EbuilderInstallerStatus installerStatus) {
        this.installerStatus = installerStatus;
        return (B) this;
    }

    public B configList(List<ExportConfig> configList) {
        this.configList = configList;
        return (B) this;
    }

    public B tablePkList(Map<String, List<String>> tablePkList) {
        this.tablePkList = tablePkList;
        return (B) this;
    }

    /**
     * Replaces any earlier map outright; there is no merge with a previous value.
     */
    public B tablePkMap(Map<String, Map<String, String>> tablePkMap) {
        this.tablePkMap = tablePkMap;
        return (B) this;
    }

    public B baseCache(BaseCache baseCache) {
        this.baseCache = baseCache;
        return (B) this;
    }

    public B dynamicQueueService(InstallerDynamicQueueService dynamicQueueService) {
        this.dynamicQueueService = dynamicQueueService;
        return (B) this;
    }

    public B installerCommonService(InstallerCommonService installerCommonService) {
        this.installerCommonService = installerCommonService;
        return (B) this;
    }

    public B batchSqlConfig(InstallerBatchSqlConfig batchSqlConfig) {
        this.batchSqlConfig = batchSqlConfig;
        return (B) this;
    }

    public B executeSqlService(InstallerExecuteSqlService executeSqlService) {
        this.executeSqlService = executeSqlService;
        return (B) this;
    }

    public B rollBackHandler(InstallerRollBackHandler rollBackHandler) {
        this.rollBackHandler = rollBackHandler;
        return (B) this;
    }

    public B installerRpcService(InstallerRpcService installerRpcService) {
        this.installerRpcService = installerRpcService;
        return (B) this;
    }

    public B mqTransferConfig(InstallerMqTransferConfig mqTransferConfig) {
        this.mqTransferConfig = mqTransferConfig;
        return (B) this;
    }

    public B lockUtil(LockUtil lockUtil) {
        this.lockUtil = lockUtil;
        return (B) this;
    }

    public B importDatasMapper(ImportDatasMapper importDatasMapper) {
        this.importDatasMapper = importDatasMapper;
        return (B) this;
    }

    public B installerConfig(InstallerConfig installerConfig) {
        this.installerConfig = installerConfig;
        return (B) this;
    }

    public B sqlInjectionDetectorUtil(SQLInjectionDetectorUtil sqlInjectionDetectorUtil) {
        this.sqlInjectionDetectorUtil = sqlInjectionDetectorUtil;
        return (B) this;
    }

    public B exceptionLoggingTemplate(ExceptionLoggingTemplate exceptionLoggingTemplate) {
        this.exceptionLoggingTemplate = exceptionLoggingTemplate;
        return (B) this;
    }

    public B dataSetService(DataSetService dataSetService) {
        this.dataSetService = dataSetService;
        return (B) this;
    }

    public B globalIdReplaceService(InstallerGlobalIdReplaceService globalIdReplaceService) {
        this.globalIdReplaceService = globalIdReplaceService;
        return (B) this;
    }

    public B installerCusMappingService(InstallerCusMappingService installerCusMappingService) {
        this.installerCusMappingService = installerCusMappingService;
        return (B) this;
    }

    public B installerOrgMappingHandleService(InstallerOrgMappingHandleService installerOrgMappingHandleService) {
        this.installerOrgMappingHandleService = installerOrgMappingHandleService;
        return (B) this;
    }

    public B updateParseFinalDataMapExecutor(ExecutorService updateParseFinalDataMapExecutor) {
        this.updateParseFinalDataMapExecutor = updateParseFinalDataMapExecutor;
        return (B) this;
    }

    public B updateDataExistsCheckExecutor(ExecutorService updateDataExistsCheckExecutor) {
        this.updateDataExistsCheckExecutor = updateDataExistsCheckExecutor;
        return (B) this;
    }

    public B installerSqlBatchPoolExecutor(ExecutorService installerSqlBatchPoolExecutor) {
        this.installerSqlBatchPoolExecutor = installerSqlBatchPoolExecutor;
        return (B) this;
    }

    /**
     * Like the other setters, it accepts null, which simply leaves the field null.
     */
    public B eiBindConfigDataUtil(EiBindConfigDataUtil eiBindConfigDataUtil) {
        this.eiBindConfigDataUtil = eiBindConfigDataUtil;
        return (B) this;
    }

    /**
     * Setter order does not matter, because each setter touches only its own field.
     */
    public B trueImportType(String trueImportType) {
        this.trueImportType = trueImportType;
        return (B) this;
    }

    /** The SQL injection check (getter named as the handlers call it). */
    public SQLInjectionDetectorUtil getSQLInjectionDetectorUtil() {
        // Returns the same reference as the Lombok getter, so setting the field once serves both
        // names.
        return sqlInjectionDetectorUtil;
    }
}
