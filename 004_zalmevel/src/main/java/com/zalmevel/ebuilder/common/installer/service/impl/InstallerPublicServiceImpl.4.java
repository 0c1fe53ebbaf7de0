package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.service.business.extra.support.I18nDataHandleSupport;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.EiIdMapDataHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private final static Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);
    @Resource
    private BaseCache baseCache;
    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    /**
     * Per-thread and keyed case-insensitively, so table names match whatever their case. The same
     * map lives on across calls made on the same pooled thread. It is passed to both
     * handleExistDataIdRelation passes and read again when collecting primary keys that need no
     * handling.
     */
    private static ThreadLocal<Map<String, List<String>>> tablePkListLocal = ThreadLocal.withInitial(CaseInsensitiveMap::new);

    @Resource
    private InstallerCommonService installerCommonService;

    @Resource
    private InstallerRollBackHandler rollBackHandler;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;


    @Resource
    private InstallerGlobalIdReplaceService installerGlobalIdReplaceService;

    @Resource
    private EiBindConfigDataUtil eiBindConfigDataUtil;

    @Resource
    InstallerCusMappingService installerCusMappingService;

    @Resource
    InstallerOrgMappingHandleService installerOrgMappingHandleService;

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
}
