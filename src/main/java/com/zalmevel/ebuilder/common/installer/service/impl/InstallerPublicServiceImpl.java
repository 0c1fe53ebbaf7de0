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
import com.zalmevel.common.ei.config.EiSubModuleConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.ebuilder.common.installer.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.Comparator;
import java.util.HashSet;
import org.apache.commons.collections.MapUtils;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import java.util.Collection;
import java.util.Date;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.service.business.extra.support.I18nDataHandleSupport;
import com.zalmevel.ebuilder.common.installer.utils.EiIdMapDataHandleUtils;
import com.zalmevel.framework.util.JsonUtil;
import java.text.NumberFormat;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.ebuilder.common.installer.common.enmus.HrmIeTypeEnum;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.google.common.collect.Lists;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbLogRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.utils.WeaverDubboSentinelUtil;
import java.util.Arrays;
import com.zalmevel.common.ei.enums.ConstantEnum;
import java.math.BigDecimal;
import java.util.TreeSet;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;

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

    /**
     * 填充默认值
     * @param configList
     */
    private void fillDefaultConfig(List<ExportConfig> configList, EbuilderInstallerContext installerContext) {
        if (CollectionUtils.isEmpty(configList)){
            return;
        }
        configList.forEach(x->{
            if(StringUtils.isBlank(x.getPrimaryKey())) {
                x.setPrimaryKey("id");
            }
            if(StringUtils.isBlank(x.getTenantKeyColumn())) {
                x.setTenantKeyColumn("tenant_key");
            }
            if(StringUtils.isBlank(x.getDeleteTypeColumn())) {
                x.setDeleteTypeColumn("delete_type");
            }
            if(StringUtils.isBlank(x.getPrimaryKeyRule())){
                x.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
            }
            if(StringUtils.isNotEmpty(x.getForeignKey())){
                // Surrounding spaces are trimmed first, then leading and trailing semicolons are
                // stripped, e.g. " a;b; " becomes "a;b".
                x.setForeignKey(StringUtils.strip(x.getForeignKey().trim(), ";"));
            }
            if(StringUtils.isNotEmpty(x.getCreateTimeColumn())){
                x.setCreateTimeColumn(x.getCreateTimeColumn().trim());
            }
            if(StringUtils.isNotEmpty(x.getCreatorColumn())){
                x.setCreatorColumn(x.getCreatorColumn().trim());
            }
            if(StringUtils.isNotEmpty(x.getUpdateTimeColumn())){
                x.setUpdateTimeColumn(x.getUpdateTimeColumn().trim());
            }
            if (StringUtils.isNotEmpty(x.getUpdaterColumn())){
                x.setUpdaterColumn(x.getUpdaterColumn().trim());
            }
            if(StringUtils.isNotBlank(x.getConfigDetail())){
                x.setConfigDetailBean(JSONObject.parseObject(x.getConfigDetail(), ExportConfigDetail.class));
            }

            //组织导入时，用orgCheckFieldMap中该表的校验字段作为比较列
            if (StringUtils.isNotBlank(x.getCompareColumns()) && MapUtils.isNotEmpty(installerContext.getOrgCheckFieldMap()) && StringUtils.equals(installerContext.getIetype(), "org")) {
                installerContext.getOrgCheckFieldMap().forEach((tableName,checkField)->{
                    if (StringUtils.equals(tableName,x.getEId())){
                        x.setCompareColumns(checkField);
                    }
                });
            }

            setWorkFlowMode(installerContext, x);
        });

        //基准普通应用版本未知或低于10.0.2411.01时，沿用打包时缓存的配置
        Map<String, String> profileInfo = generalUtil.getCachedProfileInfo(installerContext.getTaskId());
        String normalAppBaseVersion = profileInfo.get("normalAppBaseVersion");
        // The versions are compared as plain strings, so ordering only holds while every version
        // keeps the same dotted, zero-padded layout as "10.0.2411.01".
        if (StringUtils.isBlank(normalAppBaseVersion) || "10.0.2411.01".compareTo(normalAppBaseVersion) > 0) {
            String redisKey = "ei_pack_config_info:" + installerContext.getTaskId() + ":" + installerContext.getServiceName();
            // A cache miss gives an empty list, so no pack configs override anything and the loop
            // below changes nothing.
            List<ContrastExportConfig> contrastExportConfigList = Optional.ofNullable((List<ContrastExportConfig>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", redisKey)).orElse(new ArrayList<>());
            CaseInsensitiveMap<String, ContrastExportConfig> contrastExportConfigMap = new CaseInsensitiveMap();

            for (ContrastExportConfig packConfig : contrastExportConfigList) {
                contrastExportConfigMap.put(packConfig.geteId(), packConfig);
            }
            for (ExportConfig currConfig : configList) {
                // This line assumes every config has a parsed configDetailBean, which is only set
                // above when configDetail is not blank.
                for (EiSubModuleConfig subConfig : currConfig.getConfigDetailBean().getSubModuleConfigList()) {
                    //只处理属于当前导入类型（或未指定类型）的子模块配置
                    if (!StringUtils.isEmpty(subConfig.getBelongIeType()) && !installerContext.getIetype().equalsIgnoreCase(subConfig.getBelongIeType())) {
                        continue;
                    }
                    //未设置子表标签时使用默认标签
                    String subTag = StringUtils.isNotEmpty(subConfig.getSubTag())?subConfig.getSubTag():"ei_default_sub_table_tag";
                    List<String> packSubGroupKey = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList();
                    // A sub-table is used only when subTable is "1" and the tag is not the
                    // normal-table tag; an empty tag counts as the default sub-table tag.
                    boolean useSub = "1".equalsIgnoreCase(subConfig.getSubTable()) && !"ei_normal_table_tag".equalsIgnoreCase(subTag);
                    //已设置并且目标环境没有子表标签, 直接取刚刚生成打包的数据。
                    ContrastExportConfig packConfig = contrastExportConfigMap.get(currConfig.getEId());
                    // Only when the target environment has no homology marker for this sub-tag are
                    // the key rule, update flag and operation type taken from the config cached at
                    // pack time.
                    if (useSub && !packSubGroupKey.contains(subTag) && Objects.nonNull(packConfig)) {
                        currConfig.setPrimaryKeyRule(packConfig.getPrimaryKeyRule());
                        currConfig.setExistUpdate(packConfig.getExistUpdate());
                        currConfig.setOptType(packConfig.getOptType());
                    }
                }
            }
        }
    }

    private void setWorkFlowMode(EbuilderInstallerContext installerContext, ExportConfig x){
        if (MapUtils.isNotEmpty(installerContext.getTransferMap())) {
            Map<Object, Object> transferMap = installerContext.getTransferMap();
            Boolean workflowMode = (Boolean) transferMap.get("workflowMode");
            // The cast value is unboxed, so transferMap must hold a Boolean under "workflowMode"
            // whenever the map is not empty.
            if (workflowMode && (x.getServiceName().equalsIgnoreCase("weaver-wfsdk-ebuilder-service"))) {
                x.setServiceName("weaver-workflow-pathdef-service");
            }
        }
    }

    /**
     * 设置本地变量
     * @param installerContext
     * @param exportConfigs
     */
    private void setLocal(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs) {
        // The export configs are refreshed before the primary key maps are built from them.
        this.updateExportConfigList(exportConfigs);

        Map<String, Map<String, String>> tablePkMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tablePkList = new CaseInsensitiveMap<>();
        exportConfigs.forEach(item -> {
            // A composite primary key yields several entries; the key list keeps the order of the
            // map's keys.
            Map<String, String> pkMap = ImportUtils.getPkMap(item.getPrimaryKey());
            List<String> pkList = new ArrayList<>(pkMap.keySet());
            String tableName = item.getEId();
            tablePkMap.put(tableName, pkMap);
            tablePkList.put(tableName, pkList);
        });

        Map<String, String> queryTargetMap = installerContext.getQueryTargetMap();
        if (MapUtils.isNotEmpty(queryTargetMap)) {
            // toMap throws on duplicate eIds, so each table id must appear only once in
            // exportConfigs.
            Map<String, ExportConfig> collect = exportConfigs.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));
            for (String eid : queryTargetMap.keySet()) {
                // Every key of queryTargetMap must be a configured table id, since the lookup
                // result is used without a null check.
                collect.get(eid).setCompareColumns(queryTargetMap.get(eid));
            }
        }
        // The per-thread maps are replaced on each call and read later by dataPartition and
        // sepcialUpdate in the same thread; they are not cleared here.
        tablePkMapLocal.set(tablePkMap);
        tablePkListLocal.set(tablePkList);
    }

    /**
     * insert 整表处理
     * @param insertRecord
     * @param installerContext
     * @param exportConfig
     * @param fields
     */
    private void specialInsert(List<Map<String, Object>> insertRecord, EbuilderInstallerContext installerContext,
                               ExportConfig exportConfig, List<Map<String, String>> fields, Map fileIdMap, String imgField) {
        String serviceName = exportConfig.getServiceName();
        //数据库类型
        String databaseTypeName =  DatabaseUtil.getDatabaseId();
        //模块
        String module = exportConfig.getModule();
        for (Map<String, Object> record : insertRecord) {
            //处理自定义图片
            installerCommonService.updateImg(fileIdMap, imgField,record);
            //编辑SQL，执行SQl
            executeSqlService.executeInsertSql(installerContext,exportConfig,fields,record);
        }
    }

    /**
     * update 整表处理
     * @param updateRecord
     * @param installerContext
     * @param exportConfig
     * @param fields
     */
    private void sepcialUpdate(List<Map<String, Object>> updateRecord, EbuilderInstallerContext installerContext,
                               ExportConfig exportConfig, List<Map<String, String>> fields, Map fileIdMap, String imgField) {
        String serviceName = exportConfig.getServiceName();
        //数据库类型
        String databaseTypeName =  DatabaseUtil.getDatabaseId();
        //模块
        String module = exportConfig.getModule();
        Map<String, List<String>> tablePkList = tablePkListLocal.get();
        List<String> pkList = tablePkList.get(exportConfig.getEId());
        List<String> splitPkList = new ArrayList<>(pkList);
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        // Unless the tenant column is configured as "no", it is added to the key columns,
        // defaulting to "tenant_key" when blank.
        if (!"no".equalsIgnoreCase(tenantKeyColumn)) {
            if (StringUtils.isBlank(tenantKeyColumn)) {
                tenantKeyColumn = "tenant_key";
            }
            splitPkList.add(tenantKeyColumn);
        }
        for (Map<String, Object> record : updateRecord) {
            installerCommonService.updateImg(fileIdMap, imgField,record);
            // The column name and data type lists are rebuilt for every record, from the same
            // fields list each time.
            Map<String, String> fieldMap = new HashMap<>();
            List<String> fieldList = new ArrayList<>();
            fields.forEach(x->{
                fieldList.add(x.get("columnname"));
                fieldMap.put(x.get("columnname"),x.get("datatype"));
            });
            //按字段类型对更新列做特殊处理
            Map<String, Object> caseRecord = ImportUtils.specialTreatmentUpdateColumn(installerContext,exportConfig,fieldMap,fieldList,record);
            executeSqlService.executeUpdateSql(installerContext,exportConfig,fields,caseRecord);
        }
    }

    /**
     * 数据的组装
     * @param idMap
     */
    private void dataPartition(String tenantKey, List<ExportConfig> configList,
                               Map<String, List<Map<String, Object>>> dataMap,
                               Map<String, Map<Object, Object>> idMap,
                               Map<String, List<Map<String, Object>>> updateMap,
                               Map<String, List<Map<String, Object>>> insertMap,
                               Map<String, List<Map<String, Object>>> deleteMap,
                               Map<String, Map<Object, Map<String, Object>>> targetDataRecordMap) {
        Map<String, Map<String, String>> tablePkMap = tablePkMapLocal.get();
        Map<String, List<String>> tablePkList = tablePkListLocal.get();
        // Tables are handled in ascending order of primary key column count, so single-key tables
        // fill idMap before composite-key tables whose key mapping can look up those new ids.
        configList = configList.stream().sorted(Comparator.comparingInt(var -> tablePkList.get(var.getEId()).size())).collect(Collectors.toList());
        for (ExportConfig config : configList) {
            List<Map<String, Object>> deleteList = new ArrayList<>();
            List<Map<String, Object>> insertList = new ArrayList<>();
            List<Map<String, Object>> updateList = new ArrayList<>();
            Set<Object> tableExistOldIdSet = new HashSet<>();
            try{
                String eId = config.getEId();
                Map<String, String> pkMap = tablePkMap.get(eId);
                List<String> pkList = tablePkList.get(eId);
                List<Map<String, Object>> recordList = dataMap.get(eId);
                Map<Object, Object> tableIdMap = idMap.get(eId);
                if (MapUtils.isEmpty(tableIdMap)) {
                    tableIdMap = new HashMap<>();
                }
                // The key set is copied before the loop because insert branches add to tableIdMap;
                // without the copy, a later record with a repeated key would be treated as an
                // update of a row inserted in this same run.
                Set<Object> tableOldKeySet = new HashSet<>(tableIdMap.keySet());
                if (CollectionUtils.isEmpty(recordList)){
                    // With no imported records, a non-empty id mapping means every existing target
                    // row of this table is queued for deletion and the table's mapping is cleared.
                    if (MapUtils.isNotEmpty(tableIdMap)){
                        //导入数据为空时，目标环境已有的数据全部删除
                        deleteList.addAll(targetDataRecordMap.get(eId).values());
                        idMap.put(eId, null);
                    }
                    // Empty lists are still put for each table so callers find an entry for every
                    // configured table.
                    insertMap.put(eId, insertList);
                    updateMap.put(eId, updateList);
                    deleteMap.put(eId, deleteList);
                    continue;
                }

                //通过配置的primaryKey，区分哪些是update的，哪些是insert的
                for (Map<String,Object> record : recordList){
                    //根据主键获取主键匹配的oldValue的值
                    Object pkValueMatchKey = ImportUtils.getPkValueMatchKey(pkList, record);
                    tableExistOldIdSet.add(pkValueMatchKey);
                    //判断主键为pkValueMatchKey的数据，是否已经插入过
                    if (tableOldKeySet.contains(pkValueMatchKey)) {
                        ImportUtils.getUpdateNewPkValue(pkMap, record, tableIdMap,idMap);
                        updateList.add(record);
                    } else {
                        // New ids follow the table's primaryKeyRule, which fillDefaultConfig
                        // defaults to IDGENERATOR when blank; the old-to-new pair is stored so
                        // later tables can map references.
                        Object newPk = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(), tenantKey, pkMap, record, tableIdMap, idMap);
                        tableIdMap.put(pkValueMatchKey, newPk);
                        insertList.add(record);
                    }
                }
                // Old keys present in the target mapping but absent from the imported records are
                // rows to delete, e.g. mapping keys {1,2,3} and import keys {1,3} give subtract
                // [2].
                List<Object> subtract = (List<Object>)CollectionUtils.subtract(tableIdMap.keySet(), tableExistOldIdSet);
                if (CollectionUtils.isNotEmpty(subtract)){
                    Map<Object, Map<String, Object>> collect = targetDataRecordMap.get(eId);
                    for (Object oldId : subtract) {
                        // The target row map is keyed by new id, so the old key is first mapped
                        // through tableIdMap to reach the existing target record.
                        deleteList.add(collect.get(tableIdMap.get(oldId)));
                    }
                }
                idMap.put(eId, tableIdMap);
                insertMap.put(eId, insertList);
                updateMap.put(eId, updateList);
                deleteMap.put(eId, deleteList);
            }catch (Exception e){
                logger.info("[installer-sql-update-buildUpdateIdMap error] , msg :{}",e.getMessage());
                throw e;
            }
        }
    }

    /**
     * 查询数据库中现有的对比字段的集合
     * dataMap 文件的结构：{table1:[{},{}]}
     */
    private Map<String , List<Map<String ,Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext ,List<ExportConfig> compareColumnQueryConfig,
                                                                             Map<String, Map<Object, Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap) {

        //存储按照表分组的数据库匹配到的数据
        Map<String ,List<Map<String ,Object>>> targetDataBaseRecords = new CaseInsensitiveMap<>();

        Map<String, List<String>> pkListLocal = tablePkListLocal.get();

        //首先需要整理对比字段的存储
        Map<String , Map<String ,String>> compareMap = new CaseInsensitiveMap<>();
        compareColumnQueryConfig.forEach(item -> compareMap.put(item.getEId() , ImportUtils.getPkMap(item.getCompareColumns())));
        compareColumnQueryConfig = compareColumnQueryConfig.stream().sorted(Comparator.comparingInt(var -> compareMap.get(var.getEId()).values().size())).collect(Collectors.toList());
        if(logger.isInfoEnabled()){
            logger.info("对比字段关系维护 为 {}", JSONObject.toJSONString(compareMap));
        }
        for (ExportConfig exportConfig : compareColumnQueryConfig){
            String eId = exportConfig.getEId();
            logger.info(eId + "表开始进行对比字段处理");
            List<Map<String ,Object>> tableDataList = dataMap.get(eId);
            if(CollectionUtils.isEmpty(tableDataList)){
                continue;
            }

            String rootColumn = exportConfig.getRootColumn();
            String[] split = null;
            if(StringUtils.isNotBlank(rootColumn)){
                split = rootColumn.split(":");
            }
            //获取主键字段
            List<String> pkList = pkListLocal.get(eId);
            //获取查询匹配字段
            String compareColumns = exportConfig.getCompareColumns();

            String tenantKeyColumn = exportConfig.getTenantKeyColumn();
            String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
            String tableName = exportConfig.getTableName();
            if(StringUtils.isBlank(deleteTypeColumn)){
                deleteTypeColumn = "delete_type";
            }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                deleteTypeColumn = null;
            }

            //按照对比字段查询数据进行匹配
            List<String> compareColumnList = new ArrayList<>(compareMap.get(eId).keySet());
            Map<String, List<String>> whereContextMap = new CaseInsensitiveMap<>();

            Set<Object> allCompareValue = new HashSet<>();
            tableDataList.forEach(item -> {
                allCompareValue.add(ImportUtils.getCompareNewPk(compareMap.get(eId),item,tempIdMap));
            });

            ImportUtils.buildCacheField3(compareColumnList, compareColumns, new ArrayList<>(allCompareValue), whereContextMap);
            Collection<List<String>> whereContextList = whereContextMap.values();

            allCompareValue.removeIf(Objects::isNull);
            //每批30个对比值
            int bout = allCompareValue.size() / 30;
            int boutVar = allCompareValue.size() % 30;

            if(boutVar != 0){
                bout ++;
            }

            List<Map<String, Object>> targetTableList = new ArrayList<>();
            logger.info(eId + "表,bout值：{}", bout);
            for (int i = 0; i < bout; i++) {

                //存储组装好的where条件内容
                List<String> whereContextItemList = new ArrayList<>();
                int finalI = i;
                whereContextList.forEach(item ->{
                    whereContextItemList.add(item.get(finalI));
                });

                String whereContext = String.join(" and ", whereContextItemList);

                //按照企业号进行隔离，不想过滤企业号和主键机主键含有租户信息设置为no
                if(!tenantKeyColumn.equalsIgnoreCase("no")){
                    whereContext += (" and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'");
                }

                if(StringUtils.isNotBlank(deleteTypeColumn)){
                    whereContext += (" and " + deleteTypeColumn + " ='0'");
                }

                List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, exportConfig, whereContext);
                if (logger.isInfoEnabled()) {
                    logger.info("对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", eId, whereContext, JSONObject.toJSONString(tempData));
                }
                targetTableList.addAll(tempData);
            }

            targetDataBaseRecords.put(eId , targetTableList);

            //填充新老id的映射关系
            //获取用户表的数据
            Map<Object , Map<String ,Object>> userData = tableDataList.stream().collect(Collectors.toMap(item -> ImportUtils.getPkValueMatchKey(compareColumnList , item), item -> item , (k1 , k2) -> k1));
            //获取数据库中的表的数据
            Map<Object , Map<String ,Object>> targetData = targetTableList.stream().collect(Collectors.toMap(item -> ImportUtils.getPkValueMatchKey(compareColumnList , item) , item -> item , (k1 , k2) -> k1));

            //获取该表中老id，和新的值的映射关系
            Map<Object, Object> tempTableIdMap = Optional.ofNullable(tempIdMap.get(tableName)).orElse(new CaseInsensitiveMap<>());
            for (Object match : userData.keySet()){
                Map<String, Object> tempTargetData = targetData.get(match);
                Map<String, Object> tempUserData = userData.get(match);

                //判断该条数据对比字段是否能够在数据库中找到
                if(MapUtils.isNotEmpty(tempTargetData)){
                    logger.info("对比字段匹配成功 match is [{}] , eid is [{}]", match, eId);

                    //把id映射关系放在map中
                    tempTableIdMap.put(ImportUtils.getPkValueMatchKey(pkList , tempUserData) , ImportUtils.getPkValueMatchKey(pkList , tempTargetData));

                }else{
                    logger.info("对比字段匹配失败 match is [{}] , eid is [{}]", match, eId);
                    if(StringUtils.isNotBlank(rootColumn)) {
                        //父级字段为空时终止导入
                        if(Objects.isNull(tempUserData.get(split[0]))){
                            throw new EbInstallerException(split[1]);
                        }
                    }
                }
            }
            tempIdMap.put(eId,tempTableIdMap);
            logger.info(eId + "对比字段处理完成");
        }

        return targetDataBaseRecords;
    }

    /**
     * 去除配置各字段的首尾空白
     *
     * @param listBean
     */
    private void updateExportConfigList(List<ExportConfig> listBean) {
        for (int i = 0; i < listBean.size(); i++) {
            ExportConfig bean = listBean.get(i);
            bean.setEId(Util.null2String(bean.getEId()).trim());
            bean.setTableName(Util.null2String(bean.getTableName()).trim());
            bean.setSelectContent(Util.null2String(bean.getSelectContent()).trim());
            bean.setFromContent(Util.null2String(bean.getFromContent()).trim());
            bean.setWhereCondition(Util.null2String(bean.getWhereCondition()).trim());
            bean.setColumnCache(Util.null2String(bean.getColumnCache()).trim());
            bean.setImgField(Util.null2String(bean.getImgField()).trim());
        }
    }

    @Override
    public void handlePostProcess(PostProcessContext postProcessContext){
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = postProcessContext.getServerIdMap();
        serverIdMap.replaceAll((k, v)-> {
            return ImportUtils.format(v);
        });
        List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(postProcessContext.getIetype(), postProcessContext.getServerName(), postProcessContext.getImportType());
        try {
            //处理全局id更新
            ebInstallerGlobalIdUpdateHandle.postFinalHandle(postProcessContext);
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                //进行公共的后处理
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.postFinalHandle(postProcessContext);
                }
            }
        } catch (Exception e) {
            String key = postProcessContext.getApplicationName() + ":" + "installerPostStatus" + ":" + postProcessContext.getTaskId() + ":";
            if (Objects.nonNull(postProcessContext.getNewAppId())) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", key + postProcessContext.getNewAppId(), e.getMessage(), postProcessContext.getTaskId() + "");
            } else {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", key + postProcessContext.getNewExportId(), e.getMessage(), postProcessContext.getTaskId() + "");
            }
            logger.error("handlePostProcess报错信息：{}", e);
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(postProcessContext.getTaskId()), postProcessContext.getServerName(), e, "try_catch");
        }
        dynamicQueueService.sendCallBackInterface(postProcessContext);
    }

    @Override
    public void installerFinalResultCallback(InstallerFinalResultContext finalResultContext){
        List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(finalResultContext.getIetype(), finalResultContext.getServiceName(), finalResultContext.getImportType());
        try {
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                //进行公共的后处理
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.installerFinalResultCallback(finalResultContext);
                }
            }
        } catch (Exception e) {
            logger.error("installerFinalResultCallback ==> occur error:{}", e.getMessage(), e);
        }
    }

    @Override
    public Map<String,Map<Object,Object>> specialUpdateHandling(List<EbuilderInstallerContext> installerContextList) {
        if(logger.isInfoEnabled()){
            logger.info("人事数据处理接收到请求，参数为：{}", JSON.toJSONString(installerContextList));
        }
        Set<String> ieTypeSet = installerContextList.stream().map(EbuilderInstallerContext::getIetype).collect(Collectors.toSet());
        //按照ietype查询所有的config列表,然后再进行配置过虑
        Map<String, List<ExportConfig>> collect = purchaseUtil.filterServicesForExportConfig(importDatasMapper.queryAllConfigByIeType(ieTypeSet)).stream().collect(Collectors.groupingBy(ExportConfig::getIeType));
        Map<String, Map<Object, Object>> allIdMap = new CaseInsensitiveMap<>();
        for (EbuilderInstallerContext installerContext : installerContextList) {
            List<ExportConfig> exportConfigs = collect.get(installerContext.getIetype());
            setLocal(installerContext,exportConfigs);

            try {
                if(CollectionUtils.isEmpty(exportConfigs)){
                    continue;
                }
                //重建数据
                Map<String, List<Map<String, Object>>> dataMap = ImportUtils.rebuildDatas(JSON.parseObject(StrUtil.isNotBlank(installerContext.getDataMap())?installerContext.getDataMap():"{}", new TypeReference<Map<String, List<Map<String, Object>>>>() {},new Feature[0]));

                //每个表和老主键到新主键的对应关系
                Map<String ,Map<Object ,Object>> idMap = new CaseInsensitiveMap<>();

                //查询数据库中表对对比字段，填充老主键和新主键的映射关系
                queryCurrentTableCompare(installerContext,exportConfigs.stream().filter(item -> StringUtils.isNotBlank(item.getCompareColumns())).collect(Collectors.toList()) ,idMap, dataMap);

                Map<String, List<Map<String, Object>>> insertMap = new CaseInsensitiveMap<>();
                Map<String, List<Map<String, Object>>> updateMap = new CaseInsensitiveMap<>();
                this.dataPartition(installerContext.getTenantKey(), exportConfigs, dataMap, idMap, updateMap, insertMap, new CaseInsensitiveMap<>(), new CaseInsensitiveMap<>());
                idMap.forEach((k,v)-> {
                    Map<Object, Object> tempMap = allIdMap.get(k);
                    if(MapUtils.isEmpty(tempMap)){
                        allIdMap.put(k, v);
                    }else{
                        allIdMap.get(k).putAll(v);
                    }
                });
                installerCommonService.handleForeignKey(updateMap,exportConfigs,installerContext,idMap);
                installerCommonService.handleForeignKey(insertMap,exportConfigs,installerContext,idMap);
                for(ExportConfig exportConfig : exportConfigs) {
                    List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
                    Map fileIdMap = installerContext.getFileIdMap();
                    String imgField = exportConfig.getImgField();
                    this.specialInsert(insertMap.get(exportConfig.getEId()), installerContext, exportConfig, fields, fileIdMap, imgField);
                    this.sepcialUpdate(updateMap.get(exportConfig.getEId()), installerContext, exportConfig, fields, fileIdMap, imgField);
                }
            }finally {
                tablePkMapLocal.remove();
                tablePkListLocal.remove();
            }
        }
        if(logger.isInfoEnabled()){
            logger.info("人事数据处理结束，结果为：{}", JSON.toJSONString(allIdMap));
        }
        return allIdMap;
    }

    private EbuilderInstallerStatus buildInstallerStatus(EbuilderInstallerContext installerContext) {
        EbuilderInstallerStatus installerStatus = new EbuilderInstallerStatus();
        installerStatus.setId(IdGenerator.generate());
        installerStatus.setTaskId(installerContext.getTaskId() + "");
        installerStatus.setEmployeeId(installerContext.getEmployeeId() + "");
        installerStatus.setUserId(installerContext.getUserId());
        installerStatus.setUserName(installerContext.getUserName());
        installerStatus.setTenantKey(installerContext.getTenantKey());
        installerStatus.setEteamsId(installerContext.getEteamsId());
        installerStatus.setServiceName(installerContext.getServiceName());
        installerStatus.setApplicationName(installerContext.getServiceName());
        installerStatus.setPublishkitGroupKey(installerContext.getPublishkitGroupKey());
        if (Objects.nonNull(installerContext.getOldAppId())) {
            installerStatus.setNewAppId(installerContext.getNewAppId() + "");
            installerStatus.setOldAppId(installerContext.getOldAppId() + "");
            installerStatus.setAppName(installerContext.getAppName());
        } else {
            installerStatus.setOldExportId(installerContext.getOldExportId());
            installerStatus.setNewExportId(installerContext.getNewExportId());
            installerStatus.setExportName(installerContext.getExportName());
            installerStatus.setOldFormId(installerContext.getExportFormId());
            installerStatus.setNewFormId(installerContext.getUpdateExportFormId());
        }
        installerStatus.setIetype(installerContext.getIetype());
        installerStatus.setImportType(installerContext.getImportType());
        installerStatus.setFileId(installerContext.getFileId());
        installerStatus.setImgIdMap(installerContext.getFileIdMap());
        installerStatus.setIp(installerContext.getIp());
        installerStatus.setDevice(installerContext.getDevice());
        installerStatus.setRequestUri(installerContext.getRequestUri());
        installerStatus.setRequestUrl(installerContext.getRequestUrl());
        installerStatus.setCreateTime(new Date());
        installerStatus.setNewExportId(installerContext.getNewExportId());
        installerStatus.setTargetType(installerContext.getTargetType());
        installerStatus.setConfig(installerContext.getConfig());
        installerStatus.setExportIdIetypeMap(installerContext.getExportIdIetypeMap());
        installerStatus.setRetryEnable(installerContext.isRetryEnable());
        installerStatus.setBigCacheParseSupport(Optional.ofNullable(installerContext.getBigCacheParseSupport()).orElse(new HashMap<>()));
        installerStatus.setOtherCheck(Optional.ofNullable(installerContext.getOtherCheck()).orElse(new HashMap<>()));
        installerStatus.setRetryTaskId(installerContext.getRetryTaskId());
        installerStatus.setPollImport(installerContext.isPollImport());
        installerStatus.setSegmentMark(installerContext.getSegmentType());
        installerStatus.setIeFuncSwitchMap(installerContext.getIeFuncSwitchMap());
        installerStatus.setForceUpdate(installerContext.isForceUpdate());
        installerStatus.setCustomParams(installerContext.getCustomParams());
        installerStatus.setTransferMap(installerContext.getTransferMap());
        return installerStatus;
    }

    /**
     * Runs one service's import of new data from start to finish. The steps are: parse the data,
     * run the interceptor stages, map old IDs to new ones, replace foreign keys, insert each table
     * in order, then cache the results and send them to the result MQ. Each interceptor stage may
     * replace dataMap, configList and idMap, so later steps must always read the reassigned
     * locals, not the first values.
     */
    private void insertData(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, List<ExportConfig> configList) {
        Long taskId = installerContext.getTaskId();
        StopWatch stopWatch = new StopWatch("数据迁入新增计时任务开启,taskId:"+taskId);
        String newExportId=installerContext.getNewAppId()==null?installerContext.getNewExportId():String.valueOf(installerContext.getNewAppId());
        stopWatch.start("导入数据处理");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_DATA_MAP_PARSE);
        Map<String, List<Map<String, Object>>> dataMap = handleData(installerContext, installerStatus, configList);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"dataMap生成结束");
        cacheServiceEid(installerContext, dataMap);
        // With no parsed data, the task ends early, so no interceptor, ID mapping or insert ever
        // runs.
        if (MapUtils.isEmpty(dataMap)) {
            logger.error("原始数据为空，检查该服务【{}】处理数据是否为空，或文件传输过程出现问题，文件ID：{}", installerContext.getServiceName(), installerContext.getDataFileId(), new Exception());
            installerCommonService.earlyEnd(installerStatus);
            exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"执行earlyEnd");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.COMMON_EMPTY_DATA_MAP);
            stopWatch.stop();
            return;
        }
        stopWatch.stop();
        stopWatch.start("配置数据处理");
        EIReportUtil.importLog("~~~ 配置数据处理", null,true);
        // 对配置数据进行处理
        configList = handleConfigListData(configList);
        stopWatch.stop();
        //拦截类实现
        stopWatch.start("获取拦截类实现");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_QUERY_SERVICE_INTERCEPTOR);
        List<EbInstallerHandleService> interceptChain = getHandleServices(installerContext);
        stopWatch.stop();
        //触发实现的服务列表
        stopWatch.start("主服务触发关联服务业务拦截列表");
        Set<String> triggerServiceSet = getTriggerService(installerContext, configList, dataMap);
        stopWatch.stop();

        //触发实现的表列表
        stopWatch.start("主服务触发关联表业务拦截列表");
        Set<String> triggerTableSet = getTriggerTable(installerContext, configList);
        stopWatch.stop();

        //原始主键和数据库自增ID对应关系
        stopWatch.start("获取原始ID -> 数据库当前ID映射");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_BUILD_ID_DB_MAP);
        Map<String, Map<Object, Object>> idDbMap = buildIdDbMap(configList, installerContext, dataMap);
        stopWatch.stop();

        //构建组织映射
        stopWatch.start("构建配置及组织数据");
        installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.INSERT_BUILD_AUTH_DATA);
        installerOrgMappingHandleService.buildAuthData(installerContext, dataMap, configList);
        installerCusMappingService.buildCustomMappingData(installerContext, dataMap,configList);
        stopWatch.stop();

        //i18n数据处理
        stopWatch.start("i18n数据处理");
        I18nDataHandleSupport.handleData(installerContext, dataMap);
        stopWatch.stop();

        //应用级配置处理
        stopWatch.start("应用级配置处理,系统表");
        eiBindConfigDataUtil.bindDataSpecialCommonHandle(installerContext, configList, dataMap, null);
        stopWatch.stop();

        stopWatch.start("设置回滚基础信息");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_INIT_ROLL_BACK_BASE_INFO);
        rollBackHandler.initRollBackBaseInfo(installerContext, configList);
        stopWatch.stop();

        Map<Object, Object> dynamicTableMap = new HashMap<>(); // 维护的动态表映射
        Map<String, String> currentDynamicTableMap = new HashMap<>(); // 本服务维护的动态表映射

        Map<String, String> strMappingMap = installerContext.getStrMappingMap();
        if (CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入前置配置处理PrePrimaryKey");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_PRE_HANDLE_DATA_MAP);
            EbPrePrimaryKeyInstallerServiceContext preServiceContext = new EbPrePrimaryKeyInstallerServiceContext(installerContext, dataMap, configList);
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.prePrimaryKeyHandle(preServiceContext);
            }
            if (MapUtils.isNotEmpty(preServiceContext.getTransferMap())){
                logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}",taskId, preServiceContext.getTransferMap());
                installerContext.setTransferMap(preServiceContext.getTransferMap());
                installerStatus.setTransferMap(preServiceContext.getTransferMap());
            }

            dataMap = preServiceContext.getDataMap();
            configList = preServiceContext.getExportConfigs();

            // Interceptors may drop all data or configs. The task is then ended early and the
            // remaining steps do not run.
            if (MapUtils.isEmpty(dataMap) || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> insertData ==> prePrimaryKeyHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                return;
            }
            // Results from interceptors may be null, so they are merged through an empty map
            // fallback.
            dynamicTableMap.putAll(Optional.ofNullable(preServiceContext.getDynamicTableMap()).orElse(new HashMap<>()));
            strMappingMap.putAll(Optional.ofNullable(preServiceContext.getStrMappingMap()).orElse(new HashMap<>()));
            rollBackHandler.refreshRollBackBaseInfo(installerContext,configList);
            stopWatch.stop();
        }
        //拦截类实现
        if (CollectionUtils.isNotEmpty(triggerServiceSet)){
            stopWatch.start("导入前置配置处理PrePrimaryKey,主服务通过sapi调用触发关联服务执行业务拦截");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_PRE_HANDLE_DATA_MAP);
            EbPrePrimaryKeyInstallerServiceContext context = dynamicQueueService.sendInstallerTriggerTaskByRest("prePrimaryKeyHandle",triggerServiceSet, new EbPrePrimaryKeyInstallerServiceContext(installerContext, dataMap, configList));
            if (MapUtils.isNotEmpty(context.getDataMap())){
                dataMap =ImportUtils.rebuildDatas(context.getDataMap());
            }
            if (CollectionUtils.isNotEmpty(configList)){
                configList = context.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(context.getTransferMap())) {
                installerContext.setTransferMap(context.getTransferMap());
            }
            if (MapUtils.isNotEmpty(context.getCustomParams())) {
                Optional.ofNullable(installerContext.getCustomParams()).orElse(new HashMap<>()).putAll(context.getCustomParams());
            }
            rollBackHandler.refreshRollBackBaseInfo(installerContext,configList);
            dynamicTableMap.putAll(Optional.ofNullable(context.getDynamicTableMap()).orElse(new HashMap<>()));
            strMappingMap.putAll(Optional.ofNullable(context.getStrMappingMap()).orElse(new HashMap<>()));
            stopWatch.stop();
        }

        //存储跨服务表的需要跨服务处理的公共表数据
        Map<String, Set<String>> tableIsCommonRecord = new CaseInsensitiveMap<>(128);
        //存储跨服务生成的自定义主键替换
        Map<String, Map<Object, Object>> nowCrossServerTmpPkMap = new CaseInsensitiveMap<>(128);
        stopWatch.start("dataMap主键替换");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_INIT_ID_MAP);
        // idMap is keyed by table, and each entry maps an original primary key to a new one.
        // Custom keys generated for cross-service tables and the common-record sets are filled in
        // the same call.
        Map<String, Map<Object, Object>> idMap = initTableNewId(dataMap, configList, installerContext, installerStatus, tableIsCommonRecord, nowCrossServerTmpPkMap);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"dataMap主键替换结束");
        stopWatch.stop();
        stopWatch.start("idMap处理");
        EIReportUtil.importLog("~~~ idMap处理", null, true);
        idMap = ImportUtils.format(idMap);
        stopWatch.stop();
        String packingDatabaseId = Util.null2String(baseCache.get("ebuilder-installer", "packingDatabaseId:" + taskId));
        if (CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入前置处理Pre");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_PRE_HANDLE_ID_MAP);
            EbPreInstallerServiceContext preServiceContext = new EbPreInstallerServiceContext(idDbMap, installerContext, dataMap, configList, idMap, packingDatabaseId);
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.preHandle(preServiceContext);
            }
            if (MapUtils.isNotEmpty(preServiceContext.getTransferMap())) {
                installerContext.setTransferMap(preServiceContext.getTransferMap());
                logger.info("TaskId:{}, preHandle getTransferMap:{}", taskId, preServiceContext.getTransferMap());
            }
            if (MapUtils.isNotEmpty(preServiceContext.getModuleEcodeMap())) {
                installerContext.setModuleEcodeMap(preServiceContext.getModuleEcodeMap());
            }
            if (CollectionUtils.isNotEmpty(preServiceContext.getEcodeAppBindDtos())) {
                installerContext.setAppBindDtos(preServiceContext.getEcodeAppBindDtos());
            }
            dataMap = preServiceContext.getDataMap();
            idMap = preServiceContext.getIdMap();
            configList = preServiceContext.getExportConfigs();
            //动态表主键映射
            dynamicTableMap.putAll(Optional.ofNullable(preServiceContext.getDynamicTableMap()).orElse(new HashMap<>()));
            if (MapUtils.isEmpty(dataMap) || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> insertData ==> preHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                return;
            }
            rollBackHandler.refreshRollBackBaseInfo(installerContext,configList);
            stopWatch.stop();
        }
        //拦截类实现
        if (CollectionUtils.isNotEmpty(triggerServiceSet)){
            if (logger.isInfoEnabled()){
                logger.info("TempLog,TaskId:{},导入前置处理Pre跨服务拦截器的IdMap is:{}",taskId,JSON.toJSONString(idMap));
            }
            stopWatch.start("导入前置处理Pre,主服务通过sapi调用触发关联服务执行业务拦截");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_PRE_HANDLE_ID_MAP);
            EbPreInstallerServiceContext context = dynamicQueueService.sendInstallerTriggerTaskByRest("preHandle",triggerServiceSet, new EbPreInstallerServiceContext(installerContext, dataMap, configList, idMap));
            if (MapUtils.isNotEmpty(context.getDataMap())){
                dataMap =ImportUtils.rebuildDatas(context.getDataMap());
            }
            if (MapUtils.isNotEmpty(context.getIdMap())){
                idMap =ImportUtils.format(context.getIdMap());
            }
            if (CollectionUtils.isNotEmpty(configList)){
                configList = context.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(context.getTransferMap())) {
                logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                installerContext.setTransferMap(context.getTransferMap());
            }
            if (MapUtils.isNotEmpty(context.getCustomParams())) {
                logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                Optional.ofNullable(installerContext.getCustomParams()).orElse(new HashMap<>()).putAll(context.getCustomParams());
            }
            if (CollectionUtils.isNotEmpty(context.getEcodeAppBindDtos())) {
                installerContext.setAppBindDtos(context.getEcodeAppBindDtos());
            }
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
            strMappingMap.putAll(Optional.ofNullable(context.getStrMappingMap()).orElse(new HashMap<>()));
            stopWatch.stop();
        }

        stopWatch.start("处理ecode预导入, 提前获取到ecodeId数据");
        // Pre-import pass that gets ecode IDs early. Its result, ecodeIdMap, is passed back in to
        // the full ecode import once the cross-service idMap is known.
        Map<Object, Object> ecodeIdMap = installerCommonService.handleEcodes(installerContext, idMap, new HashMap<>(), configList, dynamicTableMap,
                installerContext.getFileIdMap(), new HashMap<>(), EbuilderEcodeEnums.PRE_IMPORT_APP);
        stopWatch.stop();

        // 处理组合主键预导入
        stopWatch.start("处理组合主键");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_MULTI_PRIKEY);
        handleMultiPriKey(configList, dataMap, idMap);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"处理组合主键结束");
        stopWatch.stop();

        stopWatch.start("处理已存在不需要新增数据的ID映射, 原ID -> 当前租户下对应的数据ID true");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_EXIST_ID_MAP_TRUE);
        Map<String, List<String>> tablePkList = tablePkListLocal.get();
        Map<String,List<Map<String, Object>>> compareNeedUpdateDataMap = new CaseInsensitiveMap<>();
        Map<String,List<Map<String, Object>>> compareNoHandleDataMap = new CaseInsensitiveMap<>();
        // First pass, with the flag true, runs before foreign keys are replaced. It fills
        // compareNeedUpdateDataMap and compareNoHandleDataMap, which the per-table loop uses to
        // split rows into update and skip.
        installerCommonService.handleExistDataIdRelation(installerContext, configList, idMap, dataMap, tablePkList, true,compareNeedUpdateDataMap,compareNoHandleDataMap,new ArrayList<>());
        stopWatch.stop();


        // 业务文件迁移
        Map fileIdMap = installerContext.getFileIdMap();
        logger.info("外键替换逻辑Start");

        //组织关联表外键替换
        stopWatch.start("获取已被组织映射过的数据id，并根据id映射，替换为新生成的id（组织处理在主键生成之前）");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_QUERY_ORG_RELATED_KEY);
        installerCommonService.cacheOrgRelatedKey(installerContext, idMap, configList);
        stopWatch.stop();

        //构建动态表id对应关系
        stopWatch.start("抽取维护动态表的IdMap");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_DYNAMIC_TABLE_ID_MAPPING);
        EiIdMapDataHandleUtils.genDynamicTableIdMapping(dynamicTableMap, idMap);
        stopWatch.stop();
        // 缓存操作记录
        stopWatch.start("缓存IdMap");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_CACHE_ID_MAP);
        installerCommonService.cacheExportIdMap(configList, installerStatus, idMap);
        stopWatch.stop();

        // 缓存需要的跨模块需要数据
        stopWatch.start("缓存跨模块需要数据");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_CACHE_CROSS_SERVER_CONTEXT);
        SystemEiEachServerContext nowServerSystemEiEachServerContext = installerCommonService.cacheSystemEiEachServerContext(installerContext, idMap, dynamicTableMap,new HashMap<>(), nowCrossServerTmpPkMap);
        stopWatch.stop();
        // Snapshot of the dynamic table mapping this service maintains, taken before the
        // foreign-key, preMain and post stages add more. It is what dynamicTableHandleByException
        // receives at the end.
        dynamicTableMap.forEach((k, v) -> {
            String s = currentDynamicTableMap.put(Util.null2String(k), Util.null2String(v));
        });
        stopWatch.start("获取所有关联服务的idMap信息");
        installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.INSERT_WAITING_CROSS_SERVER_CONTEXT);
        EiCrossCtxParam ctxParam = EiCrossCtxParam.builder()
                .taskId(installerStatus.getTaskId())
                .newExportId(installerStatus.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId()))
                .nowServerName(installerStatus.getServiceName())
                .nowServerEiCacheContext(nowServerSystemEiEachServerContext)
                .nowServerConfigMap(configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item)))
                .idMap(idMap).dataMap(dataMap).strMappingMap(strMappingMap).build();
        // Gathers the idMaps of all related services. The result feeds table-name content
        // handling, the ecode import and the foreign-key replacement.
        SystemEiCrossContext crossServerContext = installerCommonService.getCrossServerContext(ctxParam);
        Map<String, Map<Object, Object>> allServerIdMap = crossServerContext.getAllServerIdMap();
        stopWatch.stop();

        // 处理带表名的数据
        stopWatch.start("处理数据中包含表名的数据");
        installerCommonService.handleTableColumnContent(installerContext, crossServerContext, dataMap, configList);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"处理数据中包含表名的数据结束");
        stopWatch.stop();

        // 处理Ecode导入
        stopWatch.start("处理ecode导入, 提前获取到ecodeId数据");
        installerCommonService.handleEcodes(installerContext, idMap, allServerIdMap,  configList, dynamicTableMap, fileIdMap, ecodeIdMap, null);
        stopWatch.stop();

        if (CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入外键处理拦截器处理");
            // The merge function keeps the first value when two keys become the same string after
            // null2String. Without it, toMap would throw on the collision.
            Map<String, String> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_PRE_HANDLE_FOREIGN_KEY);
            EbForeignKeyInstallerServiceContext foreignKeyContext = new EbForeignKeyInstallerServiceContext(installerContext, dataMap, configList, allServerIdMap, idMap,dynamicMapString);
            foreignKeyContext.setFileIdMap(installerContext.getFileIdMap());
            logger.error("TaskId:{},foreignKeyContext tenantKey:{}",taskId,installerContext.getTenantKey());
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.foreignKeyHandle(foreignKeyContext);
            }
            if(MapUtils.isNotEmpty(foreignKeyContext.getTransferMap())){
                logger.info("TaskId:{}, foreignKeyHandle getTransferMap:{}",taskId, foreignKeyContext.getTransferMap());
                installerContext.setTransferMap(foreignKeyContext.getTransferMap());
            }
            dataMap = foreignKeyContext.getDataMap();
            configList = foreignKeyContext.getExportConfigs();
            idMap = foreignKeyContext.getIdMap();
            allServerIdMap = foreignKeyContext.getAllServerIdMap();
            dynamicTableMap.putAll(Optional.ofNullable(foreignKeyContext.getDynamicTableMap()).orElse(new HashMap<>()));
            if (MapUtils.isEmpty(dataMap) || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> insertData ==> foreignKeyHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                return;
            }
            rollBackHandler.refreshRollBackBaseInfo(installerContext,configList);
            stopWatch.stop();
        }
        //拦截类实现
        if (CollectionUtils.isNotEmpty(triggerServiceSet)){
            stopWatch.start("导入外键处理拦截器处理,主服务通过sapi调用触发关联服务执行业务拦截");
            Map<String, String> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_PRE_HANDLE_FOREIGN_KEY);
            EbForeignKeyInstallerServiceContext context = dynamicQueueService.sendInstallerTriggerTaskByRest("foreignKeyHandle",triggerServiceSet, new EbForeignKeyInstallerServiceContext(installerContext, dataMap, configList, allServerIdMap, idMap,dynamicMapString));
            if (MapUtils.isNotEmpty(context.getDataMap())) {
                dataMap = ImportUtils.rebuildDatas(context.getDataMap());
            }
            if (CollectionUtils.isNotEmpty(configList)){
                configList =context.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(context.getTransferMap())){
                logger.info("TaskId:{}, foreignKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                installerContext.setTransferMap(context.getTransferMap());
            }
            if (MapUtils.isNotEmpty(context.getCustomParams())){
                logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                Optional.ofNullable(installerContext.getCustomParams()).orElse(new HashMap<>()).putAll(context.getCustomParams());
            }
            dynamicTableMap.putAll(Optional.ofNullable(context.getDynamicTableMap()).orElse(new HashMap<>()));
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
            stopWatch.stop();
        }
        stopWatch.start("处理外键");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_FOREIGN_KEY);
        // A non-empty cross-service map is preferred because it also covers IDs created by related
        // services. Otherwise only this service's idMap is used.
        if (MapUtils.isNotEmpty(allServerIdMap)){
            installerCommonService.handleForeignKey(dataMap, configList, installerContext, allServerIdMap, fileIdMap);
        }else {
            installerCommonService.handleForeignKey(dataMap, configList, installerContext, idMap, fileIdMap);
        }
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"处理外键结束");
        stopWatch.stop();

        // Removed only after the first foreign-key replacement. This way the dynamic table mapping
        // is used once and left out of the second pass and of everything later.
        idMap.remove("system_ei_dynamic_table"); // 维护的动态表映射不需要进行二次外键替换

        stopWatch.start("处理已存在不需要新增数据的ID映射, 原ID -> 当前租户下对应的数据ID false");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_EXIST_ID_MAP_FALSE);
        List<String> existsForeignUpdateRelEid = new ArrayList<>();
        // Second pass, with the flag false, runs after foreign keys are replaced. Any eIds it
        // reports get a second foreign-key replacement limited to those configs.
        installerCommonService.handleExistDataIdRelation(installerContext, configList, idMap, dataMap, tablePkList, false,compareNeedUpdateDataMap,compareNoHandleDataMap,existsForeignUpdateRelEid);
        if (CollectionUtils.isNotEmpty(existsForeignUpdateRelEid)) {
            List<ExportConfig> needHandlerConfigList = configList.stream().filter(s -> existsForeignUpdateRelEid.contains(s.getEId())).collect(Collectors.toList());
            logger.info(" taskId: {} 新增，二次外键替换 eid范围 is [{}]", installerContext.getTaskId(), JSONObject.toJSONString(existsForeignUpdateRelEid));
            installerCommonService.handleForeignKey(dataMap, needHandlerConfigList, installerContext, idMap, fileIdMap,true);
        }
        stopWatch.stop();

        if (CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入主方法前置处理PreMain");
            Map<Object, Object> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_PRE_HANDLE_INSERT_DATA);
            EbPreMainInstallerServiceContext preMainServiceContext = new EbPreMainInstallerServiceContext(installerContext, dataMap, configList, idMap, fileIdMap, packingDatabaseId, allServerIdMap,dynamicMapString);
            logger.error("TaskId:{},preMainServiceContext tenantKey:{}",taskId,installerContext.getTenantKey());
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.preMainHandle(preMainServiceContext);
            }
            if (MapUtils.isNotEmpty(preMainServiceContext.getTransferMap())){
                logger.info("TaskId:{}, preMainHandle getTransferMap:{}",taskId, preMainServiceContext.getTransferMap());
                installerContext.setTransferMap(preMainServiceContext.getTransferMap());
            }
            dataMap = preMainServiceContext.getDataMap();
            idMap = preMainServiceContext.getIdMap();
            fileIdMap = preMainServiceContext.getFileIdMap();
            configList = preMainServiceContext.getExportConfigs();
            installerStatus.setConfig(preMainServiceContext.getConfig());
            //动态表主键映射
            dynamicTableMap.putAll(Optional.ofNullable(preMainServiceContext.getDynamicTableMap()).orElse(new HashMap<>()));
            if (MapUtils.isEmpty(dataMap) || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> insertData ==> preMainHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                stopWatch.stop();
                return;
            }
            stopWatch.stop();
        }

        //拦截类实现
        if (CollectionUtils.isNotEmpty(triggerServiceSet)){
            stopWatch.start("导入主方法前置处理PreMain,主服务通过sapi调用触发关联服务执行业务拦截");
            Map<Object, Object> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_PRE_HANDLE_INSERT_DATA);
            EbPreMainInstallerServiceContext context = dynamicQueueService.sendInstallerTriggerTaskByRest("preMainHandle",triggerServiceSet, new EbPreMainInstallerServiceContext(installerContext, dataMap, configList, idMap, fileIdMap, packingDatabaseId, allServerIdMap,dynamicMapString));
            if (MapUtils.isNotEmpty(context.getDataMap())) {
                dataMap = ImportUtils.rebuildDatas(context.getDataMap());
            }
            //动态表主键映射
            dynamicTableMap.putAll(Optional.ofNullable(context.getDynamicTableMap()).orElse(new HashMap<>()));
            if (MapUtils.isNotEmpty(context.getIdMap())){
                idMap =ImportUtils.format(context.getIdMap());
            }
            if (CollectionUtils.isNotEmpty(configList)){
                configList =context.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(context.getTransferMap())){
                logger.info("TaskId:{}, preMainHandle getTransferMap:{}", taskId, context.getTransferMap());
                installerContext.setTransferMap(context.getTransferMap());
            }
            if (MapUtils.isNotEmpty(context.getCustomParams())){
                logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                Optional.ofNullable(installerContext.getCustomParams()).orElse(new HashMap<>()).putAll(context.getCustomParams());
            }
            stopWatch.stop();
        }

        // Records idMap as it stands after the preMain stage. The later steps in this method do
        // not reassign idMap.
        installerStatus.setIdMap(JsonUtil.toJsonString(idMap));

        stopWatch.start("动态物理表ID替换");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_DYNAMIC_TABLE);
        installerCommonService.handleDynamicTableForeignKey(dataMap, installerContext, allServerIdMap, dynamicTableMap);
        stopWatch.stop();

        stopWatch.start("处理基础表展示名称（区分是否迁入迁出生成）");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_HANDLE_DISPLAY_NAME);
        installerCommonService.handleDisplayName(installerContext, configList, dataMap, false);
        stopWatch.stop();

        stopWatch.start("修改基础表删除标识，防止页面显示");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_MODIFY_DEL_FLAG);
        modifyDelFlag(configList, dataMap, installerContext);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"修改基础表删除标识结束");
        stopWatch.stop();

        //查询要进行全局id替换的迁出服务
        stopWatch.start("全局id替换，获取缓存数据");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_QUERY_GLOBAL_CONFIG);
        Map<String, List<IeLinkIdDTO>> linkIdMap = installerGlobalIdReplaceService.getCacheLinkIdList(installerStatus, idMap);
        stopWatch.stop();
        boolean doGlobalIdReplace = MapUtils.isNotEmpty(linkIdMap);
        //查询需要进行全局id替换的数据映射
        stopWatch.start("全局id替换，获取历史导入idMap");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_QUERY_GLOBAL_HISTORY_ID_MAP);
        // The history idMap is queried only when there are links to replace. Otherwise the map
        // stays empty.
        Map<String, Map<Object, Object>> linkReplaceIdMap = doGlobalIdReplace ? installerGlobalIdReplaceService.queryLinkIdReplaceIdMap(linkIdMap, installerStatus) : new HashMap<>();
        stopWatch.stop();
        //查询模糊的未被替换的数据
        stopWatch.start("记录未被替换的全局id配置");
        // When global replacement is active, the list starts empty and collects the links left
        // unreplaced per table. Otherwise the fuzzy unreplaced configs are queried now. Either way
        // it is cached after the loop.
        List<IeLinkIdDTO> notReplaceLinkList = doGlobalIdReplace ? new ArrayList<>() : installerGlobalIdReplaceService.queryFuzzyNotReplaceLinkConfig(installerStatus);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"全局ID结束");
        stopWatch.stop();


        //保存所有主键信息
        Map<String, List<Object>> priMap = new CaseInsensitiveMap<>();
        // 操作日志,百分比处理对象
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // Progress strings keep two decimals, for example "18.00%".
        numberFormat.setMinimumFractionDigits(2);

        List<EbuilderInstallerRecordDetail> installerDetails = new ArrayList<>();
        // If eIds repeat, the first config wins. This map is only used to look up errorIgnore.
        Map<String, ExportConfig> configMap = configList.stream().collect(Collectors.toMap(ExportConfig::getEId, x -> x, (k1, k2) -> k1));
        int totalCount = configList.size();
        //存储表-迁移数据的主键列表
        Map<String, Set<String>> handleTableRecord = new CaseInsensitiveMap<>(128);
        //存储表-迁移数据条数
        Map<String, Integer> tableRecordCountMap = new HashMap<>();

        installerCommonService.updateProcessCache(installerContext, "10.00%", InstallerProcessI18nEnum.INSERT_START_INSERT);
        // form_field gets a fixed order that depends on the import type, so it lands at a set
        // place among the other tables when sorted below.
        configList.stream().forEach(config -> {
            if(StringUtils.equals(config.getEId(),"form_field") && StringUtils.equals(installerContext.getIetype(),"ebuilder")){
                config.setiOrder("513");
            }
            if(StringUtils.equals(config.getEId(),"form_field") && StringUtils.equals(installerContext.getIetype(),"workflow")){
                config.setiOrder("4360");
            }
        });
        // Sorting happens after the form_field order override, so the forced order takes effect.
        // The loop inserts tables in this order.
        configList = configList.stream().sorted(Comparator.comparing(ExportConfig::getiOrder)).collect(Collectors.toList());

        for (int i = 0; i < configList.size(); i++) {
            ExportConfig exportConfig = configList.get(i);
            // For the same team, base-data tables are skipped completely. No common-record cache
            // entry is written for them.
            if (installerContext.getTheSameTeam() && "1".equals(exportConfig.getIsBaseData())) {
                continue;
            }
            String tableName = exportConfig.getEId();
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.insertTableStep(tableName));
            //存储当前表需要跨服务处理的公共表数据
            Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(tableName)).orElse(new HashSet<>(0));

            CommonRecordParams params = CommonRecordParams.builder().taskId(String.valueOf(taskId)).eid(tableName).setCommonRecord(nowTableIsCommonRecord)
                    .eidAllRecordList(dataMap.get(tableName)).primaryKey(exportConfig.getPrimaryKey()).build();
            stopWatch.start(tableName + "公用表数据处理");
            //公用表过滤
            List<Map<String, Object>> recordList = installerCommonService.filterTableCommonRecord(params);
            //收集当前表无需处理数据的主键
            Set<String> compareNoHandlePkList = new HashSet<>();
            List<Map<String, Object>> tmpList = Optional.ofNullable(compareNoHandleDataMap.get(tableName)).orElse(new ArrayList<>());
            for (Map<String, Object> item : tmpList) {
                compareNoHandlePkList.add(Util.null2String(ImportUtils.getPkValueMatchKey(tablePkList.get(tableName), item)));
            }
            // The handled set joins the primary keys from the no-handle rows with the common-table
            // record keys. buildInsertIdMappingIeRecord receives it through handleTableRecord.
            compareNoHandlePkList.addAll(params.getHandleTableRecord());
            handleTableRecord.put(tableName, compareNoHandlePkList);
            stopWatch.stop();
            if (exportConfig.getConfigDetailBean() != null
                    && exportConfig.getConfigDetailBean().getBackupConfig() != null
                    && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField())
                    && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                //判断是否启用了单据备份功能
                EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                // Backup is enabled but has no condition, so the whole table is skipped. No
                // common-record cache entry is written.
                if (Objects.isNull(condition)) {
                    //备份条件未设置！不导入该表数据
                    continue;
                }
                //过滤出未满足备份条件的数据再导入
                recordList = recordList.stream().filter(record -> !EiSimpleConditionUtils.recordMeetCondition(record, condition)).collect(Collectors.toList());
            }
            List<Map<String, Object>> updateList = Optional.ofNullable(compareNeedUpdateDataMap.get(tableName)).orElse(new ArrayList<>());
            // Nothing to insert or update, but the table is still marked as processed. This keeps
            // the common-record check after the loop consistent.
            if (CollectionUtils.isEmpty(recordList) && CollectionUtils.isEmpty(updateList)) {
                // Insert progress fills the range from 10% to 90%. For example, with 10 tables,
                // i=0 gives 0.1*0.8+0.1 = "18.00%" and i=9 gives "90.00%".
                String progress = numberFormat.format((double) (i + 1) / totalCount * 0.8 + 0.1);
                installerCommonService.updateProcessCache(installerContext, progress);
                stopWatch.start( tableName + "表,记录当前表公用部分数据处理完毕");
                installerCommonService.cacheTableExecuteCommonRecord(params);
                stopWatch.stop();
                logger.info(tableName + "表数据为空,跳过执行");
                continue;
            }
            // Spring's StopWatch throws IllegalStateException when start is called while a task is
            // running. So every continue below this point must stop the outer watch first, and the
            // normal path stops it at the end of the loop body.
            stopWatch.start(tableName + "表进行数据迁入, 数据量:" + (recordList.size() + updateList.size()));
            EIReportUtil.importLog("~~~ " + tableName + "表进行数据迁入, 数据量:" + recordList.size(), null, true);
            //移除不需要的字段数据
            removeExcludeName(recordList, exportConfig);
            //移除用于更新的不需要的字段数据
            removeExcludeName(updateList, exportConfig);

            logger.info("TaskId:{}," + tableName + "表执行导入操作,待操作数据条数:" + (recordList.size() + updateList.size()), taskId);
            //判断当前表是否需要进行业务拦截处理
            boolean triggerMethod = ImportUtils.containIgnoreCase(triggerTableSet, tableName);
            // A separate watch per table, so the log shows the timing of each stage for that
            // table.
            StopWatch stopWatchTable = new StopWatch(tableName + "表数据处理计时任务开启, TaskId:" + taskId + ", 数据量:" + recordList.size());
            boolean breakFlag = false;
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                stopWatchTable.start("表前置拦截处理PreTable");
                EbPreTableInstallerServiceContext preTableInstallerServiceContext = new EbPreTableInstallerServiceContext(installerContext, recordList, exportConfig, idMap);
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.preTableHandle(preTableInstallerServiceContext);
                }
                if (breakFlag) {
                    stopWatchTable.stop();
                    stopWatch.stop();
                    continue;
                }
                if (MapUtils.isNotEmpty(preTableInstallerServiceContext.getTransferMap())){
                    logger.info("TaskId:{}, preTableHandle getTransferMap:{}",taskId, preTableInstallerServiceContext.getTransferMap());
                    installerContext.setTransferMap(preTableInstallerServiceContext.getTransferMap());
                }
                recordList = preTableInstallerServiceContext.getRecords();
                // An interceptor may empty the records. If no updates remain either, the table is
                // skipped but still marked as processed.
                if(CollectionUtils.isEmpty(recordList) && CollectionUtils.isEmpty(updateList)){
                    logger.info("InstallerPublicService ==> insertData ==> preTableHandle, table[{}] records change to empty, continue next loop.", tableName);
                    stopWatchTable.stop();
                    stopWatch.stop();
                    installerCommonService.cacheTableExecuteCommonRecord(params);
                    continue;
                }
                stopWatchTable.stop();
            }

            // The call goes to related services only when this table is in the trigger-table set.
            // The full configList is attached so they can see every table.
            if (CollectionUtils.isNotEmpty(triggerServiceSet) && triggerMethod) {
                stopWatchTable.start("表Sapi前置拦截处理PreTable");
                EbPreTableInstallerServiceContext context = new EbPreTableInstallerServiceContext(installerContext, recordList, exportConfig, idMap);
                //给子服务设置导出配置列表
                context.setExportConfigs(configList);
                EbPreTableInstallerServiceContext ebPreTableInstallerServiceContext = dynamicQueueService.sendInstallerTriggerTaskByRest("preTableHandle", triggerServiceSet, context);
                if (MapUtils.isNotEmpty(ebPreTableInstallerServiceContext.getTransferMap())) {
                    logger.info("TaskId:{}, preTableHandle getTransferMap:{}", taskId, ebPreTableInstallerServiceContext.getTransferMap());
                    installerContext.setTransferMap(ebPreTableInstallerServiceContext.getTransferMap());
                }
                stopWatchTable.stop();
            }
            stopWatchTable.start("文件id字段处理以及ecodid替换");
            for (Map<String, Object> record : recordList) {
                installerCommonService.updateImg(fileIdMap, exportConfig.getImgField(), record);
            }
            for (Map<String, Object> record : updateList) {
                installerCommonService.updateImg(fileIdMap, exportConfig.getImgField(), record);
            }
            stopWatchTable.stop();
            if (doGlobalIdReplace && linkIdMap.containsKey(exportConfig.getTableName())) {
                stopWatchTable.start("全局id替换，执行当前服务数据替换");
                List<IeLinkIdDTO> lastLinks = installerGlobalIdReplaceService.replaceGlobalId(linkIdMap.get(exportConfig.getTableName()), linkReplaceIdMap, recordList, installerStatus);
                stopWatchTable.stop();
                if (CollectionUtils.isNotEmpty(lastLinks)) {
                    notReplaceLinkList.addAll(lastLinks);
                }
            }

            stopWatchTable.start("表数据生成sql并执行");
            //当前表的迁入数量
            tableRecordCountMap.put(tableName, recordList.size() + updateList.size());
            insertRecords(installerContext, exportConfig, recordList, idMap, interceptChain, installerDetails, priMap, nowTableIsCommonRecord, updateList);
            stopWatchTable.stop();

            stopWatchTable.start("记录当前表公用部分数据处理完毕");
            installerCommonService.cacheTableExecuteCommonRecord(params);
            stopWatchTable.stop();
            String progress = numberFormat.format((double) (i + 1) / totalCount * 0.8 + 0.1);
            installerCommonService.updateProcessCache(installerContext, progress);
            breakFlag=false;
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                stopWatchTable.start("表后置拦截处理PostTable");
                EbPostTableInstallerServiceContext postTableInstallerServiceContext = new EbPostTableInstallerServiceContext(installerContext, recordList, exportConfig);
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.postTableHandle(postTableInstallerServiceContext);
                }
                if (breakFlag) {
                    stopWatch.stop();
                    stopWatchTable.stop();
                    continue;
                }
                if (MapUtils.isNotEmpty(postTableInstallerServiceContext.getTransferMap())){
                    installerContext.setTransferMap(postTableInstallerServiceContext.getTransferMap());
                }
                stopWatchTable.stop();
            }

            if (CollectionUtils.isNotEmpty(triggerServiceSet) && triggerMethod) {
                stopWatchTable.start("表Sapi后置拦截处理PostTable");
                EbPostTableInstallerServiceContext contextPost = new EbPostTableInstallerServiceContext(installerContext, recordList, exportConfig);
                //给子服务设置导出配置列表
                contextPost.setExportConfigs(configList);
                EbPostTableInstallerServiceContext context = dynamicQueueService.sendInstallerTriggerTaskByRest("postTableHandle", triggerServiceSet, contextPost);
                if (MapUtils.isNotEmpty(context.getTransferMap())) {
                    logger.info("TaskId:{}, prePrimaryKeyHandle getTransferMap:{}", taskId, context.getTransferMap());
                    installerContext.setTransferMap(context.getTransferMap());
                }
                stopWatchTable.stop();
            }

            stopWatch.stop();
            logger.info(tableName + "表数据处理计时任务完成,StopWatch结果:{}", stopWatchTable.prettyPrint());
        }
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"循环结束");
        //校验所有公共表是否包含存入数据
        stopWatch.start("检查公用数据是否已经成功入库");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_CHECK_COMMON_RECORD);
        installerCommonService.checkAllCommonRecordDone(String.valueOf(installerContext.getTaskId()), tableIsCommonRecord);
        stopWatch.stop();

        // 输出执行表和条数
        EIReportUtil.importLog("### 业务侧迁入新增数据条数", tableRecordCountMap,true);
        // The task fails if any detail carries a message and its table is not marked errorIgnore
        // "1". A table with no config counts as not ignored.
        if (installerDetails.stream().anyMatch(x -> StringUtils.isNotBlank(x.getMessage()) && !"1".equals(Optional.ofNullable(configMap.get(x.getTableName())).map(ExportConfig::getErrorIgnore)
                .orElse("")))) {
            installerStatus.setStatus("fail");
        } else {
            installerStatus.setStatus("success");
            // The process is set to 100% only on success. A failed status keeps its last progress
            // value.
            installerStatus.setProcess("100%");
        }
        installerStatus.setImportType("insert");

        installerStatus.setOrigin(installerContext.getOrigin());
        installerStatus.setPrimaryMap(JSON.toJSONString(priMap));
        installerStatus.setExportIdIetypeMap(installerContext.getExportIdIetypeMap());
        installerStatus.setDetails(installerDetails);
        installerStatus.setTransferMap(installerContext.getTransferMap());
        installerStatus.setCustomParams(installerContext.getCustomParams());

        //拦截器Sapi实现 后置拦截器
        if (CollectionUtils.isNotEmpty(triggerServiceSet)){
            stopWatch.start("导入后置处理Post,主服务通过sapi调用触发关联服务执行业务拦截");
            Map<String, String> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_POST_HANDLE);
            EbPostInstallerServiceContext ebPostInstallerServiceContext = dynamicQueueService.sendInstallerTriggerTaskByRest("postHandle",triggerServiceSet, new EbPostInstallerServiceContext(installerContext, dataMap, idMap, configList,dynamicMapString));
            if (MapUtils.isNotEmpty(ebPostInstallerServiceContext.getTransferMap())){
                logger.info("TaskId:{}, postHandle getTransferMap:{}",taskId,ebPostInstallerServiceContext.getTransferMap());
                installerContext.setTransferMap(ebPostInstallerServiceContext.getTransferMap());
            }
            dynamicTableMap.putAll(Optional.ofNullable(ebPostInstallerServiceContext.getDynamicTableMap()).orElse(new HashMap<>()));
            stopWatch.stop();
        }

        if (CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入后置处理Post");
            Map<String, String> dynamicMapString = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_POST_HANDLE);
            EbPostInstallerServiceContext postServiceContext = new EbPostInstallerServiceContext(installerContext, dataMap, idMap, configList,dynamicMapString);
            // postHandle receives crossServerContext.getServerIdMap(), not the allServerIdMap used
            // by the other stages.
            postServiceContext.setAllServerIdMap(crossServerContext.getServerIdMap());
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.postHandle(postServiceContext);
            }
            if (MapUtils.isNotEmpty(postServiceContext.getTransferMap()))
            installerContext.setTransferMap(postServiceContext.getTransferMap());
            dynamicTableMap.putAll(Optional.ofNullable(postServiceContext.getDynamicTableMap()).orElse(new HashMap<>()));
            stopWatch.stop();
        }

        // 全局id替换
        stopWatch.start("全局id替换历史数据处理");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_REPLACE_GLOBAL_CONFIG);
        List<Map<String, Object>> replaceLinkList = installerGlobalIdReplaceService.replaceHistoryGlobalId(idMap, installerStatus);
        stopWatch.stop();
        //缓存当前无法处理的全局id信息
        stopWatch.start("缓存当前无法处理的全局id替换数据,以及已经替换了的历史全局id替换数据");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_CACHE_GLOBAL_CONFIG);
        installerGlobalIdReplaceService.cacheGlobalIdReplaceConfig(notReplaceLinkList, replaceLinkList, idMap, installerStatus);
        stopWatch.stop();
        stopWatch.start("缓存多模块数据(批量迁入时用)");
        installerGlobalIdReplaceService.cacheMultiGlobalIdReplaceConfig(installerContext,allServerIdMap);
        stopWatch.stop();
        //缓存要传输的IdMap数据
        stopWatch.start("缓存IdMap");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_CACHE_ID_MAP);
        installerCommonService.cacheExportIdMap(configList, installerStatus, idMap);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"缓存Idmap结束");
        stopWatch.stop();

        stopWatch.start("配合迁入更新的调整");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_ADJUST_DYNAMIC_TABLE);
        dynamicTableHandleByException(installerStatus, currentDynamicTableMap);
        stopWatch.stop();

        stopWatch.start("角色绑定人员");
        // Falls back to an empty map when no auth_role IDs were generated.
        Map<Object, Object> authRoleIdMap = Optional.ofNullable(idMap.get("auth_role")).orElse(new HashMap<>());
        installerOrgMappingHandleService.buildRoleEmpRelation(taskId,authRoleIdMap);
        stopWatch.stop();
        stopWatch.start("构建新增存储ID链路映射");
        installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_BUILD_IE_RECORD);
        buildInsertIdMappingIeRecord(dataMap, installerContext, installerStatus, idMap, dynamicTableMap, configList, handleTableRecord, compareNoHandleDataMap);
        stopWatch.stop();

        // Fail callbacks run only on a failed status, and only for local interceptors or trigger
        // services that exist.
        if ("fail".equals(installerStatus.getStatus()) && CollectionUtils.isNotEmpty(interceptChain)) {
            stopWatch.start("导入失败回调service");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_FAIL_CALLBACK);
            EbFailCallbackInstallerServiceContext failCallbackServiceContext = new EbFailCallbackInstallerServiceContext(installerContext);
            for (EbInstallerHandleService handleService : interceptChain) {
                handleService.failCallBack(failCallbackServiceContext);
            }
            if (MapUtils.isNotEmpty(failCallbackServiceContext.getTransferMap())){
                installerContext.setTransferMap(failCallbackServiceContext.getTransferMap());
            }
            stopWatch.stop();
        }

        //拦截类实现
        if ("fail".equals(installerStatus.getStatus()) && CollectionUtils.isNotEmpty(triggerServiceSet)){
            stopWatch.start("跨服务导入失败回调service");
            installerCommonService.updateProcessCache(installerContext, null,InstallerProcessI18nEnum.INSERT_SAPI_FAIL_CALLBACK);
            EbFailCallbackInstallerServiceContext failCallbackServiceContext = new EbFailCallbackInstallerServiceContext(installerContext);
            failCallbackServiceContext.setExportConfigs(configList);
            EbFailCallbackInstallerServiceContext ebFailCallbackInstallerServiceContext = dynamicQueueService.sendInstallerTriggerTaskByRest("failCallbackHandle",triggerServiceSet, failCallbackServiceContext);
            if (MapUtils.isNotEmpty(ebFailCallbackInstallerServiceContext.getTransferMap())){
                logger.info("TaskId:{}, failCallBack getTransferMap:{}",taskId, ebFailCallbackInstallerServiceContext.getTransferMap());
                installerContext.setTransferMap(ebFailCallbackInstallerServiceContext.getTransferMap());
            }
            stopWatch.stop();
        }
        stopWatch.start("所有表全部导入完成,设置状态缓存");
        // The status cache is written before the result goes to the MQ.
        installerCommonService.setStatusCache(installerContext, installerStatus.getStatus());
        stopWatch.stop();
        stopWatch.start("导入结果推送至结果处理MQ");
        //导入完成结果发送MQ返回给结果处理
        installerCommonService.updateProcessCache(installerContext, "100.00%", InstallerProcessI18nEnum.INSERT_SEND_RESULT_MQ);
        dynamicQueueService.sendInstallerResult(installerStatus);
        stopWatch.stop();
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId),installerContext.getServiceName(),"新增模块逻辑处理结束");
        EIReportUtil.importLog("### 业务处理迁入新增耗时", stopWatch.prettyPrint(), true);
        logger.info("计时任务完成,StopWatch结果:{}", stopWatch.prettyPrint());
    }

	/**
	 * 过滤空键值后缓存动态表映射
	 * @param installerStatus
	 * @param dynamicTableMap
	 */
	private void dynamicTableHandleByException(EbuilderInstallerStatus installerStatus, Map<String, String> dynamicTableMap) {
		if (MapUtils.isNotEmpty(dynamicTableMap)) {
			logger.info("TaskId:{} insert exist dynamicTableMap:{}", installerStatus.getTaskId(), dynamicTableMap);

			Map<String, String> strDynamicTableMap = new HashMap<>();
			dynamicTableMap.forEach((key, value) -> {
				if (Objects.nonNull(key) && Objects.nonNull(value)) {
					strDynamicTableMap.put(key, value);
				}
			});

			setInsertCacheInfo(installerStatus, strDynamicTableMap);
		}
	}

	private void buildInsertIdMappingIeRecord(
		Map<String, List<Map<String, Object>>> dataMap,
		EbuilderInstallerContext installerContext,
		EbuilderInstallerStatus installerStatus,
		Map<String, Map<Object, Object>> idMap,
		Map<Object, Object> dynamicTableMap,
		List<ExportConfig> configList,
		Map<String, Set<String>> handleTableIsCommonRecord,
		Map<String, List<Map<String, Object>>> compareNoHandleDataMap
	) {
		if (MapUtils.isNotEmpty(installerContext.getCustomParams()) &&
			(installerContext.getCustomParams().get("otherModuleIdMap") != null ||
			Util.null2String(installerContext.getCustomParams().get("notCopyIdMap")).equalsIgnoreCase("true"))
		) {
			return;
		}

		Map<String, Map<String, String>> packageImportIdMap = getPackageImportIdMap(installerStatus, dynamicTableMap);
		Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
		Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
		Map<String, ExportConfig> configMap = new CaseInsensitiveMap<>();

		configList.forEach(config -> {
			String eId = config.getEId();
			eiConfigDetailMap.put(eId, config.getConfigDetailBean());
			eidPkRule.put(eId, StringUtils.isBlank(config.getPrimaryKey()) ? "id" : config.getPrimaryKey().trim());
			eidFkRule.put(eId, config.getForeignKey());
			eidSupplementFkRule.put(eId, config.getExtraChainRelations());
			eidCacheColumnCovertRule.put(eId, config.getCacheColumnConvertRule());

			List<Map<String, Object>> tmp = compareNoHandleDataMap.get(eId);
			if (CollectionUtils.isNotEmpty(tmp)) {
				dataMap.computeIfAbsent(eId, k-> new ArrayList<>()).addAll(tmp);
			}

			configMap.put(eId, config);
		});

		Map<String, Map<Object, Object>> revIdMap = new CaseInsensitiveMap<>();
		idMap.forEach((eid, pkMap) -> {
			if (MapUtils.isNotEmpty(pkMap)) {
				// 将key value互换
				Map<Object, Object> revPkMap = new HashMap<>();
				pkMap.forEach((k, v) -> revPkMap.put(v, k));
				revIdMap.put(eid, revPkMap);
			}
		});

		String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
		boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
			Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);

		ParseSubExportParam param = ParseSubExportParam.builder()
			.mainExportId(normalNewExportId)
			.mainIeType(installerContext.getIetype())
			.dataMap(dataMap)
			.eiConfigDetailMap(eiConfigDetailMap)
			.revIdMap(revIdMap)
			.eidPkRule(eidPkRule)
			.eidFkRule(eidFkRule)
			.eidSupplementFkRule(eidSupplementFkRule)
			.eidCacheColumnCovertRule(eidCacheColumnCovertRule)
			.useSubModule(useSubModule)
			.packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
			.eiConfigMap(configMap)
			.build();
		Map<String, Map<String, List<Object>>> moduelDataPkValueMap = EiSubTableUtils.parseModuleDataPkValue(param);

		if (CollectionUtils.isNotEmpty(param.getIgnoreParseErrorInfo())) {
			String exportId = param.getMainExportId();
			String uniqueKey = "IgnoreErrorInfo(insert)[" + exportId + "][" + installerContext.getTaskId() + "]";
			exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), uniqueKey, "", "", JSON.toJSONString(param.getIgnoreParseErrorInfo()), "");
		}

		Map<String, EiTableGroup> tableGroupMap = EiSubTableUtils.parseModuleTableGroup(param);
		List<String> allTargetExportList = new ArrayList<>();

		List<IdMappingRecordDTO> serverIdmList = buildInsertIdmList(installerContext, installerStatus, packageImportIdMap,
				revIdMap, moduelDataPkValueMap, allTargetExportList, tableGroupMap, handleTableIsCommonRecord);
		String serverInsertAllKeysKey = "install_insert_server_all_keys:" + installerStatus.getTaskId() + ":" + normalNewExportId + ":" + installerStatus.getServiceName();
		EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverInsertAllKeysKey, serverIdmList, installerStatus.getTaskId().toString());

		String serverAllExportIdMapKey = "install_server_all_export_id_map:" + installerStatus.getTaskId() + ":" + normalNewExportId + ":" + installerStatus.getServiceName();
		EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverAllExportIdMapKey, JSON.toJSONString(allTargetExportList), installerStatus.getTaskId());
	}

	/**
	 * 构建insert idMapping关系记录
	 * */
	private List<IdMappingRecordDTO> buildInsertIdmList(
		EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus,
		Map<String, Map<String, String>> packageImportIdMap, Map<String, Map<Object, Object>> revIdMap, Map<String,
		Map<String, List<Object>>> moduleDataPkValueMap, List<String> allTargetExportList, Map<String, EiTableGroup> tableGroupMap,
		Map<String, Set<String>> handleTableIsCommonRecord) {

		List<IdMappingRecordDTO> result = new ArrayList<>();
		String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
		String normalHomologyMarkerField = installerContext.getHomologyMarkerField();
		Map<String, Map<String, String>> subHomologyMarkerFieldMap = Optional.ofNullable(installerContext.getSubHomologyMarkerFieldMap()).orElse(new HashMap<>());

		String ieType = installerStatus.getIetype();
		String taskId = installerStatus.getTaskId();
		String serviceName = installerStatus.getServiceName();

		moduleDataPkValueMap.forEach((exportGroupTag, pkValueMap) -> {
			String[] tagArr = exportGroupTag.split(String.valueOf('\u0006'));
			String trueTargetExportId = tagArr[0];
			String groupKey = tagArr[1];
			String trueOldExportId = tagArr.length == 3 ? tagArr[2] : normalOldExportId;
			EiTableGroup tableGroup = tableGroupMap.get(groupKey);
			String mainEid = tableGroup.getMainEid();
			Map<String, String> mainTbImportIdMap = Optional.ofNullable(packageImportIdMap.get(mainEid)).orElse(new HashMap<>());

			String subHomologyMarkerField = Optional.ofNullable(subHomologyMarkerFieldMap.get(groupKey)).orElse(new HashMap<>()).get(trueOldExportId);
			String trueHomologyMarkerField = StringUtils.isNotBlank(subHomologyMarkerField) ? subHomologyMarkerField :
				(normalOldExportId.equalsIgnoreCase(trueOldExportId) ? normalHomologyMarkerField : mainTbImportIdMap.get(trueOldExportId));

			allTargetExportList.add(trueOldExportId + '\u0006' + trueTargetExportId +
				'\u0006' + trueHomologyMarkerField + '\u0006' + groupKey);

			pkValueMap.forEach((eid, pkValueList) -> {
				Map<String, String> tableImportIdMap = Optional.ofNullable(packageImportIdMap.get(eid)).orElse(new HashMap<>());
				Map<Object, Object> tableRevIdMap = Optional.ofNullable(revIdMap.get(eid)).orElse(new HashMap<>());
				Set<String> handleCommonRecord = Optional.ofNullable(handleTableIsCommonRecord.get(eid)).orElse(new HashSet<>(0));

				for (Object newPkValue : pkValueList) {
					IdMappingRecordDTO idmItem = new IdMappingRecordDTO();
					Object oldPkValue = tableRevIdMap.get(newPkValue);
					if (Objects.isNull(oldPkValue)) {
						exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, new RuntimeException(" table:{" + eid + "} newPkValue:{" + newPkValue + "} not exist oldPkValue "), "");
						logger.warn(" table:{} newPkValue:{} not exist oldPkValue ", eid, newPkValue);
					}
					if (!handleCommonRecord.contains(Util.null2String(newPkValue))) {
						continue;
					}
					String sourcePkValue = Optional.ofNullable(tableImportIdMap.get(String.valueOf(oldPkValue))).orElse(String.valueOf(oldPkValue));

					idmItem.setId(null);
					idmItem.setDeleteType(0);
					idmItem.setExportId(String.valueOf(oldPkValue));
					idmItem.setSourceId(String.valueOf(sourcePkValue));
					idmItem.setImportId(String.valueOf(newPkValue));
					idmItem.setVersionInfo(1);
					idmItem.setProcessMode(1);
					idmItem.setSourceTargetId(trueHomologyMarkerField);
					idmItem.setExportTargetId(trueOldExportId);
					idmItem.setImportTargetId(trueTargetExportId);
					idmItem.setIeType(ieType);
					idmItem.setTableName(eid);
					idmItem.setTaskId(taskId);
					idmItem.setServiceName(serviceName);

					result.add(idmItem);
				}
			});

		});
		return result;
	}

	/**
	 * 获取包内各表导入id与源id的映射
	 * @param installerStatus
	 * @param dynamicTableMap
	 * @return
	 */
	private Map<String, Map<String, String>> getPackageImportIdMap(EbuilderInstallerStatus installerStatus, Map<Object, Object> dynamicTableMap) {
		Map<String, List<IdMappingRecordDTO>> packageIdMappingMap = installerCommonService.getPackageIdMapping(installerStatus);

		Map<String, Map<String, String>> packageImportIdMap = new CaseInsensitiveMap<>();
		Map<String, String> dynamicTableStrMap = new HashMap<>();
		dynamicTableMap.forEach((k, v) -> dynamicTableStrMap.put(String.valueOf(k), String.valueOf(v)));

		packageIdMappingMap.forEach((packTableName, idmList) -> {
			String tableName = Optional.ofNullable(dynamicTableStrMap.get(packTableName)).orElse(packTableName);
			Map<String, String> importIdMap = new HashMap<>();
			idmList.forEach(idmItem -> importIdMap.put(String.valueOf(idmItem.getImportId()), String.valueOf(idmItem.getSourceId())));
			packageImportIdMap.put(tableName, importIdMap);
		});
		return packageImportIdMap;
	}

	/**
	 * 获取需要进行拦截的表信息
	 * @param installerContext
	 * @param configList
	 * @return
	 */
	private Set<String> getTriggerTable(EbuilderInstallerContext installerContext, List<ExportConfig> configList) {
		Set<String> triggerServiceSet = configList.stream()
				.filter(x -> "1".equals(x.getTriggerIntercept()))
				.map(ExportConfig::getEId)
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toSet());

		if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
			logger.info("taskId:{}, 主服务触发关联表业务拦截列表:{}", installerContext.getTaskId(), String.join(",", triggerServiceSet));
		}
		return triggerServiceSet;
	}

	/**
	 * 缓存dynamicTable, taskId:exportId:serviceName为key
	 * @param installerStatus
	 * @param dynamicTableMap
	 */
	private void setInsertCacheInfo(EbuilderInstallerStatus installerStatus, Map<String, String> dynamicTableMap) {
		String taskId = installerStatus.getTaskId();
		String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
		String serverName = installerStatus.getServiceName();

		String serverDynamicTableKey = "install_update_server_dynamic_table_map:" + taskId + ":" + newExportId + ":" + serverName;
		EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverDynamicTableKey, JSON.toJSONString(dynamicTableMap), taskId);
	}

	/**
	 * 获取需要拦截的主服务
	 * @param installerContext
	 * @param configList
	 * @param dataMap
	 * @return
	 */
	private Set<String> getTriggerService(EbuilderInstallerContext installerContext, List<ExportConfig> configList,
										  Map<String, List<Map<String, Object>>> dataMap) {
		Set<String> triggerServiceSet = configList.stream()
				.filter(x -> "1".equals(x.getTriggerIntercept()))
				.map(ExportConfig::getServiceName)
				.filter(StringUtils::isNotBlank)
				.filter(service -> {
					List<ExportConfig> filterConfigs = configList.stream()
							.filter(config -> StringUtils.equalsIgnoreCase(service, config.getServiceName()))
							.collect(Collectors.toList());
					for (ExportConfig filterConfig : filterConfigs) {
						if (CollectionUtils.isNotEmpty(dataMap.get(filterConfig.getEId()))) {
							return true;
						}
					}
					logger.error("TaskId:{},getTriggerService filter result is false,filter service is :{}", installerContext.getTaskId(), service);
					return false;
				})
				.collect(Collectors.toSet());
		if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
			logger.info("TaskId:{}, 主服务触发关联服务业务拦截列表:{}", installerContext.getTaskId(), String.join(",", triggerServiceSet));
		}
		return triggerServiceSet;
	}

	/**
	 * 获取拦截器列表
	 * @param installerContext
	 * @return
	 */
	private List<EbInstallerHandleService> getHandleServices(EbuilderInstallerContext installerContext) {
		logger.info("获取拦截类 start");
		List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(installerContext);
		if (CollectionUtils.isNotEmpty(interceptChain)) {
			logger.info("获取拦截类 end, size:{}, 子类:{}", interceptChain.size(),
					interceptChain.stream().map(x -> x.getClass().getName()).collect(Collectors.joining(",")));
		} else {
			logger.info("获取拦截类 end, size:0");
		}

		return interceptChain;
	}

	/**
	 * 剔除HrmIeTypeEnum
	 * @param configList
	 * @return
	 */
	private List<ExportConfig> handleConfigListData(List<ExportConfig> configList) {
		return configList.stream()
				.filter(x -> StringUtils.isBlank(x.getSubIetype()) || HrmIeTypeEnum.notContains(x.getSubIetype()))
				.collect(Collectors.toList());
	}

	private Map<String, List<Map<String, Object>>> handleData(EbuilderInstallerContext installerContext,
															  EbuilderInstallerStatus installerStatus,
															  List<ExportConfig> configList) {
		// 获取本地data
		Map<String, List<Map<String, Object>>> dataMap = installerCommonService.parseDataMap(installerContext);
		installerContext.setDataMap(null);

		ImportUtils.handleHistoryFieldConvert(configList, dataMap);
		return dataMap;
	}

    /**
     * 将每个表的数据插入数据库，通用
     *
     * @param recordList                       表数据
     * @param idMap                            关联表数据
     * @param details                          导入结果，成功？失败？详细信息？
     * @param priMap                           每个表的id集合
     */
    private void insertRecords(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, Object>> recordList, Map<String, Map<Object, Object>> idMap, List<EbInstallerHandleService> interceptChain, List<EbuilderInstallerRecordDetail> details, Map<String, List<Object>> priMap, Set<String> nowTableIsCommonRecord, List<Map<String, Object>> updateList) {
        String eid = exportConfig.getEId();

        StopWatch stopWatch = new StopWatch(eid + "表数据生成sql并执行计时任务开启, taskId:" + installerContext.getTaskId()+", 数据量:"+(recordList.size()+updateList.size()));

        EbuilderInstallerRecordDetail installerDetail = installerCommonService.buildInstallerDetail(installerContext, exportConfig, recordList.size()+updateList.size());
        details.add(installerDetail);

        int successCount = 0;
        int failCount = 0;
        StringBuilder msg = new StringBuilder();

        List<Object> priList = new ArrayList<>();

        stopWatch.start("查询表字段");
        //查询表的字段信息
        List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        stopWatch.stop();

        if (CollectionUtils.isEmpty(fields)) {
            logger.error("未查到该表【{}】字段信息", eid, new Exception());

            installerDetail.setMessage("not find table column info");
            installerDetail.setResult(successCount == recordList.size()+updateList.size() ? "导入成功" : "导入异常");

            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()) , installerContext.getServiceName(), "executeQueryFieldsSql", "InstallerExecuteSqlServiceImpl", eid, "not find table column info", "try_catch");

            return;
        }

        stopWatch.start("系统基础字段处理");
        logger.info("testLog taskId:{} {}表待导入数据量：{}", installerContext.getTaskId(), eid, recordList.size()+updateList.size());
        List<String> fieldList = fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList());

        // 多条数据时并发处理基础字段
        if(batchSqlConfig.getConcurrent() && (recordList.size() > 1 || updateList.size() > 1 )) {
            CopyOnWriteArrayList<Object> safeList = new CopyOnWriteArrayList<>();
            List<CompletableFuture<Void>> completableFutures = new ArrayList<>();
            completableFutures.addAll(recordList.stream().map(record -> AsyncUtil.async(() -> {
                Object priValue = record.get(exportConfig.getPrimaryKey());
                safeList.add(priValue);

                //数据补充逻辑
                installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, true);
                //填充默认值
                installerCommonService.fillDefaultData(installerContext, fieldList, record);
                //提空表字段ebappid
                installerCommonService.builderEbAppid(installerContext, exportConfig, fieldList, record);
                //提空表字段付费云关联
                installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fieldList, record);
            },installerContext.getTenantKey(),Long.toString(installerContext.getEmployeeId()),installerSqlBatchPoolExecutor)).collect(Collectors.toList()));


            completableFutures.addAll(updateList.stream().map(record -> AsyncUtil.async(() -> {
                Object priValue = record.get(exportConfig.getPrimaryKey());
                safeList.add(priValue);
                //数据补充逻辑
                installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, false);
                //重新组装update条件
                installerCommonService.fillUpdateData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
                //提空表字段ebappid
                installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
                //提空表字段付费云关联
                installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            },installerContext.getTenantKey(),Long.toString(installerContext.getEmployeeId()),installerSqlBatchPoolExecutor)).collect(Collectors.toList()));

            //等待异步执行完成
            completableFutures.forEach(CompletableFuture::join);
            priList.addAll(safeList);
        }else{
            for (Map<String, Object> record : recordList) {
                Object priValue = record.get(exportConfig.getPrimaryKey());
                priList.add(priValue);
                //数据补充逻辑
                installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, true);
                //填充默认值
                installerCommonService.fillDefaultData(installerContext, fieldList, record);

                //提空表字段ebappid
                installerCommonService.builderEbAppid(installerContext, exportConfig, fieldList, record);

                //提空表字段付费云关联
                installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fieldList, record);
            }

            for (Map<String, Object> record : updateList) {
                Object priValue = record.get(exportConfig.getPrimaryKey());
                priList.add(priValue);
                //数据补充逻辑
                installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, false);
                //重新组装update条件
                installerCommonService.fillUpdateData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);

                //提空表字段ebappid
                installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);

                //提空表字段付费云关联
                installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            }
        }


        stopWatch.stop();

        //参数中是否存在sql注入
        sqlInjectionDetectorUtil.checkDataIsContainSql(recordList, exportConfig, installerContext.getServiceName(), installerContext.getTaskId(), installerContext.getTenantKey(), installerContext.getEmployeeId());
        sqlInjectionDetectorUtil.checkDataIsContainSql(updateList, exportConfig, installerContext.getServiceName(), installerContext.getTaskId(), installerContext.getTenantKey(), installerContext.getEmployeeId());
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();

        //批量开启时
        if (batchSqlConfig.getEnable()) {

            stopWatch.start("数据分区，新增or更新");

            List<Map<String, Object>> insertRecords = new ArrayList<>();
            List<Map<String, Object>> updateRecords = new ArrayList<>();

            //分区insert/update
            recordList.forEach(record -> {
                boolean retryUpdate = installerContext.getNewExportId().equalsIgnoreCase(String.valueOf(record.get(exportConfig.getPrimaryKey())));
                logger.info("isRetryEnable:{}, retryUpdate:{}, taskid:{}, tablename:{}", installerContext.isRetryEnable(), retryUpdate, installerContext.getTaskId(), exportConfig.getTableName());
                if (nowTableIsCommonRecord.contains(Util.null2String(record.get(exportConfig.getPrimaryKey()))) || (installerContext.isRetryEnable() && retryUpdate)) {
                    updateRecords.add(record);
                }else{
                    insertRecords.add(record);
                }
            });

            stopWatch.stop();
            stopWatch.start("update数据组装sql并执行");

            updateRecords.addAll(updateList);

            if (CollectionUtils.isNotEmpty(updateRecords)) {
                String lockKey = "Installer_sql_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
                boolean locked = lockUtil.tryLock(lockKey);
                try {

                    List<List<Map<String, Object>>> updatePartitionList = Lists.partition(updateRecords, batchNum);
                    for (List<Map<String, Object>> updatePartition : updatePartitionList) {
                        List<String> updatePartitionIds = updatePartition.stream().map(t -> t.get(exportConfig.getPrimaryKey()).toString()).collect(Collectors.toList());
                        String sqlTablePrefix = Util.getSqlTablePrefix(exportConfig.getSqlTablePrefix());
                        String sql = "select " + exportConfig.getPrimaryKey() + " from " + sqlTablePrefix + exportConfig.getTableName() + " where " + "id in ('" + String.join("','", updatePartitionIds) + "')";
                        List<Map<String, Object>> maps = executeSqlService.executeQuerySql(sql, exportConfig.getServiceName(), installerContext.getPublishkitGroupKey());
                        List<String> existIds = Optional.of(maps.stream().map(t -> t.get(exportConfig.getPrimaryKey()).toString()).collect(Collectors.toList())).orElse(new ArrayList<>());
                        try {
                            List<Map<String, Object>> updateMap = updatePartition.stream().filter(t -> existIds.contains(Util.null2String(t.get(exportConfig.getPrimaryKey())))).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(updateMap)) {
                                executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, updateMap, null);
                            }
                            List<Map<String, Object>> insertMap = updatePartition.stream().filter(t -> !existIds.contains(Util.null2String(t.get(exportConfig.getPrimaryKey())))).collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(insertMap)) {
                                executeSqlService.executeInsertSql(installerContext, exportConfig, fields, insertMap);
                            }
                            successCount += updatePartition.size();
                        } catch (Exception e) {
                            failCount += updatePartition.size();
                            msg.append(e).append("\n");

                            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");

                            logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:{}", eid, e.getMessage(), e);
                        }
                    }
                } finally {
                    if (locked)
                        lockUtil.unLock(lockKey);
                }
            }
            stopWatch.stop();
            stopWatch.start("insert数据组装sql并执行");
            List<List<Map<String, Object>>> insertPartition = Lists.partition(insertRecords, batchNum);

            if(batchSqlConfig.getConcurrent() && insertPartition.size() > 1){
                AtomicInteger successCountAtomic = new AtomicInteger(successCount);
                AtomicInteger failCountAtomic = new AtomicInteger(failCount);
                StringBuffer stringBuffer = new StringBuffer();
                List<CompletableFuture<Void>> completableFutures = insertPartition.stream().map(partition -> AsyncUtil.async(()->{
                    try {
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, partition);
                        successCountAtomic.getAndAdd(partition.size());
                        logger.info("{}表待导入数据量：{}, 导入成功数量：{}", eid, recordList.size(), successCountAtomic.get());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(partition.size());
                        stringBuffer.append(e).append("\n");

                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");

                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", eid, e);
                    }
                },installerContext.getTenantKey(),Long.toString(installerContext.getEmployeeId()),installerSqlBatchPoolExecutor)).collect(Collectors.toList());

                completableFutures.forEach(CompletableFuture::join);
                successCount = successCountAtomic.get();
                failCount = failCountAtomic.get();
                msg.append(stringBuffer);
            }else{
                for (List<Map<String, Object>> partition : insertPartition) {
                    try {
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, partition);
                        successCount += partition.size();
                        //记录进度，可以知道导入到哪一批次了
                        logger.info("{}表待导入数据量：{}, 导入成功数量：{}", eid, recordList.size(), successCount);
                    } catch (Exception e) {
                        failCount += partition.size();
                        msg.append(e).append("\n");

                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");

                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:{}", eid, e.getMessage(), e);
                    }
                }
            }
            stopWatch.stop();
        } else {
            for (Map<String, Object> record : recordList) {
                try {
                    if (CollectionUtils.isNotEmpty(interceptChain)) {
                        EbPreRowInstallerServiceContext preRowInstallerServiceContext = new EbPreRowInstallerServiceContext(installerContext, record, exportConfig, idMap);

                        for (EbInstallerHandleService handleService : interceptChain) {
                            handleService.preRowHandle(preRowInstallerServiceContext);
                        }

                        record = preRowInstallerServiceContext.getRecord();
                        if (MapUtils.isEmpty(record)) {
                            logger.info("InstallerPublicService ==> insertData ==> preRowHandle, table[{}] record change to empty, continue next loop.", eid);
                            continue;
                        }
                    }
                    doInsertOrUpdate(installerContext, exportConfig, fields, record, nowTableIsCommonRecord);
                    successCount++;
                    if (CollectionUtils.isNotEmpty(interceptChain)) {
                        EbPostRowInstallerServiceContext postRowServiceContext = new EbPostRowInstallerServiceContext(installerContext, record, exportConfig);

                        //构建日志上下文
                        LoggerContext loggerContext = generalUtil.builderLoggerContext(installerContext);
                        EbLogRowInstallerServiceContext logRowInstallerServiceContext = new EbLogRowInstallerServiceContext(installerContext, exportConfig, loggerContext);

                        for (EbInstallerHandleService handleService : interceptChain) {
                            handleService.postRowHandle(postRowServiceContext);
                            handleService.logRowHandle(logRowInstallerServiceContext);

                            //寻找日志上下文的处理
                            loggerContext = logRowInstallerServiceContext.getLoggerContext();

                            //日志入库操作
                            if (Objects.isNull(loggerContext) || StringUtils.isBlank(loggerContext.getModuleName())) {
                                continue;
                            }
                            generalUtil.sendLog(loggerContext, record);
                        }
                    }
                } catch (Exception e) {
                    failCount++;
                    msg.append(e).append("\n");

                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");

                    logger.error("InstallerPublicService ==> insertData, table[{}] import failed, message:{}", eid, e.getMessage(), e);
                }
            }

            for (Map<String, Object> record : updateList) {
                try {
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, Collections.singletonList(record), null);
                    successCount ++;
                } catch (Exception e) {
                    failCount++;
                    msg.append(e).append("\n");

                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");

                    logger.error("InstallerPublicService ==> insertData, table[{}] import failed, message:{}", eid, e.getMessage(), e);
                }
            }
        }

        priMap.put(eid, priList);

        installerDetail.setMessage(msg.toString());
        installerDetail.setSuccessCount(successCount);
        installerDetail.setFailCount(failCount);
        installerDetail.setResult(successCount == recordList.size()+updateList.size() ? "导入成功" : "导入异常");

        logger.info(eid + "表数据生成sql并执行计时任务结束,StopWatch结果:{}", stopWatch.prettyPrint());
        EIReportUtil.importLog("### 业务侧表数据生成sql并执行 & tableName: " + eid, stopWatch.prettyPrint());
    }

    /**
     * 去除不需要的字段
     *
     * @param recordList   导出的Table数据
     * @param exportConfig exportConfig
     */
    private void removeExcludeName(List<Map<String, Object>> recordList, ExportConfig exportConfig) {
        // A blank setting means nothing is removed.
        if (StringUtils.isBlank(exportConfig.getExcludeColumn())) {
            return;
        }
        // 逗号分隔的需要去除的字段
        Set<String> keySet = Arrays.stream(exportConfig.getExcludeColumn().split(",")).collect(Collectors.toSet());
        for (String key : keySet) {
            for (Map<String, Object> map : recordList) {
                if (!map.containsKey(key)) {
                    continue;
                }
                map.remove(key);
            }
        }
    }

    /**
     * 构造旧值和新值的映射关系
     *
     * @param configList     configList
     * @param installerContext installerContext
     * @param dataMap dataMap
     */
    private Map<String, Map<Object, Object>> buildIdDbMap(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        List<ExportConfig> enableIdDbMapConfigList = configList.stream().filter(x -> "1".equals(x.getEnableIdDbMap())).collect(Collectors.toList());
        // Keys are eIds matched case-insensitively.
        Map<String, Map<Object, Object>> idDbMap = new CaseInsensitiveMap<>();
        String tenantKey = installerContext.getTenantKey();
        String ietype = installerContext.getIetype();
        for (ExportConfig config : enableIdDbMapConfigList) {
            Map<Object, Object> tableIdDbMap = new HashMap<>();
            String eid = config.getEId();
            List<Map<String, Object>> records = dataMap.get(eid);
            if (CollectionUtils.isEmpty(records)) {
                continue;
            }
            // The lock is per tenant, ietype and eId, so concurrent imports of the same table look
            // up the same mappings one at a time, while other tables run in parallel.
            String lockKey = "Installer_new_map_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype() + "_" + eid;
            // Work proceeds even when the lock is not acquired; only the unlock in finally depends
            // on the result.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                // A record without the primary key contributes null, which is sent as the string
                // "null".
                List<Object> allOldValue = records.stream().map(x -> x.get(config.getPrimaryKey())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(allOldValue)) {
                    try {
                        logger.info("installerRpcService.getNewMapRecord start, taskId:{}", installerContext.getTaskId());
                        // Ids are sent as strings, and the returned map is keyed by String.valueOf
                        // of each old id, so lookups below must use the same conversion.
                        WeaResult<Map<String, String>> newMapRecord = installerRpcService.batchGetNewMapRecord(tenantKey, ietype, eid, allOldValue.stream().map(String::valueOf).collect(Collectors.toList()));
                        logger.info("installerRpcService.getNewMapRecord end, taskId:{}, result:{}", installerContext.getTaskId(), JSON.toJSONString(newMapRecord));
                        if (newMapRecord.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                            Map<String, String> dbIdMap = newMapRecord.getData();
                            for (Object oldId : allOldValue) {
                                String strOldId = String.valueOf(oldId);
                                String dbId = dbIdMap.get(strOldId);
                                if (StringUtils.isNotBlank(dbId)) {
                                    // Numeric old ids get a Long new id so later lookups by the
                                    // record's original value type still match; a non-numeric dbId
                                    // here would throw NumberFormatException, which the
                                    // surrounding catch swallows.
                                    if (oldId instanceof Number) {
                                        tableIdDbMap.put(oldId, Long.valueOf(dbId));
                                    } else {
                                        tableIdDbMap.put(oldId, dbId);
                                    }
                                }
                            }
                        } else {
                            logger.error("installerRpcService.getNewMapRecord end, taskId:{}, rpc invoke failed.", installerContext.getTaskId(), new Exception());
                        }
                    } catch (Exception e) {
                        if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                            logger.error("getNewMapRecord, 远程调用rpc失败：{}", e.getMessage(), e);
                        } else {
                            logger.error("getNewMapRecord, Exception:{}", e.getMessage(), e);
                        }
                    }
                }
                // The table's entry is stored even when the call failed or returned nothing, so
                // callers see an empty map for that eId rather than a missing key.
                idDbMap.put(eid, tableIdDbMap);
            } finally {
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        }
        return idDbMap;
    }

    /**
     * 标记删除的数据
     *
     * @param configList 标记删除的数据EId列表
     * @param dataMap    标记删除的数据相关信息
     */
    private void modifyDelFlag(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap, EbuilderInstallerContext installerContext) {
        if (CollectionUtils.isEmpty(configList)) {
            return;
        }
        // The new app id takes precedence; the new export id is used only when no app id is set.
        // This value is part of the cache key.
        String newExportId = Objects.isNull(installerContext.getNewAppId()) ? installerContext.getNewExportId() : installerContext.getNewAppId().toString();
        Map<String, String> removeDelFlagMap = new HashMap<>();
        // One lock per task serializes the read-merge-write of the shared cache entry below, so
        // parallel calls do not overwrite each other's ids.
        String lockKey = "Installer_modify_del_flag:" + installerContext.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            // Ids gathered by earlier calls for this task are loaded first and appended to, so the
            // cache accumulates across batches.
            String removeDelFlagStr = Util.null2String(baseCache.get("ebuilder-installer", "remove_del_flag" + installerContext.getTaskId() + ":" + newExportId));
            if (StringUtils.isNotBlank(removeDelFlagStr)) {
                removeDelFlagMap = JSON.parseObject(removeDelFlagStr, new TypeReference<Map<String, String>>() {
                });
            }
            for (ExportConfig exportConfig : configList) {
                // Configs without a display field are skipped entirely: their records are neither
                // flagged nor recorded.
                if (StringUtils.isBlank(exportConfig.getDisplayField())) {
                    continue;
                }
                String eId = exportConfig.getEId();
                List<Map<String, Object>> recordList = dataMap.get(eId);
                if (CollectionUtils.isNotEmpty(recordList)) {
                    List<String> removeIds = new ArrayList<>();
                    recordList.forEach(x -> {
                        // The records are changed in place, so the caller's dataMap carries the
                        // delete flag "1" afterwards.
                        x.put(exportConfig.getDeleteTypeColumn(), "1");
                        removeIds.add(String.valueOf(x.get(exportConfig.getPrimaryKey())));
                    });

                    if (CollectionUtils.isNotEmpty(removeIds)) {
                        if (removeDelFlagMap.containsKey(eId)) {
                            // Ids are appended as a comma-joined string, e.g. "1,2" plus new ids 3
                            // and 4 gives "1,2,3,4"; duplicates are not removed.
                            removeDelFlagMap.put(eId, removeDelFlagMap.get(eId) + "," + String.join(",", removeIds));
                        } else {
                            removeDelFlagMap.put(eId, String.join(",", removeIds));
                        }
                    }
                }
            }
            // Nothing is written when no ids were collected and nothing was cached before.
            if (MapUtils.isNotEmpty(removeDelFlagMap)) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "remove_del_flag" + installerContext.getTaskId() + ":" + newExportId, JSON.toJSONString(removeDelFlagMap), ""+installerContext.getTaskId());
            }
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
        }
    }

    /**
     * 初始化表名对应id映射关系，通过新旧id生成相关应用下相关表id变更映射
     *
     * @param appMap            各表待处理的数据，表eid为key
     * @param configList        表格配置列表
     * @param installerContext  安装服务上下文
     * @param installerStatus   安装服务信息
     * @param tableIsCommonRecord   共用记录集合，表eid为key，新主键集合为值
     * @param nowCrossServerTmpPkMap 需要跨服务处理的主键映射，按表eid与主键规则分组
     * @return 各表旧主键到新主键的映射
     */
    private Map<String, Map<Object, Object>> initTableNewId(Map<String, List<Map<String, Object>>> appMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, Map<String, Set<String>> tableIsCommonRecord, Map<String, Map<Object, Object>> nowCrossServerTmpPkMap) {
        String oldExportId = installerContext.getNewAppId() == null ? installerContext.getOldExportId() : String.valueOf(installerContext.getOldAppId());
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        boolean FirstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",newExportId:" + newExportId + ",initTableNewId 耗时统计:");
        stopWatch.start("构建表集合");
        Set<String> keySet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        keySet.addAll(appMap.keySet());
        stopWatch.stop();
        // 定义最终的集合
        Map<String, Map<Object, Object>> idMap = new CaseInsensitiveMap();
        stopWatch.start("获取包内ID链路关系");
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = installerCommonService.getPackageIdMapping(installerStatus);
        stopWatch.stop();
        stopWatch.start("获取存在即更新的id映射关系");
        Map<String, Map<String, String>> existUpdateIdMap = installerCommonService.getExistUpdateIdMap(installerStatus, configList, appMap, packageIdMapping);
        stopWatch.stop();
        stopWatch.start("首次id不变查询当前环境id是否已存在");
        Map<String, List<String>> existPkValueListMap = new HashMap<>();
        if (FirstIdOrigin) {
            existPkValueListMap = installerCommonService.batchQueryExistPkValueList(configList, installerContext, appMap);
        }
        stopWatch.stop();
        // map<表名，Id>
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap();
        // 获取补充的共用记录信息，按表区分的结果为空时使用不区分表的结果
        Set<String> supplementCommonRecord = installerCommonService.getSupplementCommonRecordNew(CommonRecordParams.builder().taskId(String.valueOf(taskId)).exportId(newExportId).moduleName(installerContext.getServiceName()).build());
        Map<String, Set<String>> tableSupplementCommonRecord = installerCommonService.getTableSupplementCommonRecord(CommonRecordParams.builder().taskId(String.valueOf(taskId)).exportId(newExportId).moduleName(installerContext.getServiceName()).build());

        String initNewIdlockKey = null;
        boolean initNewIdLocked = false;
        String commonLockKey = null;
        boolean commonLocked = false;
        String enableIdDbMapKey = null;
        boolean enableIdDbMapLocked = false;
        stopWatch.start("获取redis缓存时间");
        GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName());
        stopWatch.stop();
        // 生成新id
        for (ExportConfig exportConfig : configList) {
            try {
                String eid = exportConfig.getEId();
                String tableName = exportConfig.getTableName();
                String serviceName = exportConfig.getServiceName();
                String notPriGenColumn = exportConfig.getNotPriGenColumn();
                if (FirstIdOrigin) {
                    stopWatch.start("首次id不变生成的id加锁获取锁耗时");
                    initNewIdlockKey = "new_id_first_origin_lock_key_" + serviceName + "_" + tableName + "_" + taskId;
                    initNewIdLocked = lockUtil.tryLock(initNewIdlockKey);
                    stopWatch.stop();
                }

                stopWatch.start(eid + "表生成主键总耗时");
                StopWatch insideStopWatch = new StopWatch("TaskId:" + taskId + ", " + eid + "表生成主键,执行主键生成逻辑");
                List<Map<String, Object>> recordList = Optional.ofNullable(appMap.get(eid)).orElse(new ArrayList<>());
                insideStopWatch.start(eid + "表存储自定义链路字段原始值情况");
                installerCommonService.cacheCusIdmDataMap("cus_id_mapping_pkg_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, recordList);
                logger.info("TaskId:" + taskId + ",newExportId:" + newExportId + "," + eid + "表处理主键,待处理的数据总量:" + recordList.size());
                insideStopWatch.stop();
                keySet.remove(eid);
                if (CollectionUtils.isEmpty(recordList)) {
                    logger.info("TaskId:{},newExportId:{},{}表待处理数据为空，跳过执行", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                //同租户下导入，基础数据无需处理
                if (installerContext.getTheSameTeam() && "1".equals(exportConfig.getIsBaseData())) {
                    logger.info("TaskId:{},newExportId:{},{}表同租户下导入，基础数据无需处理", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                // 用来存储旧id对应的新Id
                HashMap<Object, Object> changeMap = new HashMap<>();
                String primaryKey = StringUtils.isBlank(exportConfig.getPrimaryKey()) ? "id" : exportConfig.getPrimaryKey().trim();
                // 如果是中间表根据表格配置生成id记录
                if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                    EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                    // 中间表未配置条件则跳过该表
                    if (Objects.isNull(condition)) {
                        stopWatch.stop();
                        continue;
                    }
                    // 满足条件的记录沿用老id，不再生成新id
                    recordList = recordList.stream().filter(record -> {
                        if (!EiSimpleConditionUtils.recordMeetCondition(record, condition)) {
                            return true;
                        }
                        Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                        changeMap.put(oldId, oldId);
                        return false;
                    }).collect(Collectors.toList());
                }
                // 组合主键的表先跳过，后续再进行替换处理
                if (primaryKey.contains(",")) {
                    logger.info("TaskId:{},newExportId:{},{}表组合主键，放在后面进行替换处理", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                HashMap<String, String> tableImportIdMap = new HashMap<>();
                tableIdMapping.forEach(item -> tableImportIdMap.put(String.valueOf(item.getImportId()), String.valueOf(item.getSourceId())));
                int tableRecordSize = recordList.size();
                insideStopWatch.start(eid + "表查询数据 pkValue集合与oldId");
                Set<String> existPkValueList = null;
                if (FirstIdOrigin) {
                    List<String> existTablePkValueList = installerCommonService.getExistPkValueList(exportConfig, taskId);
                    existPkValueList = new HashSet<>(tableRecordSize + existTablePkValueList.size());
                    existPkValueList.addAll(existTablePkValueList);
                    existPkValueList.addAll(Optional.ofNullable(existPkValueListMap.get(exportConfig.getEId())).orElse(new ArrayList<>()));
                }
                insideStopWatch.stop();
                Map<String, String> tableCommonPackIdMap = new HashMap<>();
                Map<String, String> tableExistUpdateIdMap = new HashMap<>();
                List<String> tableAllCommonOldPkVal = new ArrayList<>();


                boolean onceCommon = ImportUtils.judgeOnceCommon(exportConfig);
                // 获取所有共用主键
                for (Map<String, Object> record : recordList) {
                    Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                    if (oldId == null) {
                        continue;
                    }
                    String strOldPkVal = String.valueOf(oldId);
                    boolean tkCommon = ImportUtils.judgeExistUpdate(record, exportConfig, commonRecordIdMap);
                    boolean supplementCommon = (tableSupplementCommonRecord == null ? supplementCommonRecord : tableSupplementCommonRecord.getOrDefault(tableName, new HashSet<>())).contains(strOldPkVal);
                    ImportUtils.judgeCommonOnly(exportConfig, tkCommon, supplementCommon, onceCommon);
                    boolean isCommon = tkCommon || onceCommon || supplementCommon;
                    if (isCommon) {
                        tableAllCommonOldPkVal.add(strOldPkVal);
                    }
                }
                if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                    commonLockKey = "install_update_server_exist_update_keys:" + taskId + ":" + eid;
                    commonLocked = lockUtil.tryLock(commonLockKey);
                    if (commonLocked) {
                        String paramKey = commonLockKey + ":update_exist_new";
                        tableCommonPackIdMap = Optional.ofNullable((Map<String, String>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
                        tableExistUpdateIdMap = Optional.ofNullable(existUpdateIdMap.get(eid)).orElse(new HashMap<>());
                    } else {
                        throw new RuntimeException(" commonLock fail");
                    }
                }

                boolean isEnableIdDb = "1".equals(exportConfig.getEnableIdDbMap());
                Map<String, String> enableIdMap = new HashMap<>(recordList.size());
                if (isEnableIdDb) {
                    enableIdDbMapKey = "Installer_new_map_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype() + "_" + eid;
                    enableIdDbMapLocked = lockUtil.tryLock(enableIdDbMapKey);
                    if (!enableIdDbMapLocked) {
                        throw new RuntimeException(" enableIdDbMapLock fail");
                    }
                }
                insideStopWatch.start(eid + "表生成主键,数据量:" + recordList.size());
                // 生成新id
                Set<String> tableSubRecordPkList = EiConfigHandleUtils.baseTableSubRecordPkList(exportConfig, installerContext.getIetype(), recordList);
                for (Map<String, Object> record : recordList) {
                    Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                    if (oldId == null || changeMap.containsKey(oldId)) {
                        logger.info("TaskId:" + taskId + ",newExportId:" + newExportId + "," + eid + "表oldId为空，跳过执行");
                        continue;
                    }
                    boolean baseSubRecord = tableSubRecordPkList.contains(Util.null2String(oldId));
                    boolean isCommon = tableAllCommonOldPkVal.contains(String.valueOf(oldId));
                    // 判断配置是否使用应用id,且不是基础数据处理
                    if (!baseSubRecord && ImportUtils.containsCondition(exportConfig.getWhereCondition(), primaryKey + "=$appid$")) {
                        oldId = Util.getLongValue(oldId);
                        Long newId = Objects.isNull(installerContext.getNewAppId()) ? Long.parseLong(installerContext.getNewExportId()) : installerContext.getNewAppId();
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (baseSubRecord || !ImportUtils.containsCondition(exportConfig.getWhereCondition(), primaryKey + "=$exportid$")) {
                        boolean locked = false;
                        String lockKey = null;

                        try {
                            Object newPrimaryKey = null;
                            newPrimaryKey = getNewPrimaryKey(installerContext, idMap, exportConfig, eid, primaryKey, changeMap, record, oldId, tableImportIdMap, installerStatus, isCommon, existPkValueList, tableCommonPackIdMap, tableExistUpdateIdMap);
                            if (newPrimaryKey == null) {
                                continue;
                            }
                            logger.info("TaskId:{},普通主键生成结果，eid is :{},old id is :{},newId is :{}", taskId, eid, oldId, newPrimaryKey);
                            // 记录共用记录的新主键
                            if (isCommon) {
                                tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableRecordSize)).add(String.valueOf(newPrimaryKey));
                            }
                            if (isEnableIdDb) {
                                enableIdMap.put(String.valueOf(oldId), String.valueOf(newPrimaryKey));
                            }
                        } finally {
                            if (locked) {
                                lockUtil.unLock(lockKey);
                            }
                        }
                    } else if (oldId instanceof Integer || oldId instanceof Long) {
                        // 处理导出的id
                        Long newId = Util.getLongValue(installerContext.getNewExportId());
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (oldId instanceof String) {
                        String newId = installerContext.getNewExportId();
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (oldId instanceof BigDecimal) {
                        oldId = Util.getLongValue(oldId);
                        Long newId = Util.getLongValue(installerContext.getNewExportId());
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else {
                        logger.error("TaskId:{},InstallerPublicService ==> rebuildIdMap, unknown id type, not number or string, check table:{}， id主键:{}， oldid:{}, oldClass:{}", taskId, eid, primaryKey, oldId, oldId.getClass().getName());
                    }
                    if (StringUtils.isNotBlank(notPriGenColumn)) {
                        Map<String, String> finalTableCommonPackIdMap = tableCommonPackIdMap;
                        Arrays.stream(notPriGenColumn.split(",")).filter(StringUtils::isNotBlank).forEach(x -> {
                            String rule = null;
                            String field;
                            if (x.contains("#")) {
                                String[] split = x.split("#");
                                field = split[0];
                                rule = split[1];
                            } else {
                                field = x;
                            }
                            // 获取老值
                            Object oldValue = ImportUtils.convertObject(record.get(field));
                            // 判断是否为空，不为空进行处理，否则不需要处理
                            if (Objects.nonNull(oldValue)) {
                                // 如果新映射表中存在老值则直接替换，否则需要生成数据
                                if (changeMap.containsKey(oldValue)) {
                                    record.put(field, changeMap.get(oldValue));
                                } else {
                                    Object newValue = ImportUtils.generateIdByRule(rule, oldValue, idMap, installerContext.getTenantKey());
                                    if (isCommon) {
                                        String otherCommonNewId = finalTableCommonPackIdMap.get(String.valueOf(oldValue));
                                        if (StringUtils.isNotBlank(otherCommonNewId)) {
                                            newValue = ImportUtils.convertKey(otherCommonNewId, oldValue.getClass());
                                        } else {
                                            finalTableCommonPackIdMap.put(String.valueOf(oldValue), String.valueOf(newValue));
                                        }
                                    }
                                    changeMap.put(oldValue, newValue);
                                    record.put(field, newValue);
                                }
                            }
                        });
                    }
                }
                insideStopWatch.stop();
                // 记录需要跨服务处理的主键映射，按规则分组
                if (MapUtils.isNotEmpty(changeMap) && ImportUtils.judgeOtherServerPkRule(exportConfig)) {
                    String primaryKeyRule = exportConfig.getPrimaryKeyRule();
                    nowCrossServerTmpPkMap.put(eid + '\u0006' + primaryKeyRule, changeMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, taskId.toString());
                }
                if (enableIdDbMapLocked) {
                    try {
                        logger.info("TaskId:{},installerRpcService.batchSaveNewMapRecord star:", taskId);
                        WeaResult<String> newMapRecord = installerRpcService.batchSaveNewMapRecord(installerContext.getEmployeeId(), installerContext.getTenantKey(), installerContext.getIetype(), eid, enableIdMap);
                        if (logger.isInfoEnabled()) {
                            logger.info("TaskId:{},installerRpcService.batchSaveNewMapRecord end, result:{}", taskId, JSON.toJSONString(newMapRecord));
                        }
                        if (newMapRecord.getCode() != WeaResultCodeEnum.SUCCESS.getCode()) {
                            logger.error("TaskId:{},installerRpcService.saveNewMapRecord end, rpc invoke failed.", taskId, new Exception());
                        }
                    } catch (Exception e) {
                        if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                            logger.error("TaskId:{},batchSaveNewMapRecord, 远程调用rpc失败：{}", taskId, e.getMessage(), e);
                        } else {
                            logger.error("TaskId:{},batchSaveNewMapRecord, Exception:{}", taskId, e.getMessage(), e);
                        }
                    }
                }
                // 将当前eid中所有主键映射放入总的映射集合中
                idMap.put(eid, changeMap);
                if (FirstIdOrigin) {
                    installerCommonService.cacheExistPKValueList(exportConfig, taskId, new ArrayList(existPkValueList));
                }
                logger.info(eid + "表处理主键,生成新主键的数据量:{}", changeMap.size());
                logger.info("taskId:{} insideStopWatch eid:{} recordSize:{} detail:{}", taskId, eid, recordList.size(), insideStopWatch.prettyPrint());
                stopWatch.stop();
            } catch (Exception e) {
                throw e;
            } finally {
                if (initNewIdLocked) {
                    lockUtil.unLock(initNewIdlockKey);
                }
                if (commonLocked) {
                    lockUtil.unLock(commonLockKey);
                    commonLocked = false;
                }
                if (enableIdDbMapLocked) {
                    lockUtil.unLock(enableIdDbMapKey);
                    enableIdDbMapLocked = false;
                }
            }
        }
        logger.info(stopWatch.prettyPrint());
        return idMap;
    }

    /**
     * 缓存本服务本次导入的表 eid 列表
     */
    private void cacheServiceEid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        List<String> eids = Optional.ofNullable(dataMap).orElse(new HashMap<String, List<Map<String, Object>>>()).entrySet()
                .stream().map(Map.Entry::getKey).collect(Collectors.toList());
        String serviceName = installerContext.getServiceName();
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        String redisKey = serviceName + ":" + "EbuildInstallerQueue" + ":" + installerContext.getTaskId() + ":" + newExportId + ":" + "tableNameListCache";
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", redisKey, eids, "" + installerContext.getTaskId());
    }

    /**
     * Works out the new primary key for one record and writes it into both changeMap (old to new)
     * and the record itself. The order of precedence is: an existing-row id, then the configured
     * rule, then the original id on first import, then an id shared within a common pack.
     */
    private Object getNewPrimaryKey(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, ExportConfig exportConfig, String eid, String primaryKey, HashMap<Object, Object> changeMap, Map<String, Object> record, Object oldId, HashMap<String, String> tableImportIdMap, EbuilderInstallerStatus installerStatus, boolean isCommon, Set<String> existPkValueList, Map<String, String> tableCommonPackIdMap, Map<String, String> tableExistUpdateIdMap) {
        boolean firstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        //动态表或配置为忽略时不沿用初次导入的原主键
        boolean skipFirstId = StringUtils.equalsIgnoreCase(exportConfig.getTableType(), "dynamic")
                || StringUtils.equals(exportConfig.getConfigDetailBean().getFirstOriginIgnore(), "ignore");
        Object newId = null;
        //只处理数字和字符类型
        if (oldId instanceof Number || oldId instanceof String) {
            // tableImportIdMap maps the old id to its source id, and tableExistUpdateIdMap maps
            // that source id to the id of a row already present; when one is found it wins over
            // every other rule and the method returns at once.
            String sourceId = tableImportIdMap.get(String.valueOf(oldId));
            String tkCommonNewId = tableExistUpdateIdMap.get(sourceId);
            if (StringUtils.isNotBlank(tkCommonNewId)) {
                if (oldId instanceof Number) {
                    // The stored id is a string, so a numeric old id is turned back into a Long; a
                    // non-numeric value here throws NumberFormatException.
                    newId = Long.valueOf(tkCommonNewId);
                } else if (oldId instanceof String) {
                    newId = tkCommonNewId;
                }
                changeMap.put(oldId, newId);
                record.put(primaryKey, newId);
                return newId;
            }
            //先根据规则确认新生成的ID，然后再根据初次导入和之前最新更新的情况上newId的值
            newId = ImportUtils.generateIdByRule(exportConfig.getPrimaryKeyRule(), oldId, idMap, installerContext.getTenantKey());

            //初次导入启用且该主键值尚未出现过时，取旧值
            if (firstIdOrigin && !skipFirstId && !existPkValueList.contains(String.valueOf(oldId))) {
                existPkValueList.add(oldId.toString());
                newId = oldId;
            }

            //common的包 部分公共把这种包的非公共表的主键保持一致
            if (isCommon && Objects.nonNull(newId)) {
                String strOldId = String.valueOf(oldId);
                String otherCommonNewId = tableCommonPackIdMap.get(strOldId);
                if (StringUtils.isNotBlank(otherCommonNewId)) {
                    newId = otherCommonNewId;
                } else {
                    tableCommonPackIdMap.put(strOldId, String.valueOf(newId));
                }
            }

            // The new id takes the old id's type, Long for numbers and String for strings; for
            // example an old Integer 7 with generated "1001" becomes Long 1001. A null id leaves
            // changeMap and the record untouched.
            if (newId != null) {
                if (oldId instanceof Number) {
                    newId = Long.valueOf(String.valueOf(newId));
                } else if (oldId instanceof String) {
                    newId = String.valueOf(newId);
                }
                changeMap.put(oldId, newId);
                record.put(primaryKey, newId);
            }
        } else {
            // Ids of any other type, including null, are left unchanged and produce a null new id.
            logger.info("InstallerPublicService ==> rebuildIdMap, unknown id type, not number or string, check table:{}", eid);
        }
        return newId;
    }

    /**
     * Builds idMap entries for tables with a composite key. Each key part is either "field" or
     * "field=relTable"; a part with a related table is translated through that table's id map, and
     * a part without one keeps its old value.
     */
    private void handleMultiPriKey(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap) {
        List<ExportConfig> multiPriConfigs = configList.stream().filter(x -> StringUtils.isNotBlank(x.getPrimaryKey())).filter(x -> x.getPrimaryKey().contains(",")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(multiPriConfigs)) {
            return;
        }
        multiPriConfigs.forEach(exportConfig -> {
            String eid = exportConfig.getEId();
            List<Map<String, Object>> recordList = dataMap.get(eid);
            if (CollectionUtils.isEmpty(recordList)) {
                return;
            }
            Map<Object, Object> pkMap = new HashMap<>();
            String primaryKey = exportConfig.getPrimaryKey();
            recordList.forEach(record -> {
                List<String> oldPk = new ArrayList<>();
                List<String> newPk = new ArrayList<>();
                // Example: key "a=t1,b" with a=3 mapped to 9 in t1 and b=5 stores "3,5" -> "9,5"
                // in the table's map.
                for (String split : primaryKey.split(",")) {
                    String relTable = "";
                    String fieldName;
                    if (split.contains("=")) {
                        fieldName = split.split("=")[0];
                        relTable = split.split("=")[1];
                    } else {
                        fieldName = split;
                    }
                    Object oldValue = record.get(fieldName);
                    oldPk.add(String.valueOf(oldValue));
                    Object newValue = oldValue;
                    Map<Object, Object> changeMap = idMap.get(relTable);
                    if (MapUtils.isNotEmpty(changeMap)) {
                        newValue = ImportUtils.getNewValue(changeMap, oldValue, fieldName);
                        // When no mapping is found, the record keeps its old value but newPk holds
                        // the string "null" for that part.
                        if (newValue != null) {
                            record.put(fieldName, newValue);
                        }
                    }
                    newPk.add(String.valueOf(newValue));
                }
                pkMap.put(String.join(",", oldPk), String.join(",", newPk));
            });
            // This replaces any id map already stored under this eid.
            idMap.put(eid, pkMap);
        });
    }

    private void doInsertOrUpdate(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, Map<String, Object> record, Set<String> nowTableTenantKeyRecord) {
        // A retry is recognised when this record's primary-key value equals the new export id
        // (case-insensitive); only then, with retry enabled, is an existence check done instead of
        // a plain insert.
        boolean retryUpdate = installerContext.getNewExportId().equalsIgnoreCase(String.valueOf(record.get(exportConfig.getPrimaryKey())));
        logger.info("isRetryEnable:{}, retryUpdate:{}, taskid:{}, tablename:{}", installerContext.isRetryEnable(), retryUpdate, installerContext.getTaskId(), exportConfig.getTableName());
        // Rows whose key is already recorded for this tenant, or retried rows, go through
        // count-then-update-or-insert; all other rows are inserted directly without checking for
        // an existing row.
        if (nowTableTenantKeyRecord.contains(Util.null2String(record.get(exportConfig.getPrimaryKey()))) || (installerContext.isRetryEnable() && retryUpdate)) {

            String lockKey = "Installer_sql_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            // The lock is per tenant and import type, so concurrent installs for the same tenant
            // and type serialise the count-then-write sequence; if tryLock fails the work still
            // runs, just unlocked.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                String sqlTablePrefix = Util.getSqlTablePrefix(exportConfig.getSqlTablePrefix());
                String id = String.valueOf(record.get(exportConfig.getPrimaryKey()));
                // Single quotes in the id are doubled before being placed in the literal, so an id
                // like O'Neil becomes 'O''Neil'. The lookup always uses column id, whatever the
                // configured primary key is named.
                String sql = "select count(*) count from " + sqlTablePrefix + exportConfig.getTableName() + " where id = '" + id.replace("'", "''") + "'";
                Integer exist = executeSqlService.executeCountSql(sql, exportConfig.getServiceName(), installerContext.getPublishkitGroupKey());
                // exist is an Integer; a null count from the service would fail on unboxing here.
                if (exist > 0) {
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, Collections.singletonList(record), null);
                } else {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                }
            } finally {
                // Unlock only when this thread acquired the lock, so a failed tryLock never
                // releases a lock held by another installer.
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        } else {
            executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
        }
    }

    private EbInstallerDataHandle getInstallDataHandle(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, String trueImportType) throws IllegalAccessException {
        // forceUpdate makes every import use the update handler; any other type except update or
        // cover gets null, which callers must handle.
        String trueType = installerContext.isForceUpdate() ? "update" : installerContext.getImportType();
        switch (trueType) {
            case "update":
            case "cover":
                return new UpdateDataHandleBuilder().installerContext(installerContext)
                        .installerStatus(installerStatus).configList(configList).tablePkList(tablePkListLocal.get())
                        .tablePkMap(tablePkMapLocal.get()).baseCache(baseCache).dynamicQueueService(dynamicQueueService)
                        .installerCommonService(installerCommonService).batchSqlConfig(batchSqlConfig)
                        .executeSqlService(executeSqlService).rollBackHandler(rollBackHandler)
                        .installerRpcService(installerRpcService).mqTransferConfig(mqTransferConfig)
                        .lockUtil(lockUtil).importDatasMapper(importDatasMapper).installerConfig(installerConfig)
                        .sqlInjectionDetectorUtil(sqlInjectionDetectorUtil).exceptionLoggingTemplate(exceptionLoggingTemplate)
                        .dataSetService(dataSetService).globalIdReplaceService(installerGlobalIdReplaceService)
                        .installerCusMappingService(installerCusMappingService)
                        .installerOrgMappingHandleService(installerOrgMappingHandleService)
                        .updateParseFinalDataMapExecutor(updateParseFinalDataMapExecutor)
                        .updateDataExistsCheckExecutor(updateDataExistsCheckExecutor)
                        .installerSqlBatchPoolExecutor(installerSqlBatchPoolExecutor)
                        .eiBindConfigDataUtil(eiBindConfigDataUtil)
                        .trueImportType(trueImportType)
                        .build();
            default:
                return null;
        }
    }

    @Deprecated
    private Map<String, Map<Object, Object>> handleHrmData(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap) {
        return null;
    }

    @Deprecated
    private String getDataMap(EbuilderInstallerContext installerContext, String dataType) {
        return null;
    }

    @Deprecated
    private void fillIdMapWhenUpdate(EbuilderInstallerContext installerContext) {

    }

    @Deprecated
    private Map<String, List<Map<String, Object>>> multiModuleCompareUpdateData(Map<String, List<Map<String, Object>>> compareDataMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        return null;
    }

    @Deprecated
    private void buildRoleEmpRelation(Long taskId, Map<Object, Object> roleIdMap) {
    }

    @Deprecated
    private static void buildIdMap(Map<String, Map<Object, Object>> allIdMap, Map<String, Map<String, Map<Object, Object>>> map) {
    }

    @Deprecated
    private Map<String, Map<Object, Object>> getAllServerIdMap(EbuilderInstallerStatus installerStatus) {
        return new CaseInsensitiveMap();
    }

    @Deprecated
    private void ifPresentDelete(List<Map<String, Object>> recordList, ExportConfig exportConfig, EbuilderInstallerContext installerContext, Map<Object, Object> idMap) {
    }

    @Deprecated
    private void fillWorkflowFormId(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap) {
    }

    @Deprecated
    private boolean compareColumnContainsFk(ExportConfig exportConfig) {
        return false;
    }

    @Deprecated
    private void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, boolean beforeFkReplace) {
    }

    @Deprecated
    private void handleAssociateExistDataKey(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap) {

    }

    @Deprecated
    private Map<Object, Object> convertType(Map<String, String> associateMap) {
        return null;
    }

    @Deprecated
    public void doMultiServiceTableIdHandle(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, Object>> recordList, String primaryKey, Map<Object, Object> changeMap) {
    }

    @Deprecated
    private void handlerCreatePrimarKeyStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Object oldId, String atrealoldid, Object waitServiceTablePrimaryKey) {
    }

    @Deprecated
    private boolean containsCondition(String where, String condition) {
        return false;
    }

    @Deprecated
    private void markMultiWaitStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
    }

    @Deprecated
    private void setSuspendTime(String redisKey, Long taskId) {

    }

    @Deprecated
    public List<Map<Object, Object>> getWaitService(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        return new ArrayList<>();
    }

    @Deprecated
    public Map<Object, Object> pollWaitingIdMap(EbuilderInstallerContext installerContext, String currentservice, String eid, String waitservice, String waittable) {
        return new HashMap<>();
    }

    @Deprecated
    private Object handlerMultiServiceTableIdMap(String eid, Object oldId, Map<Object, Object> changeMap, List<Map<Object, Object>> waitService) {
        return null;
    }

    @Deprecated
    private void markMultiServiceTableHandleStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<Object, Object> idMap) {
    }

    @Deprecated
    public void markNoImportData(Object oldId, String rule, EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
    }
}
