package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerDataHandle;
import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerGlobalIdUpdateHandle;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.InstallerTokenUtil;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @Resource
    private BaseCache baseCache;

    @Resource
    private ImportDatasMapper importDatasMapper;

    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private InstallerExecuteSqlService executeSqlService;

    @Resource
    private CommonRestService commonRestService;

    /**
     * Per-thread, case-insensitive cache of table name to primary-key mapping, filled by setLocal
     * for the current import and removed in importData's finally block.
     */
    private static ThreadLocal<Map<String, Map<String, String>>> tablePkMapLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());
    /**
     * Per-thread, case-insensitive cache of table name to primary-key column list, with the same
     * lifetime as tablePkMapLocal.
     */
    private static ThreadLocal<Map<String, List<String>>> tablePkListLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());

    @RpcReference(timeout = 60*1000)
    private InstallerRpcService installerRpcService;

    @Resource
    private LockUtil lockUtil;

    @Resource
    private InstallerBatchSqlConfig batchSqlConfig;

    @Resource
    private PurchaseUtil purchaseUtil;

    @Resource
    private InstallerCommonService installerCommonService;

    @Resource
    private InstallerRollBackHandler rollBackHandler;

    @Resource
    private InstallerMqTransferConfig mqTransferConfig;

    @Qualifier("logicBaseCache")
    @Autowired
    private LogicBaseCache logicBaseCache;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private InstallerConfig installerConfig;

    @Resource
    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    @Resource
    private EiConfigHandleUtils eiConfigHandleUtils;

    @Resource
    private DataSetService dataSetService;

    @Resource
    private InstallerGlobalIdReplaceService installerGlobalIdReplaceService;

    @Resource
    private EbInstallerGlobalIdUpdateHandle ebInstallerGlobalIdUpdateHandle;

    @Resource
    private EiBindConfigDataUtil eiBindConfigDataUtil;

    @Resource
    InstallerCusMappingService installerCusMappingService;

    @Resource
    InstallerOrgMappingHandleService installerOrgMappingHandleService;

    @Resource
    InstallerTokenUtil installerTokenUtil;

    @Resource(name = "UpdateParseFinalDataMapExecutor")
    private ExecutorService updateParseFinalDataMapExecutor;

    @Resource(name = "UpdateDataExistsCheckExecutor")
    private ExecutorService updateDataExistsCheckExecutor;

    @Resource(name = "InstallerSqlBatchPoolExecutor")
    private ExecutorService installerSqlBatchPoolExecutor;

    /**
     * 准备导入配置后按导入类型执行更新或新增,失败时推送结果并释放缓存锁
     *
     * @param installerContext 入参
     */
    @Override
    public void importData(EbuilderInstallerContext installerContext) {
        String trueImportType = installerContext.getImportType();
        // The requested import type is saved before it may be overwritten by the force-update
        // switch, so the failure branch and the handler lookup can still use the caller's original
        // value.
        installerContext.setTrueImportType(trueImportType);
        Long taskId = installerContext.getTaskId();
        EIReportUtil.importLog("### importData_param_context", installerContext);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "开始执行importData");
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",数据迁入任务耗时统计:");
        stopWatch.start("构建导入结果对象");
        installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_BUILD_INSTALLER_STATUS);
        EbuilderInstallerStatus installerStatus = buildInstallerStatus(installerContext);
        stopWatch.stop();
        try {
            // 获取服务对应的导入导出配置
            stopWatch.start("获取导入导出配置");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_GET_EXPORT_CONFIG);
            // A null result from the mapper is turned into an empty list, so the filters below get
            // a list and an empty configuration is rejected further down.
            List<ExportConfig> exportConfigList = Optional.ofNullable(importDatasMapper.getExportConfigList(installerContext.getServiceName(), installerContext.getIetype())).orElse(new ArrayList<>());
            stopWatch.stop();
            stopWatch.start("用户由于某些情况选择不需要的服务通过该方法进行过滤");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_FILTER_USER_CHOOSE_EXPORT_CONFIG);
            exportConfigList = generalUtil.filterAssignedExportConfig(installerContext.getTenantKey(), exportConfigList, installerContext.getTaskId());
            stopWatch.stop();
            stopWatch.start("过滤租户未采购的服务");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_FILTER_TENANT_PURCHASE_SERVICE);
            List<ExportConfig> configList = purchaseUtil.batchFilterServicesByConfig(exportConfigList, installerContext.getTenantKey());
            stopWatch.stop();
            stopWatch.start("随包迁出配置补充");
            // Failures while adding follow-with-package configs are only logged, so the import
            // continues with the configs it already has.
            try {
                eiConfigHandleUtils.supportSpecialFollowConfigHandle(configList, installerContext);
            } catch (Exception e) {
                logger.error("TaskId:{},eiConfigHandleUtils.supportSpecialFollowConfigHandle:{}", taskId, e);
            }
            stopWatch.stop();
            // The emptiness check comes after user and purchase filtering, so a service whose
            // configs were all filtered out also fails here.
            if (CollectionUtils.isEmpty(configList)) {
                logger.error("配置查询为空,:{}", installerContext, new Exception());
                throw new RuntimeException(installerContext.getServiceName() + "服务导入配置为空,请检查Config配置表");
            }
            // The steps below change configList in place and their order matters: default fill,
            // pool-import compare clearing, data-model schema prefixes, then primary keys are read
            // into the thread-locals.
            stopWatch.start("非主键字段导入需要新生成处理");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_FILL_DEFAULT_CONFIG);
            fillDefaultConfig(configList, installerContext);
            stopWatch.stop();
            stopWatch.start("应用池公共数据配置屏蔽处理");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_IGNORE_POOL_CONFIG);
            ignoreCommonConfig(configList, installerContext);
            stopWatch.stop();
            stopWatch.start("数仓服务表单独配置");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_FILL_DATA_MODEL_CONFIG);
            setDataModelConfigList(configList);
            stopWatch.stop();
            stopWatch.start("抽离维护配置表主键");
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_SET_PK_LOCAL);
            setLocal(installerContext, configList);
            stopWatch.stop();

            // 是否强制更新
            installerContext.setImportType(installerContext.isForceUpdate() ? "update" : trueImportType);
            installerStatus.setImportType(installerContext.isForceUpdate() ? "update" : trueImportType);
            // A non-null handler takes priority over every import-type branch below, so the insert
            // branch runs only when no handler is returned.
            EbInstallerDataHandle installDataHandle = getInstallDataHandle(installerContext, installerStatus, configList, trueImportType);

            if (installDataHandle != null){
                stopWatch.start("更新覆盖");
                installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_UPDATE_DATA);
                exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "开始更新");
                installDataHandle.handle();
                stopWatch.stop();
            }else if ("insert".equalsIgnoreCase(installerContext.getImportType())){
                stopWatch.start("新增逻辑执行");
                installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.COMMON_INSERT_DATA);
                exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "开始新增");
                insertData(installerContext, installerStatus, configList);
                stopWatch.stop();

            } else if ("update".equalsIgnoreCase(installerContext.getImportType())
                        || "update_preprocessing".equalsIgnoreCase(installerContext.getImportType())
                        || "update_execute".equalsIgnoreCase(installerContext.getImportType())){

            } else if ("origin-insert".equalsIgnoreCase(installerContext.getImportType())){

            } else if ("rollBack-delete".equalsIgnoreCase(installerContext.getImportType())){

            }
        } catch (Throwable e) {
            // An END_IMPORT_THREAD_ERROR code is carried on the status so the receiver of the
            // queued result can tell a thread-termination stop from an ordinary failure.
            if (e instanceof EbInstallerException && ((EbInstallerException) e).getCode() == EbInstallerErrorEnum.END_IMPORT_THREAD_ERROR.getCode()) {
                installerStatus.setEndImportThread(true);
            }
            installerCommonService.setStatusCache(installerContext, "fail");
            installerTokenUtil.setTaskTokenFinishMark(taskId);

            //收尾信息 - 将导入结果推入消息队列
            logger.error("InstallerService => importDatas, import failed, taskId:{}, Exception.message:{}", taskId, e.getMessage(), e);
            EIReportUtil.importLog("~~~ InstallerService => importDatas, import failed", e.getMessage());
            installerStatus.setStatus("fail");
            installerStatus.setExceptionMessage(e.getMessage());
            // The reported import type is reset to the caller's original value, undoing any
            // "update" set by force update.
            installerStatus.setImportType(trueImportType);
            dynamicQueueService.sendInstallerResult(installerStatus);

            // 记录错误信息
            exceptionLoggingTemplate.insertExceptionMessage(
                    String.valueOf(taskId),
                    installerContext.getServiceName(),
                    e,
                    "try_catch"
            );

            // The lock keys depend on which id the status holds: with an app id both the plain and
            // the ietype-qualified app keys are removed; otherwise the ietype-qualified export-id
            // key is removed.
            if (StringUtils.isNotEmpty(installerStatus.getOldAppId())) {
                //释放导入锁缓存
                baseCache.del("ebuilder-installer", "installKey:" + installerStatus.getTenantKey() + ":" + installerStatus.getOldAppId());
                baseCache.del("ebuilder-installer", "installKey:" + installerStatus.getTenantKey() + ":" + installerStatus.getIetype() + ":" + installerStatus.getOldAppId());
            } else {
                baseCache.del("ebuilder-installer", "installKey:" + installerStatus.getTenantKey() + ":" + installerStatus.getIetype() + ":" + installerStatus.getOldExportId());
            }
        } finally {
            // A failure inside a timed step leaves the stopwatch running, and prettyPrint below is
            // only called after stopping it.
            if (stopWatch.isRunning()) {
                stopWatch.stop();
            }
            // These keys are cleared whether the import succeeded or failed; anything actually
            // cleared is recorded against the task for tracing.
            List<String> clearItemList = new ArrayList<>();
            clearItemList.addAll(installerCommonService.clearInstallCusOnlyCheckKeyMap(installerStatus));
            clearItemList.addAll(installerCommonService.clearInstallUpdateExistRecordLock(installerStatus));
            if (CollectionUtils.isNotEmpty(clearItemList)) {
                exceptionLoggingTemplate.insertExceptionMessage(
                        String.valueOf(taskId),
                        installerStatus.getServiceName(),
                        "clearCusOnlyAndUpdateExist",
                        "clearCusOnlyAndUpdateExist",
                        "",
                        JSON.toJSONString(clearItemList),
                        ""
                );
            }
            EIReportUtil.importLog("### 业务处理耗时", stopWatch.prettyPrint());
            // The thread-local primary-key maps live on pooled worker threads, so they are cleared
            // here on every exit path; otherwise the next task run on the same thread would see
            // this task's table keys.
            tablePkMapLocal.remove();
            tablePkListLocal.remove();
            logger.info(stopWatch.prettyPrint());
        }
    }


    /**
     * 数仓服务获取单独配置
     * @param configList
     */
    private void setDataModelConfigList(List<ExportConfig> configList) {
        try {
            // Only data-model-service configs with non-null trends take part; all other configs
            // pass through unchanged.
            List<ExportConfig> exportConfigs = configList.stream().filter(exportConfig -> "weaver-data-model-service".equalsIgnoreCase(exportConfig.getServiceName()) && Objects.nonNull(exportConfig.getTrends())).collect(Collectors.toList());
            Map<String, String> relServiceNameMap = logicBaseCache.getRouteAndServiceName("weaver-data-model-service");
            Map tidbOpenResult = commonRestService.postForForm(commonRestService.getServiceName(relServiceNameMap.get("realServiceName")),"/sapi/dw/dbInfo/tidbIsOpen", Map.class, null);
            Boolean tidbIsOpen = (Boolean) tidbOpenResult.get("data");
            // A missing "data" value causes an unboxing exception that is caught below, leaving
            // configList as it was.
            if(!tidbIsOpen){
                configList.removeAll(exportConfigs);
                exportConfigs.clear();
            }
            Set<String> dataModelSet = exportConfigs.stream().map(ExportConfig::getTableName).collect(Collectors.toSet());
            if (logger.isInfoEnabled()){
                logger.info("Intaller checkConstraints: dataModelSet:{}",JSONObject.toJSONString(dataModelSet));
            }
            if (CollectionUtils.isNotEmpty(dataModelSet)) {
                Map<String,Object> params = new HashMap<>();
                params.put("tableNames",dataModelSet);
                params.put("tenantKey", TenantRpcContext.getTenantKey());
                Map<String, Object> dbNameResult = commonRestService.postForObject(commonRestService.getServiceName(relServiceNameMap.get("realServiceName")), "/sapi/dw/dbInfo/getDbName", MediaType.APPLICATION_JSON, Map.class, params);
                Map<String, String> dbNameMap = (Map<String, String>) dbNameResult.get("data");
                // The table-name-to-database map is copied into a case-insensitive TreeMap, so a
                // config table name matches the returned key whatever its letter case.
                Map<String, String> treeDbNameMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                treeDbNameMap.putAll(dbNameMap);
                exportConfigs.forEach(exportConfig -> {
                    String tableSchema = treeDbNameMap.get(exportConfig.getTableName());
                    if(StringUtils.isNotBlank(tableSchema)){
                        // A table with no schema, or a blank schema, keeps its existing prefix and
                        // schema.
                        exportConfig.setSqlTablePrefix(tableSchema + ".");
                        exportConfig.setSchema(tableSchema);
                        if("sqlserver".equalsIgnoreCase(DatabaseUtil.getDatabaseId())){
                            // On SQL Server the query schema is the part before the last dot; for
                            // example "db1.dbo" gives "db1". A schema with no dot makes
                            // lastIndexOf return -1, and the exception it causes is caught below,
                            // which stops prefixing for the remaining configs.
                            exportConfig.setQueryTableSchema(tableSchema.substring(0,tableSchema.lastIndexOf(".")));
                        }
                    }
                });
                if (logger.isInfoEnabled()){
                    logger.info(" installer treeDbNameMap ,treeMap:{} ",JSONObject.toJSONString(dbNameMap));
                }
            }
        } catch (Exception e) {
            logger.error("installer getDbName ,eid:{} ;error:{}",configList, e);
        }
    }


    /**
     * 应用池导入时清空配置的比对字段
     * @param configList
     * @param installerContext
     */
    private void ignoreCommonConfig(List<ExportConfig> configList, EbuilderInstallerContext installerContext) {
        boolean pollImport = installerContext.isPollImport();
        if (pollImport) {
            // A null list is treated as empty, so the loop does nothing.
            Optional.ofNullable(configList).orElse(new ArrayList<>())
            .stream()
            .forEach(config -> {
                config.setCompareColumns(null);
            });
        }
    }
}
