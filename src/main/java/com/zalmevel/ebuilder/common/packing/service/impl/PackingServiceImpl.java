/*
 * Runs the export ("packing") job of one service for one task, and provides the upload and
 * large-value cache helpers that the job and other callers use. handlePackingTask hands the work
 * to a thread pool. There, actualHandlePackingTask loads export configs, lets the service's
 * handler chain adjust them before and after the data query, and caches permission, reference-id,
 * analysis and sub-module data. It then either zips the rows into uploaded JSON and gzip archives
 * or commits them to a Git repository. Most stages first update a progress cache, and one status
 * object built at the start collects file ids, messages and ecode results before it is sent
 * through the dynamic queue service. cacheBigData and getCacheBigStringData form a write/read pair
 * that compresses or splits values the cache rejects as too big.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.batch.service.BatchFileUploadService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.bean.submodule.SubModuleDetail;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.ebexportcheck.EBExportI18nCheck;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.packing.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingRecordDetail;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.config.PackingSysConfig;
import com.zalmevel.ebuilder.common.packing.common.consts.EbuilderPackingConst;
import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.packing.common.param.CacheServerDataIdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingCrossServiceParam;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingGitInfo;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import com.zalmevel.ebuilder.common.packing.handle.context.EbCrossServiceWhereRelationContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.packing.handle.util.EbPackingUtils;
import com.zalmevel.ebuilder.common.packing.service.IPackingCommonService;
import com.zalmevel.ebuilder.common.packing.service.PackingDynamicQueueService;
import com.zalmevel.ebuilder.common.packing.service.PackingService;
import com.zalmevel.ebuilder.common.packing.service.QueryDatasService;
import com.zalmevel.ebuilder.common.packing.service.business.global.IPackingGlobalConfigService;
import com.zalmevel.ebuilder.common.packing.service.business.multilingualism.EiMultilingualismHandleService;
import com.zalmevel.ebuilder.common.packing.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingAuthUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingUtil;
import com.zalmevel.ebuilder.common.packing.utils.RedisKeyUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.git.api.entity.GitAction;
import com.zalmevel.ebuilder.git.api.entity.GitCommitRequest;
import com.zalmevel.ebuilder.git.api.entity.GitCommitResponse;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeRequest;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeResponse;
import com.zalmevel.ebuilder.git.api.enums.GitCommitActionEnum;
import com.zalmevel.ebuilder.git.api.util.GitRestApiUtil;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.EntityType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Spring bean named packingService whose dependencies are all field-injected; no per-task data is
 * kept in fields, so each task's rows, lists and maps live in locals and in the context object
 * passed between methods.
 */
@Service("packingService")
@AopClass
public class PackingServiceImpl implements PackingService {

    private static final Logger logger = LoggerFactory.getLogger(PackingServiceImpl.class);

    @Autowired
    private QueryDatasService queryDatasService;

    @Autowired
    private BaseCache baseCache;

    /**
     * Application name read from spring.application.name; it is used only as a prefix in upload
     * log lines.
     */
    @Value("${spring.application.name}")
    protected String applicationModuleName;

    @Resource
    private PackingDynamicQueueService dynamicQueueService;

    @Autowired
    private BatchFileUploadService batchFileUploadService;

    @Resource
    PackingAuthUtil packingAuthUtil;

    @Autowired
    private CommonRestService commonRestService;

    /**
     * Route cache used by setDataModelConfigList to resolve the realServiceName entry of the data
     * model service before calling it.
     */
    @Qualifier("logicBaseCache")
    @Autowired
    private LogicBaseCache logicBaseCache;

	/**
	 * Switches read by cacheBigData and getCacheBigStringData: getCacheBigBiz enables the gzip
	 * fallback for oversized values and getCacheBigSub enables splitting a value over several
	 * keys.
	 */
	@Resource
	private PackingSysConfig packingSysConfig;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private EBExportI18nCheck ebExportI18nCheck;

    @Autowired
    private IPackingCommonService packingCommonService;

    @Autowired
    private IPackingGlobalConfigService packingGlobalConfigService;

    @Resource
    private EiMultilingualismHandleService multilingualismHandleService;

    @Resource
    FileUploadService fileUploadService;

    /**
     * Pool that runs actualHandlePackingTask for each submitted task, so handlePackingTask returns
     * before the export finishes.
     */
    @Resource(name = "ActualHandlePackingTaskExecutor")
    private ExecutorService packingPoolExecutor;

    /**
     * Separate pool for the per-ecode export calls in exoortEcode; the task thread that joins on
     * those calls belongs to the task pool, so the calls it waits on run on threads it does not
     * hold.
     */
    @Resource(name = "PackingEcodePoolExecutor")
    private ExecutorService ecodePoolExecutor;

    /**
     * Marks progress as started and returns at once; the real work runs on packingPoolExecutor
     * under the task's tenant key and employee id. An exception escaping actualHandlePackingTask
     * is unwrapped from the async wrapper, logged and stored through the exception logging
     * template, and the future completes with null, so nothing is rethrown to the caller. Failures
     * caught inside actualHandlePackingTask do not reach this handler, because that method sends
     * its own fail status.
     */
    @Override
    public void handlePackingTask(EbuilderPackingContext packingContext) {
        // 更新当前流水线
        packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_START);
        // 使用异步执行任务
        AsyncUtil.async(() -> actualHandlePackingTask(packingContext), packingContext.getTenantKey(), Util.null2String(packingContext.getEmployeeId()), packingPoolExecutor)
            .exceptionally(e -> {
                // 从最外层异常取出真实异常
                Throwable actEx = AsyncUtil.extractRealException(e);
                logger.error("taskId:{}, 迁出异步执行异常: ", packingContext.getPackingTaskId(), actEx);
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()), packingContext.getServiceName(), actEx, "try_catch");
                return null;
            });
    }

    /**
     * 获取触发表业务拦截表
     * @param packingContext 迁出上下文
     * @param configList 迁出配置
     * @return Set<String>
     */
    private Set<String> getTriggerTable(EbuilderPackingContext packingContext, List<ExportConfig> configList) {
        // 获取待拦截的触发表业务
        Set<String> triggerServiceSet = configList.stream()
            .filter(x -> "1".equals(x.getTriggerIntercept()))
            .map(ExportConfig::getEId)
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toSet());
        // Collects the eId of every config whose triggerIntercept flag is the string 1, dropping
        // blank ids; the set is logged only when it is not empty.
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            logger.info("taskId:{}, 主服务触发关联表业务拦截列表:{}", packingContext.getPackingTaskId(), String.join(",", triggerServiceSet));
        }
        return triggerServiceSet;
    }

    /**
     * 获取触发服务业务拦截表
     * @param packingContext 迁出上下文
     * @param configList 迁出配置
     * @param dataMap 迁出数据
     * @return Set<String>
     */
    private Set<String> getTriggerService(EbuilderPackingContext packingContext, List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap) {
        // 获取待拦截的触发服务业务
        Set<String> triggerServiceSet = configList.stream()
            .filter(x -> "1".equals(x.getTriggerIntercept()))
            .map(ExportConfig::getServiceName)
            .filter(StringUtils::isNotBlank)
            .filter(service -> {
                // A service is kept only when it differs from the task's own service, the task's
                // ietype is ebuilder, and at least one config of that service (matched ignoring
                // case) has rows in dataMap under its eId. For example, with task service A,
                // flagged configs (A,t1) and (B,t2), and dataMap {t2:[row]}, the result is {B}; if
                // t2 had no rows, B is dropped.
                if (!StringUtils.equals(packingContext.getServiceName(), service)
                    // ebuilder 模块才支持触发业务拦截
                    && StringUtils.equals(packingContext.getIetype(), "ebuilder")) {

                    List<ExportConfig> filterConfigs = configList.stream().filter(config -> StringUtils.equalsIgnoreCase(service, config.getServiceName())).collect(Collectors.toList());
                    for (ExportConfig filterConfig : filterConfigs) {
                        // 触发服务的配置表有数据时才需要拦截
                        if (CollectionUtils.isNotEmpty(dataMap.get(filterConfig.getEId()))) {
                            return true;
                        }
                    }

                    logger.error("TaskId:{},getTriggerService filter result is false,filter service is :{}", packingContext.getPackingTaskId(), service);
                    return false;
                }
                // Same service as the task, or an ietype other than ebuilder: the service is never
                // forwarded for trigger handling.
                return false;
            }).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            logger.error("TaskId:{}, 主服务触发关联服务业务拦截列表:{}", packingContext.getPackingTaskId(), String.join(",", triggerServiceSet));
        }
        return triggerServiceSet;
    }

    /**
     * 实际执行迁出任务
     * @param packingContext
     */
    private void actualHandlePackingTask (EbuilderPackingContext packingContext) {
        // Runs the whole export for one service in a fixed order: configs, data-model prefixes,
        // contrast configs, config cache, pre handlers, data query, post handlers, cross-service
        // trigger handlers, permissions, ecode, reference ids, analysis, i18n check, then file or
        // Git output and sub-module caches. Any exception inside the try marks the status fail and
        // records the message. The status is sent once at the end; only the early-end path sends
        // it earlier and returns.
        Long taskId=packingContext.getPackingTaskId();

        // Each stage is timed as a named task of this stopwatch and printed in the finally block;
        // start and stop must alternate, because Spring's StopWatch throws if start is called
        // while a task is still running.
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",开始导出,查询导出配置和对比配置");

        // Built first because, besides copying identity fields from the context, it writes the
        // per-export config from multiConfig back into the context for multi-export tasks before
        // any query reads it.
        EbuilderPackingStatus packingStatus = buildPackingResult(packingContext);

        // These lists are passed to the data query and the handlers as side outputs: image ids,
        // error messages, permission data to resolve and record details; exMsgs later decides
        // whether any output is produced.
        List<String> imgIds = new ArrayList<>();
        List<String> exMsgs = new ArrayList<>();
        List<ToResolveDataDto> serverAuths = new ArrayList<>();
        List<EbuilderPackingRecordDetail> details = new ArrayList<>();
        // Case-insensitive map of cached column values per table; the pre handlers' map replaces
        // it when they return a non-empty one, and it is then passed to the data query.
        Map<String, List<String>> cacheColumn = new CaseInsensitiveMap<>();
        // Link ids added by the post handlers and by the triggered services, cached together with
        // the reference-id data after the ecode stage.
        List<IeLinkIdDTO> refIdDtoList = new ArrayList<>();

        //主导出数仓型配置
        List<ExportConfig> exportConfigList;
        // The contrast configs are not changed by any handler here; they are written as they are,
        // either as the uploaded config file or as the Git config.json.
        List<ContrastExportConfig> contrastExportConfig;
        try {

            stopWatch.start("开始查询配置");

            // 更新当前流水线
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_QUERY_CONFIG);

            List<EbPackingHandleService> interceptChain;

            // 查询导出配置
            exportConfigList = queryDatasService.getExportConfig(packingContext);
            stopWatch.stop();

            stopWatch.start("数仓表配置处理");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_SET_DATA_MODEL);
            // May remove data-model configs from exportConfigList in place, or give them a schema
            // prefix, before any later stage reads the list.
            setDataModelConfigList(exportConfigList);
            stopWatch.stop();

            // 查询对比配置
            stopWatch.start("对比配置查询");
            // 更新当前流水线
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_QUERY_CONTRACT_CONFIG);

            // 对比配置
            contrastExportConfig = queryDatasService.getContrastExportConfig(packingContext);
            logger.info("TaskId:{},PackingService ==> handlePackingTask, query config number[{}], service[{}], ietype[{}]", taskId, exportConfigList.size(), packingContext.getServiceName(), packingContext.getIetype());
            stopWatch.stop();

            // 将迁出配置缓存，用于判断是否做数据迁出
            stopWatch.start("缓存迁出配置");
            // Caches the configs grouped by service at this point, so the snapshot reflects the
            // list before the pre handlers change it.
            cacheExportConfig(exportConfigList, packingContext);
            stopWatch.stop();

            // 前置拦截点
            interceptChain = EbPackingUtils.getHandleService(packingContext);
            // The chain is looked up from the context's service and ietype; when it is empty, both
            // the pre and post stages are skipped and the configs reach the query without the
            // blank-field defaults of handleEmptyField.
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                stopWatch.start("前置拦截");
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_PRE_SERVICE);
                // The pre context is given the method's context, cacheColumn map and config list;
                // handlers return their results through its getters, which are read back below.
                EbPrePackingServiceContext preServiceContext = new EbPrePackingServiceContext(packingContext, cacheColumn, exportConfigList);

                // Handlers run in chain order over one shared context, so each sees the changes of
                // the ones before it; the common table list and export id are copied to the
                // packing context after every handler, leaving the last handler's values.
                for (EbPackingHandleService handleService : interceptChain) {
                    handleService.preHandle(preServiceContext);
                    packingContext.setCommonTableList(preServiceContext.getCommonTableList());
                    packingContext.setCommonTableExportId(preServiceContext.getCommonTableExportId());
                }

                // A transfer map from the pre handlers is stored on the context only when it is
                // not empty; the post stage may later replace it the same way.
                if (MapUtils.isNotEmpty(preServiceContext.getTransferMap())) {
                    logger.info("preHandle getTransferMap:{}, TaskId:{}", preServiceContext.getTransferMap(), taskId);
                    packingContext.setTransferMap(preServiceContext.getTransferMap());
                }
                if (MapUtils.isNotEmpty(preServiceContext.getCacheColumn())) {
                    cacheColumn = preServiceContext.getCacheColumn();
                }
                // 拦截后配置为空，则提前结束任务
                if (!CollectionUtils.isNotEmpty(preServiceContext.getExportConfigs())) {
                    this.earlyEnd(packingStatus);
                    if (logger.isInfoEnabled()) {
                        logger.info("PackingService ==> handlePackingTask, exportConfig change to empty, task early end, oldExportConfig:{}", JSON.toJSONString(exportConfigList));
                    }
                    return;
                }
                exportConfigList = preServiceContext.getExportConfigs();
                // Fills blank select, from and primary-key values in the handler output with
                // defaults before the query uses them.
                handleEmptyField(exportConfigList);
                stopWatch.stop();
            }

            // 业务表数据
            stopWatch.start("查询数据");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_QUERY_DATA);
            Map<String, List<Map<String, Object>>> dataMap = queryAllData(
                packingContext,
                imgIds,
                serverAuths,
                exMsgs,
                details,
                cacheColumn,
                exportConfigList
            );
            stopWatch.stop();

            if (CollectionUtils.isNotEmpty(interceptChain)) {
                stopWatch.start("后置拦截");
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_POST_SERVICE);
                // Post handlers get the queried rows plus the image and permission lists and may
                // replace any of them; dataMap, imgIds and serverAuths are read back afterwards so
                // later stages use the handlers' versions.
                EbPostPackingServiceContext postServiceContext = new EbPostPackingServiceContext(dataMap, packingContext, imgIds, serverAuths);

                for (EbPackingHandleService handleService : interceptChain) {
                    handleService.postHandle(postServiceContext);
                }

                if (MapUtils.isNotEmpty(postServiceContext.getTransferMap())) {
                    logger.info("postHandle getTransferMap:{}, TaskId:{}", postServiceContext.getTransferMap(), taskId);
                    packingContext.setTransferMap(postServiceContext.getTransferMap());
                }
                dataMap = postServiceContext.getDataMap();
                imgIds = postServiceContext.getImgIds();
                serverAuths = postServiceContext.getServerAuths();
                if (CollectionUtils.isNotEmpty(postServiceContext.getCustomLinkIds())) {
                    refIdDtoList.addAll(postServiceContext.getCustomLinkIds());
                }
                stopWatch.stop();
            }

            // 触发业务拦截表 sapi 消息队列 post阶段
            Set<String> triggerServiceSet = this.getTriggerService(packingContext, exportConfigList, dataMap);
            // Other services that own intercepting configs with rows are asked, through a REST
            // call, to run their own post handling on the same data; a returned data map, link id
            // list or permission list is taken over only when it is not empty.
            if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
                stopWatch.start("导出后置处理Post,主服务通过sapi调用触发关联服务执行业务拦截");
                EbPostPackingServiceContext postServiceContext =
                    dynamicQueueService.sendPackingTriggerTaskByRest(
                        "post_service_handle",
                        triggerServiceSet,
                        new EbPostPackingServiceContext(dataMap, packingContext, imgIds, serverAuths));
                if (MapUtils.isNotEmpty(postServiceContext.getDataMap())) {
                    dataMap = postServiceContext.getDataMap();
                }
                if (CollectionUtils.isNotEmpty(postServiceContext.getCustomLinkIds())) {
                    refIdDtoList.addAll(postServiceContext.getCustomLinkIds());
                }
                if (CollectionUtils.isNotEmpty(postServiceContext.getServerAuths())) {
                    serverAuths = postServiceContext.getServerAuths();
                }
                stopWatch.stop();
            }

            // 缓存权限数据
            stopWatch.start("缓存权限数据");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CACHE_AUTH_DATA);

            // 过滤本服务的不需要的角色
            PackingAuthUtil.filterAuthRole(serverAuths, dataMap);
            // Roles this service does not need are filtered out against dataMap and duplicates are
            // removed before the permission data is cached for the task.
            PackingAuthUtil.filterRepeatAuths(serverAuths);
            packingAuthUtil.cacheAuthMap(packingContext, serverAuths);
            stopWatch.stop();

            stopWatch.start("迁出ecode相关数据");

            // Throws if any ecode export call fails; the exception ends in the catch below and
            // marks the whole task fail.
            this.exoortEcode(packingStatus, packingContext);

            stopWatch.stop();
            stopWatch.start("缓存关联id的数据");
            // 更新当前流水线
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CACHE_GLOBAL_ID_DATA);
            // 缓存refIdData data数据
            packingGlobalConfigService.cacheRefIdData(packingContext, dataMap, refIdDtoList);
            refIdDtoList = null;
            stopWatch.stop();

            // 缓存各服务迁出数据情况，导入端判断字段类型是否变化
            stopWatch.start("缓存各服务迁出数据情况");
            // 更新当前流水线
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CACHE_SERVICE_BIZ_DATA_ANALYSIS);
            cacheServiceBizDataAnalysis(packingContext, dataMap);
            stopWatch.stop();

            // 国际化校验
            stopWatch.start("国际化校验");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_I18N_CHECK);
            // Checker exceptions are wrapped and rethrown by i18nDataCheck, so a failed i18n check
            // fails the task.
            i18nCheck(dataMap, exportConfigList, packingContext);
            stopWatch.stop();

            // 上传文件，或者推送到git，二选一
            if (CollectionUtils.isNotEmpty(exMsgs)) {
                // Any message collected during the query means no file or Git output is produced
                // and the task is marked fail, but the sub-module and data caches below still run.
                setStatusCache(packingContext, "fail");
                packingStatus.setStatus("fail");
            } else if (packingContext.getGitInfo() == null) {
                // 处理多语言
                stopWatch.start("多语言数据处理");

                // Multilingual data is handled only on the file path; the returned type map is
                // stored as JSON on the status.
                Map<Integer, Long> multilingualismTypeMap = multilingualismHandleService.handleMultilingualism(packingContext, dataMap);
                stopWatch.stop();

                // 更新当前流水线
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_DATA_TO_FILE);
                // Two archives are built from the same rows, readable JSON files and
                // gzip-compressed objects; each helper starts from 0L and keeps that value when no
                // upload call returns an id.
                Long fileId = toCreateJsonZip(dataMap, packingContext, exMsgs);
                Long byteFileId = toCreateDataByteZip(dataMap, packingContext, exMsgs);
                logger.info(packingContext.getServiceName() + "导出配置文件");
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_UPLOAD_FILE);
                // The contrast configs are uploaded as a separate file named <service>-config.json
                // under the employee id stored on the status.
                Long configFileId = uploadJsonData(JSON.toJSONString(contrastExportConfig), packingContext.getServiceName() + "-" + "config.json", Long.valueOf(packingStatus.getEmployeeId()));
                logger.info(applicationModuleName + "服务导出完成,数据压缩完毕,taskId:{},FileId:{},configFileId:{},byteFileId:{}", taskId, fileId, configFileId, byteFileId);

                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_SET_RESULT);
                packingStatus.setFileId(fileId.toString());
                packingStatus.setConfigFileId(configFileId);
                packingStatus.setByteFileId(byteFileId);
                packingStatus.setMultilingualismTypeMap(JSON.toJSONString(multilingualismTypeMap));


                // Success needs a non-zero JSON archive id and an empty message list; the byte and
                // config file ids are cached on success but are not checked themselves.
                if (fileId != 0 && CollectionUtils.isEmpty(exMsgs)) {
                    // Only on success is the sorted set of services with exported rows recorded,
                    // followed by the status, file, config and byte file cache entries keyed by
                    // task and app or export id.
                    cacheService(dataMap, exportConfigList, packingStatus);
                    setStatusCache(packingContext, "success");
                    setFileIdCache(packingContext, fileId);
                    setConfigFileIdCache(packingContext, configFileId);
                    setByteFileIdCache(packingContext, byteFileId);
                    packingStatus.setStatus("success");
                    packingStatus.setProcess("100%");

                } else {
                    setStatusCache(packingContext, "fail");
                    packingStatus.setStatus("fail");
                    // A zero id means the JSON archive upload returned no id; the message goes
                    // both into exMsgs and into the exception log.
                    if (fileId == 0) {
                        logger.info("文件上传失败,fileId is null");
                        exMsgs.add(SystemEnv.getHtmlLabelName(10366L, "文件上传失败"));
                        // 插入迁出异常
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), packingContext.getServiceName(), "actualHandlePackingTask", "PackingServiceImpl", "文件上传失败,fileId is null", "", "try_catch");
                    }
                }
            } else {
                // 更新当前流水线
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_UPLOAD_TO_GIT);
                // Git path: the same rows and contrast configs become one commit; a null response
                // means the failure reason was already added to exMsgs.
                GitCommitResponse uploadRes = uploadData2Git(dataMap, contrastExportConfig, packingContext, exMsgs);
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_SET_RESULT);
                if (uploadRes != null) {
                    setStatusCache(packingContext, "success");
                    packingStatus.setStatus("success");
                    packingStatus.setProcess("100%");
                } else {
                    setStatusCache(packingContext, "fail");
                    packingStatus.setStatus("fail");
                }
            }

            // 多子表(明细表)处理
            ParseSubExportParam param = ParseSubExportParam.builder().mainExportId(packingContext.getExportId())
                    .useSubModule(Optional.ofNullable(packingContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true)).mainIeType(packingContext.getIetype()).dataMap(dataMap).build();
            // Collects the primary-key values per table and fills param with sub-module details,
            // tag details and dynamic table info, which are cached below; sub-module parsing is on
            // unless the context's function switch map turns it off.
            Map<String, Map<String, List<Object>>> exportTbIdListMap = this.getPackingIeRecordInfo(exportConfigList, param);
            // Errors that the sub-module parser skipped are still stored in the exception log,
            // under a key built from export id and task id.
            if (CollectionUtils.isNotEmpty(param.getIgnoreParseErrorInfo())) {
                String exportId = param.getMainExportId();
                String uniqueKey = "IgnoreErrorInfo(packing)[" + exportId + "][" + taskId + "]";
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()),
                    packingContext.getServiceName(),
                    uniqueKey,"","",
                    JSON.toJSONString(param.getIgnoreParseErrorInfo()),"");
            }
            // Side outputs of the parser, read back from param after getPackingIeRecordInfo has
            // run.
            Map<String, SubModuleDetail> subModuleDetailMap = param.getSubModuleDetailMap();
            Map<String, Map<String, SubModuleDetail>> subModuleDetailTagMap = param.getSubModuleTagDetailMap();
            Map<String, Map<String, List<String>>> subUseDyTableInfo = param.getSubUseDyTableInfoMap();

            // 组装服务级迁出缓存数据信息
            this.setPackingCacheInfo(packingStatus, packingContext, exportTbIdListMap, subModuleDetailMap, subModuleDetailTagMap, subUseDyTableInfo);
            // 缓存服务迁出数据，用于数据校验
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CACHE_DATA_MAP);
            // Caches the full dataMap for later data checks; this runs on both the success and
            // fail paths as long as nothing was thrown.
            this.cacheExportData(dataMap, packingContext);
        } catch (Exception e) {
            // 尽可能包裹所有地方
            logger.error("PackingService ==> handlePackingTask, packing task failed, TaskId:{}, message:{}", taskId, e.getMessage(), e);
            // Anything thrown above lands here: the status cache and object become fail and the
            // exception text joins exMsgs, so the result sent below still carries it.
            setStatusCache(packingContext, "fail");
            exMsgs.add(e.toString());
            packingStatus.setStatus("fail");
            // 插入迁出异常
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), packingContext.getServiceName(), e, "try_catch");
        } finally {
            logger.info("<<<<<" + packingContext.getServiceName() + ">>>>>服务导出耗时：{}", stopWatch.prettyPrint());
        }
        // Outputs gathered during the run are copied to the status after the try, so success and
        // failure results both carry them; exMsgs is turned into a JSON string by PackingUtil.
        packingStatus.setImgIds(imgIds);
        packingStatus.setExceptionMessage(PackingUtil.toBuilderJson(exMsgs));
        packingStatus.setDetails(details);
        packingStatus.setEcodeMap(packingContext.getEcodeMap());
        packingStatus.setEcodeAppIds(packingContext.getEcodeAppList());

        // 更新当前流水线
        packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_SEND_RESULT);
        // The single point where a finished result, success or fail, is sent; an exception thrown
        // here escapes to the async handler in handlePackingTask.
        dynamicQueueService.sendPackingResult(packingStatus);
    }

    /**
     * 导出ecode
     *
     * @param packingStatus
     * @param packingContext
     */
    private void exoortEcode(EbuilderPackingStatus packingStatus, EbuilderPackingContext packingContext) {
        // Nothing to do when the context has no ecode ids; the caller still copies the context's
        // ecode map and app list to the status.
        if (CollectionUtils.isEmpty(packingContext.getEcodeList())) {
            return;
        }

        // Records the ecode id list in the exception log table as a trace entry before any call is
        // made.
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()),
            packingContext.getServiceName(),
                "exoortEcode",
                "exoortEcode",
                "",
            JSON.toJSONString(packingContext.getEcodeList()),"");

        // 多个异步任务并发写入
        Map<String, String> filenameEcode = Collections.synchronizedMap(new HashMap<>());
        // The outer map, keyed by service name, is written only after every call has finished, so
        // a plain HashMap is enough; the inner map is synchronized because the async tasks write
        // it at the same time.
        Map<String, Map<String, String>> allFilenameEcode = new HashMap<>();
        List<String> ecodeList = packingContext.getEcodeList();
        // One async call per ecode id on ecodePoolExecutor, carrying the status's tenant and
        // employee; the request sends the tenant key in lower case together with the task and
        // export ids.
        List<CompletableFuture<Void>> collect = ecodeList.stream().map(ecodeid -> AsyncUtil.async(() -> {
            EbuilderEcodeDto ebuilderEcodeDto = new EbuilderEcodeDto();
            ebuilderEcodeDto.setEmployeeId(Util.null2String(packingStatus.getEmployeeId()));
            ebuilderEcodeDto.setTenantKey(Util.null2String(packingStatus.getTenantKey()).toLowerCase());
            ebuilderEcodeDto.setTaskId(packingStatus.getTaskId());
            ebuilderEcodeDto.setExportId(packingStatus.getExportId());
            ebuilderEcodeDto.setIds(ecodeid);
            WeaResult weaResult = commonRestService.postForObject(dynamicQueueService.getRealUriByService("/sapi/%s/appInter/ImpAndExp/exportEcode", "weaver-ecode-service"), MediaType.APPLICATION_JSON, WeaResult.class, ebuilderEcodeDto);
            // Any code other than 200 throws with the service's message; the exception surfaces at
            // join below and fails the task.
            if (!("200").equalsIgnoreCase(Util.null2String(weaResult.getCode()))) {
                throw new RuntimeException(weaResult.getMsg());
            }
            // The data payload is serialized again and parsed so it can be read as an
            // EbuilderEcodeDto.
            EbuilderEcodeDto data = JSON.parseObject(JSON.toJSONString(weaResult.getData()), new TypeReference<EbuilderEcodeDto>() {
            });
            String fieldId = data.getFileid();
            // A missing file id only logs and skips this ecode id; it neither fails the task nor
            // adds a mapping.
            if (StringUtils.isEmpty(fieldId)) {
                logger.error("exportEcodeRpc failed, fileDto:{}, err-empty", fieldId);
                return;
            }
            String fileName = data.getName();
            // Two mappings per exported package: archive name without the zip text to ecode id,
            // and file id to that name; for example file 900 named app1.zip for ecode e7 adds
            // app1→e7 and 900→app1.
            filenameEcode.put(fileName.replaceAll(".zip", ""), ecodeid);
            filenameEcode.put(fieldId, fileName.replaceAll(".zip", ""));
        }, packingStatus.getTenantKey(), packingStatus.getEmployeeId(), ecodePoolExecutor)).collect(Collectors.toList());

        // Blocks until every call has finished; a failed call makes join throw a
        // CompletionException, so the module map below is set only when all calls succeeded.
        collect.forEach(CompletableFuture::join);
        //导出的导入的时候使用
        allFilenameEcode.put(packingStatus.getServiceName(), filenameEcode);
        //存储的每个应用的id用户比较
        packingStatus.setModuleEcodeMap(allFilenameEcode);
    }

    /**
     * 按服务缓存迁出配置涉及的表
     *
     * @param exportConfigList
     * @param packingContext
     */
    private void cacheExportConfig(List<ExportConfig> exportConfigList, EbuilderPackingContext packingContext) {
        String serviceName = packingContext.getServiceName();
        Long packingTaskId = packingContext.getPackingTaskId();
        // The JSON round trip yields a separate copy of the configs, so later in-place edits of
        // the list's objects do not touch what is cached.
        List<ExportConfig> exportConfigs = JSONObject.parseArray(JSONObject.toJSONString(exportConfigList), ExportConfig.class);
        Map<String, List<String>> serviceTable = new HashMap<String, List<String>>();
        if (Objects.nonNull(exportConfigs)) {
            // Groups table names by service without duplicates, keeping first-seen order; configs
            // (A,t1), (A,t1) and (B,t2) give {A:[t1], B:[t2]}.
            for (ExportConfig exportConfig : exportConfigs) {
                String service = exportConfig.getServiceName();
                String tableName = exportConfig.getTableName();
                List<String> tables = serviceTable.get(service);
                if (Objects.isNull(tables)) {
                    tables = new ArrayList<>();
                }
                if (!tables.contains(tableName)) {
                    tables.add(tableName);
                }
                serviceTable.put(service, tables);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("缓存的配置表数据：{}", JSONObject.toJSONString(serviceTable));
        }
        // Stored under tableStructure:<service>:<taskId>, for example tableStructure:svc:42, with
        // the HALF_HOUR lifetime.
        baseCache.set("ebuilder-packing", "tableStructure:" + serviceName + ":" + packingTaskId, serviceTable, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

    /**
     * 国际化校验
     *
     * @param dataMap
     * @param exportConfigList
     * @param packingContext
     */
    private void i18nCheck(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigList, EbuilderPackingContext packingContext) {
        // The app id falls back to the export id when the context has none. The first branch
        // therefore runs when there is an app or export id and no export id list, and the second
        // only when the list exists and both ids are empty; when both an id and a list are
        // present, no check runs.
        String appId = Objects.nonNull(packingContext.getAppId()) ? Util.null2String(packingContext.getAppId()) : packingContext.getExportId();
        List<String> exportIds = packingContext.getExportIds();
        Long taskId = packingContext.getPackingTaskId();
        boolean isSpecail = false;
        if (StringUtils.isNotEmpty(appId) && CollectionUtils.isEmpty(exportIds)) {
            // A cached special_app value of 1 for this task and id switches the checker into its
            // special mode.
            String specailAppFalg = Util.null2String(baseCache.get("ebuilder-packing", "special_app:" + taskId + ":" + appId));
            if (Objects.nonNull(specailAppFalg) && "1".equals(specailAppFalg)) {
                isSpecail = true;
            }
            i18nDataCheck(dataMap, exportConfigList, isSpecail);
        }
        if (CollectionUtils.isNotEmpty(exportIds) && StringUtils.isEmpty(appId)) {
            for (String exportId : exportIds) {
                String specailAppFalg = Util.null2String(baseCache.get("ebuilder-packing", "special_app:" + taskId + ":" + exportId));
                if (Objects.nonNull(specailAppFalg) && "1".equals(specailAppFalg)) {
                    isSpecail = true;
                }
                i18nDataCheck(dataMap, exportConfigList, isSpecail);
            }
        }
    }

    /**
     * Rethrows any checker exception unchecked so that it aborts actualHandlePackingTask.
     */
    private void i18nDataCheck(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigList, boolean isSpecail) {
        try {
            ebExportI18nCheck.dataCheck(dataMap, JSON.toJSONString(exportConfigList), isSpecail);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 缓存服务迁出数据
     *
     * @param dataMap
     * @param packingContext
     */
    private void cacheExportData(Map<String, List<Map<String, Object>>> dataMap, EbuilderPackingContext packingContext) {
        // Empty data is not cached. The key joins task id, app or export id and service name, for
        // example CACHE_SERVER_BIG_DATA_KEY:42:e1:svc; the boolean result is only logged.
        if (MapUtils.isNotEmpty(dataMap)) {
            String exportId = Objects.nonNull(packingContext.getAppId()) ? Util.null2String(packingContext.getAppId()) : packingContext.getExportId();
            String key = "CACHE_SERVER_BIG_DATA_KEY:" + packingContext.getPackingTaskId() + ":" + exportId + ":" + packingContext.getServiceName();
            boolean value = EiBaseCacheUtils.cacheValue("ebuilder-packing", key, dataMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            logger.info("PackingService--->cacheExportData--->isSuccess:{}", value);
        }
    }

    /**
     * 记录有数据的表所属的服务
     *
     * @param dataMap
     * @param exportConfigList
     * @param packingStatus
     */
    private void cacheService(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> exportConfigList, EbuilderPackingStatus packingStatus) {
        // The TreeSet keeps service names sorted and unique. Only tables with at least one row
        // count, and a table adds every config whose eId equals its name ignoring case; {t1:[row],
        // t2:[]} with configs (t1,A), (t1,B) and (t2,C) gives [A, B].
        Set<String> serviceList = new TreeSet<>();
        List<String> tableNames = dataMap.keySet().stream().filter(x -> dataMap.get(x).size() != 0).collect(
            Collectors.toList());
        for (String tableName : tableNames) {
            serviceList.addAll(exportConfigList.stream().filter(x -> x.getEId().equalsIgnoreCase(tableName)).map(
                ExportConfig::
                    getServiceName).collect(
                Collectors.toList()));
        }
        packingStatus.setServiceList(serviceList);
        logger.info("cache ietype:{}, serviceList:{}", packingStatus.getIetype(), serviceList);
    }

    /**
     * 处理明细表相关缓存 获取所有data的ID 设置表(子表)字段
     *
     * @param exportConfigList
     */
    private Map<String, Map<String, List<Object>>> getPackingIeRecordInfo(List<ExportConfig> exportConfigList, ParseSubExportParam param) {

        // All six maps are keyed by eId without regard to case; when two configs share an eId, the
        // later one wins in every map.
        Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
        Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
        Map<String, ExportConfig> eidConfig = new CaseInsensitiveMap<>();

        exportConfigList.forEach((config) -> {
            String eId = config.getEId();
            eidConfig.put(eId, config);
            eiConfigDetailMap.put(eId, config.getConfigDetailBean());
            // A blank primary key defaults to id and a non-blank one is trimmed; the foreign key,
            // extra chain and cache column rules pass through null2String.
            eidPkRule.put(eId, StringUtils.isBlank(config.getPrimaryKey()) ? "id" : config.getPrimaryKey().trim());
            eidFkRule.put(eId, Util.null2String(config.getForeignKey()));
            eidSupplementFkRule.put(eId, Util.null2String(config.getExtraChainRelations()));
            eidCacheColumnCovertRule.put(eId, Util.null2String(config.getCacheColumnConvertRule()));
        });


        param.setEiConfigMap(eidConfig);
        param.setEidPkRule(eidPkRule);
        param.setEiConfigDetailMap(eiConfigDetailMap);
        param.setEidFkRule(eidFkRule);
        param.setEidSupplementFkRule(eidSupplementFkRule);
        param.setEidCacheColumnCovertRule(eidCacheColumnCovertRule);
        // The parser reads these maps together with the dataMap given to the builder, writes its
        // side results back into param, and returns the nested id map that setPackingCacheInfo
        // caches.
        return EiSubTableUtils.parseModuleDataPkValue(param);
    }

    /**
     * 迁出组装缓存参数
     *
     * @param packingStatus
     * @param packingContext
     * @param exportTbIdListMap
     * @param subModuleDetailMap
     * @param subModuleDetailTagMap
     * @param subUseDyTableInfo
     */
    private void setPackingCacheInfo(EbuilderPackingStatus packingStatus, EbuilderPackingContext packingContext,
                                     Map<String, Map<String, List<Object>>> exportTbIdListMap, Map<String, SubModuleDetail> subModuleDetailMap, Map<String, Map<String, SubModuleDetail>> subModuleDetailTagMap, Map<String, Map<String, List<String>>> subUseDyTableInfo) {
        // Keys use the status's task id, export id and service name rather than the app id, for
        // example packing_server_data_id:42:e1:svc, each with the HALF_HOUR lifetime.
        if (Objects.nonNull(packingStatus)) {
            String taskId = packingStatus.getTaskId();
            String newExportId = packingStatus.getExportId();
            String serverName = packingStatus.getServiceName();
            // packing 缓存服务级迁出数据id列表
            String serverDataIdListKey = "packing_server_data_id:" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValue("ebuilder-packing", serverDataIdListKey, exportTbIdListMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));

            // packing 缓存服务级子模块明细
            String serverSubModuleDetailKey = "packing_server_sub_detail:" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValue("ebuilder-packing", serverSubModuleDetailKey, subModuleDetailMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));

            String serverSubModuleDetailTagKey = "packing_server_sub_detail_tag:" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValue("ebuilder-packing", serverSubModuleDetailTagKey, subModuleDetailTagMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));

            String serverSubDyTableInfoKey = "packing_server_sub_dy_table_info:" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValue("ebuilder-packing", serverSubDyTableInfoKey, subUseDyTableInfo, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));

            // 清理一下缓存
            packingContext.setCommonTableList(null);
            packingContext.setCommonTableExportId(null);
        }
    }

    /**
     * 文件上传到git
     *
     * @param dataMap
     * @param contrastExportConfig
     * @param packingContext
     * @param exMsgs
     * @return
     */
    private GitCommitResponse uploadData2Git(Map<String, List<Map<String, Object>>> dataMap, List<ContrastExportConfig> contrastExportConfig,
                                             EbuilderPackingContext packingContext, List<String> exMsgs) {
        // Builds one commit for this service: a root-level <service>-config.json with the contrast
        // configs, and one <table>.json per dataMap entry inside a folder named after the service.
        // On any failure, including exceptions, a message is added to exMsgs and null is returned.
        try {
            // 创建事件
            PackingGitInfo gitInfo = packingContext.getGitInfo();
            GitCommitRequest request = new GitCommitRequest(
                gitInfo.getBaseGitUrl(),
                gitInfo.getRepId(),
                gitInfo.getPrivateToken()
            );
            request.setId(gitInfo.getRepId());
            request.setBranch(gitInfo.getBranch());
            request.setCommit_message(gitInfo.getCommitMessage() + "-" + packingContext.getServiceName());

            List<GitAction> actions = new ArrayList<>();
            StringBuilder filePath = new StringBuilder();
            final String basePath = "";

            // 查询根目录下的所有文件，注意：rep结构不要太深
            WeaResult<List<GitRepositoryTreeResponse>> baseFilesResult = GitRestApiUtil.getRepositoryTreeDataWithMessage(new GitRepositoryTreeRequest(
                gitInfo.getBaseGitUrl(), gitInfo.getRepId(), gitInfo.getPrivateToken(), gitInfo.getBranch(),
                basePath, 1, 100));

            // An unreadable or empty repository root stops the upload, so the repository must
            // already hold at least one entry at its root.
            if (baseFilesResult.isFail() || CollectionUtils.isEmpty(baseFilesResult.getData())) {
                exMsgs.add("Failed to get base file path from Git repository, " + baseFilesResult.getMsg());
                return null;
            }
            Set<String> baseFiles = baseFilesResult.getData().stream().map(GitRepositoryTreeResponse::getName).collect(Collectors.toSet());

            // 上传config
            String configJson = packingContext.getServiceName() + "-" + "config.json";
            // Create or update is chosen by whether the config file name appears among the root
            // entries.
            GitAction configAction = this.buildGitAction(
                baseFiles.contains(configJson) ? GitCommitActionEnum.update : GitCommitActionEnum.create,
                JSON.toJSONString(contrastExportConfig), basePath, configJson
            );
            actions.add(configAction);

            // git最小 文件/文件夹 处理单元：模块
            filePath.append(basePath).append(packingContext.getServiceName());

            // 查询现存路径下文件名称，注意：rep结构不要太深
            String jsonPath = filePath.toString();
            Set<String> files = null;
            // The service folder is listed only when it exists at the root; otherwise every table
            // file becomes a create action.
            if (baseFiles.contains(jsonPath)) {
                List<GitRepositoryTreeResponse> filesResult = GitRestApiUtil.getRepositoryTreeData(
                    new GitRepositoryTreeRequest(gitInfo.getBaseGitUrl(), gitInfo.getRepId(), gitInfo.getPrivateToken(), gitInfo.getBranch(),
                        jsonPath, 1, 100));
                files = filesResult.stream().map(GitRepositoryTreeResponse::getName).collect(Collectors.toSet());
            }

            // 上传数据到git
            boolean notEmptyFiles = CollectionUtils.isNotEmpty(files);
            for (Map.Entry<String, List<Map<String, Object>>> entry : dataMap.entrySet()) {
                String fileName = entry.getKey() + ".json";
                // remove both tests for an existing file and marks it as used; a folder {a.json,
                // b.json} with tables a and c yields update a.json and create c.json, while b.json
                // stays in files for deletion.
                GitCommitActionEnum actionEnum = notEmptyFiles && files.remove(fileName) ? GitCommitActionEnum.update : GitCommitActionEnum.create;
                GitAction jsonAction = this.buildGitAction(actionEnum, JSON.toJSONString(entry.getValue()), jsonPath + "/", fileName);
                actions.add(jsonAction);
            }

            // 删除不用的文件
            if (CollectionUtils.isNotEmpty(files)) {
                // Files in the service folder that no table matched are deleted, so the folder
                // ends up with exactly this export's table files.
                files.forEach(x -> actions.add(this.buildGitAction(GitCommitActionEnum.delete, null, jsonPath + "/", x)));
            }
            request.setActions(actions);
            int retryCount = 0;
            WeaResult<GitCommitResponse> response = GitRestApiUtil.commitGitFileWithMessage(request);

            // Retries only for the two listed messages, at most three more times with a one-second
            // pause, so at most four commit calls are made; other failures stop at once.
            while (!response.isStatus() && StringUtils.containsAny(response.getMsg(), "Please refresh and try again..", "500 Internal Server Error")
                && retryCount < 3) {
                retryCount++;
                Thread.sleep(1000);
                response = GitRestApiUtil.commitGitFileWithMessage(request);
            }

            if (!response.isStatus()) {
                exMsgs.add("Failed to upload data to git repository, " + response.getMsg());
                return null;
            }

            return response.getData();
        } catch (Exception e) {
            // Exceptions, including an interrupted sleep, are logged and turned into a message,
            // and the method then returns null.
            logger.error("PackingService ==> uploadData2Git_fail: ", e);
            exMsgs.add("PackingService ==> uploadData2Git_fail: " + e.getMessage());
        }
        return null;
    }

    /**
     * The action name is the enum constant's name and the path is the folder prefix plus the file
     * name; delete actions pass null content.
     */
    private GitAction buildGitAction(GitCommitActionEnum actionEnum, String content, String basePath, String fileName) {
        GitAction gitAction = new GitAction();
        gitAction.setAction(actionEnum.name());
        gitAction.setContent(content);
        gitAction.setFile_path(basePath + fileName);
        return gitAction;
    }

    /**
     * empty field处理
     *
     * @param exportConfigs
     */
    private void handleEmptyField(List<ExportConfig> exportConfigs) {
        // Defaults for each config: select * when select is blank, the table name when from is
        // blank, and id when the primary key is blank; non-blank values are trimmed. The list's
        // own objects are edited.
        if (CollectionUtils.isEmpty(exportConfigs)) {
            return;
        }
        exportConfigs.forEach(x -> {
            x.setSelectContent(StringUtils.isBlank(x.getSelectContent()) ? "*" : x.getSelectContent().trim());
            x.setFromContent(StringUtils.isBlank(x.getFromContent()) ? x.getTableName() : x.getFromContent().trim());
            x.setPrimaryKey(StringUtils.isBlank(x.getPrimaryKey()) ? "id" : x.getPrimaryKey().trim());
        });
    }

    /**
     * 缓存status
     *
     * @param packingContext
     * @param status
     */
    private void setStatusCache(EbuilderPackingContext packingContext, String status) {
        // Key is <service>:packingStatus:<taskId>:<id>, where id is the export id when the context
        // has no app id and the app id otherwise, for example svc:packingStatus:42:e1; earlyEnd
        // writes the same layout from the status object.
        if (Objects.isNull(packingContext.getAppId())) {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingStatus"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getExportId(), status, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } else {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingStatus"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getAppId(), status, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }

    }

    /**
     * 文件Id缓存
     *
     * @param packingContext
     * @param fileId
     */
    private void setFileIdCache(EbuilderPackingContext packingContext, Long fileId) {
        // Same key layout as the status entry with packingFile in the middle; written only after a
        // successful file export.
        if (Objects.isNull(packingContext.getAppId())) {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingFile"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getExportId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } else {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingFile"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getAppId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }

    }

    /**
     * 二进制数据文件缓存
     *
     * @param packingContext
     * @param fileId
     */
    private void setByteFileIdCache(EbuilderPackingContext packingContext, Long fileId) {
        // Same layout with packingByteFile; holds the id of the gzip archive.
        if (Objects.isNull(packingContext.getAppId())) {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingByteFile"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getExportId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } else {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "packingByteFile"
                + ":" + packingContext.getPackingTaskId()
                + ":" + packingContext.getAppId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }

    }

    /**
     * 配置Id缓存
     *
     * @param packingContext
     * @param fileId
     */
    private void setConfigFileIdCache(EbuilderPackingContext packingContext, Long fileId) {
        // Both branches write <service>:configFile:<taskId>, so the config file id is cached per
        // service and task without an app or export id.
        if (Objects.isNull(packingContext.getAppId())) {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "configFile"
                + ":" + packingContext.getPackingTaskId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } else {
            baseCache.set("ebuilder-packing", packingContext.getServiceName()
                + ":" + "configFile"
                + ":" + packingContext.getPackingTaskId(), fileId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
    }

    /**
     * 缓存各服务迁出数据情况，用于导入端判断字段类型是否需要重置
     *
     * @param packingContext
     * @param dataMap
     */
    private void cacheServiceBizDataAnalysis(EbuilderPackingContext packingContext, Map<String, List<Map<String, Object>>> dataMap) {
        // Nothing is written for an empty dataMap. hasData is true when any table has rows,
        // dataTableName lists those tables, and the share-table analysis also sets the task's
        // share_table flag as a side effect.
        if (MapUtils.isNotEmpty(dataMap)) {
            boolean hasData = false;
            List<String> dataTableName = dataMap.entrySet().stream().filter(entry -> CollectionUtils.isNotEmpty(entry.getValue()))
                    .map(Map.Entry::getKey).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(dataTableName)) {
                hasData = true;
            }
            List<String> shareList = analysisShareForm(packingContext.getIetype(), dataMap);
            //存储表单信息
            cacheShareForm(packingContext.getPackingTaskId(),shareList);
            String recordId = this.getRecordId(packingContext);
            String exportId = packingContext.getAppId() == null ? packingContext.getExportId() :  Util.null2String(packingContext.getAppId());

            Map map = new HashMap<>();
            map.put("exportId",exportId);
            map.put("recordId",recordId);
            map.put("ieType",packingContext.getIetype());
            map.put("serviceName",packingContext.getServiceName());
            map.put("hasData",hasData);
            map.put("dataTableName",dataTableName);
            map.put("shareTable",shareList);


            // All services of a task write under one key and are told apart by the
            // <recordId>:<service> sub key, for example key service_biz_data_analysis:42 with sub
            // key e1:svc.
            String redisKey = "service_biz_data_analysis:" + packingContext.getPackingTaskId();
            String redisIndex = recordId + ":" + packingContext.getServiceName();

            // 缓存 exportId+serviceName
            baseCache.set("ebuilder-packing", redisKey, redisIndex, map, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            logger.info("缓存各服务迁出数据情况。redisKey={}，redisIndex={}", redisKey, redisIndex);
        }
    }

    /**
     * Returns the app id as text when present and the export id otherwise, the same choice the
     * status cache keys make.
     */
    public String getRecordId(EbuilderPackingContext packingContext) {
        if (Objects.isNull(packingContext.getAppId())) {
            return packingContext.getExportId();
        } else {
            return String.valueOf(packingContext.getAppId());
        }
    }

    /**
     * 共享表缓存
     *
     * @param packingTaskId
     * @param shareList
     */
    private void cacheShareForm(Long packingTaskId,List<String> shareList){
        // Stores 1 when any shared form was found and 0 when the list is empty or null, under the
        // task's share_table key, passing the task id to packingCacheAndManage as well.
        String key = RedisKeyUtils.getKey(packingTaskId,"share_table");
        String isShareTable = "0";
        if (CollectionUtils.isNotEmpty(shareList)){
            isShareTable = "1";
        }
        EiBaseCacheUtils.packingCacheAndManage("ebuilder",key,isShareTable,Util.null2String(packingTaskId));

    }

    /**
     * 通过dataMap解析共享表
     * @param ietype
     * @param dataMap
     * @return
     */
    private List<String> analysisShareForm(String ietype,Map<String, List<Map<String, Object>>> dataMap){
        // Only ebuilder and workflow tasks are analysed: the form table is ebdf_obj for ebuilder
        // and form for workflow, matched against dataMap keys ignoring case. Other types, or a
        // dataMap without that table, give null.
        String tablename;
        if ("ebuilder".equalsIgnoreCase(ietype)){
            tablename = "ebdf_obj";
        }else if ("workflow".equalsIgnoreCase(ietype)){
            tablename = "form";
        }else {
            tablename = null;
        }

        if (StringUtils.isEmpty(tablename)){
            return null;
        }

        List<String> shareTable = new ArrayList<>();
        List<List<Map<String, Object>>> formTableList = dataMap.entrySet().stream()
                .filter(entry -> tablename.equalsIgnoreCase(entry.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(formTableList)){
            return null;
        }

        for (List<Map<String, Object>> mapList : formTableList) {
            for (Map<String, Object> datMapList : mapList) {
                // ebuilder: a row with an empty table_type counts as shared and adds its form_id;
                // workflow: a row whose physical_table is the text false adds its id. For example,
                // ebdf_obj rows {form_id 7, table_type empty} and {form_id 8, table_type main}
                // give [7].
                if ("ebuilder".equalsIgnoreCase(ietype)){
                    String form_id = Util.null2String(datMapList.get("form_id"));
                    String tableType = Util.null2String(datMapList.get("table_type"));
                    if (StringUtils.isEmpty(tableType)){
                        shareTable.add(form_id);
                    }
                }else if ("workflow".equalsIgnoreCase(ietype)){
                    String formId = Util.null2String(datMapList.get("id"));
                    String tableType = Util.null2String(datMapList.get("physical_table"));
                    if (StringUtils.equalsIgnoreCase("false",tableType)){
                        shareTable.add(formId);
                    }
                }
            }
        }
        return shareTable;
    }

    /**
     * 任务提前结束
     *  @param packingStatus
     */
    private void earlyEnd(EbuilderPackingStatus packingStatus) {
        // Marks the task success without producing files: writes the status cache in the
        // setStatusCache key layout, taking the ids from the status object, and sends the result
        // at once. The caller must return right after this, or a second result would be sent.
        if (StringUtils.isBlank(packingStatus.getAppId())) {
            baseCache.set("ebuilder-packing", packingStatus.getServiceName()
                + ":" + "packingStatus"
                + ":" + packingStatus.getTaskId()
                + ":" + packingStatus.getExportId(),
                "success", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } else {
            baseCache.set("ebuilder-packing", packingStatus.getServiceName()
                + ":" + "packingStatus"
                + ":" + packingStatus.getTaskId()
                + ":" + packingStatus.getAppId(),
                "success", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
        packingStatus.setStatus("success");
        dynamicQueueService.sendPackingResult(packingStatus);
    }

    /**
     * 构建packingStatus
     *
     * @param packingContext
     */
    private EbuilderPackingStatus buildPackingResult(EbuilderPackingContext packingContext) {
        // The status gets a new id from IdGenerator; task and employee ids become strings by
        // concatenation, so a null turns into the text null.
        EbuilderPackingStatus packingStatus = new EbuilderPackingStatus();
        packingStatus.setId(IdGenerator.generate());
        packingStatus.setTaskId(packingContext.getPackingTaskId() + "");
        packingStatus.setEmployeeId(packingContext.getEmployeeId() + "");
        packingStatus.setTenantKey(packingContext.getTenantKey());
        packingStatus.setServiceName(packingContext.getServiceName());
        packingStatus.setIp(packingContext.getIp());
        packingStatus.setDevice(packingContext.getDevice());
        packingStatus.setRequestUri(packingContext.getRequestUri());
        packingStatus.setRequestUrl(packingContext.getRequestUrl());
        packingStatus.setCreateTime(new Date());
        packingStatus.setUserId(packingContext.getUserId());
        packingStatus.setUsername(packingContext.getUsername());
        packingStatus.setEteamsId(packingContext.getEteamsId());
        packingStatus.setIetype(packingContext.getIetype());
        packingStatus.setExportId(packingContext.getExportId());
        packingStatus.setPublishkitGroupKey(packingContext.getPublishkitGroupKey());
        packingStatus.setTargetType(packingContext.getTargetType());
        // With an app id the status is app-scoped and the service name also serves as the
        // application name. Otherwise the export id list is joined with commas, the export name is
        // looked up by the current export id, and the per-export config from multiConfig becomes
        // the context's config.
        if (Objects.nonNull(packingContext.getAppId())) {
            packingStatus.setAppId(packingContext.getAppId() + "");
            packingStatus.setApplicationName(packingContext.getServiceName());
        } else {
            packingStatus.setExportIds(String.join(",", packingContext.getExportIds()));
            Optional.ofNullable(packingContext.getExportNameMap()).ifPresent(x -> packingStatus.setExportName(x.get(packingContext.getExportId())));
            if (MapUtils.isNotEmpty(packingContext.getMultiConfig())) {
                packingContext.setConfig(packingContext.getMultiConfig().get(packingContext.getExportId()));
            }
        }
        if (CollectionUtil.isNotEmpty(packingContext.getAllModuleExportIds())) {
            packingStatus.setAllModuleExportIds(String.join(",", packingContext.getAllModuleExportIds()));
        }
        packingStatus.setIetypeModule(packingContext.getIetypeModuleMap());
        packingStatus.setExportListIetypeMap(packingContext.getExportListIetypeMap());
        packingStatus.setGitInfo(packingContext.getGitInfo());
        //版本兼容setting
        packingStatus.setBigCacheParseSupport(Optional.ofNullable(packingContext.getBigCacheParseSupport()).orElse(new HashMap<>()));
        packingStatus.setOtherCheck(Optional.ofNullable(packingContext.getOtherCheck()).orElse(new HashMap<>()));
        packingStatus.setExportType(packingContext.getExportType());
        packingStatus.setIetypeModuleDetailMap(packingContext.getIetypeModuleDetailMap());
        packingStatus.setBatchIeTypeModuleDetailMap(packingContext.getBatchIeTypeModuleDetailMap());

        packingStatus.setOrigin(packingContext.getOrigin());

        packingStatus.setDeployId(packingContext.getDeployId());
        packingStatus.setOrgCheckFieldMap(packingContext.getOrgCheckFieldMap());
        // 写日志
        packingStatus.setWriteReport(packingContext.isWriteReport());

        return packingStatus;
    }

    /**
     * all data
     *  @param packingContext
     * @param imgIds
     * @param serverAuths
     * @param exMsgs
     * @param details
     * @param cacheColumn
     * @param exportConfigs
     */
    private Map<String, List<Map<String, Object>>> queryAllData(
        EbuilderPackingContext packingContext,
        List<String> imgIds,
        List<ToResolveDataDto> serverAuths,
        List<String> exMsgs,
        List<EbuilderPackingRecordDetail> details,
        Map<String, List<String>> cacheColumn,
        List<ExportConfig> exportConfigs) {

        // Thin delegate: the lists and the column map are handed to the query service, which
        // returns the rows keyed by table.
        Map<String, List<Map<String, Object>>> dataMap = queryDatasService.queryAllDataPublic(packingContext, imgIds, serverAuths, exMsgs, details,
            cacheColumn, exportConfigs);
        return dataMap;
    }


    /**
     * Writes the text as UTF-8 to a file in a fresh temp dir, uploads it under the ebuilder module
     * with retries, and deletes the whole temp dir in finally. Returns the id from the upload
     * service, or 0 when no attempt returned one.
     */
    @Override
    public Long uploadJsonData(String jsonData, String fileName, Long employeeId) {
        logger.info("uploadJsonData入参.jsonData:{},fileName:{},employeeId:{}", StringUtils.isEmpty(jsonData), fileName, employeeId);
        byte[] dataArray = jsonData.getBytes(StandardCharsets.UTF_8);
        Long fileId = 0L;
        File dir = PackingUtil.getTempDir();
        try {
            File file = PackingUtil.newFile(dir, fileName);

            //判断文件类型:存储类型为.idm为指定格式，其他则不区分
            boolean contains = fileName.contains(".idm");
            FileUtils.writeByteArrayToFile(file, dataArray);
            boolean uploadSuccess = false;
            int tryCount = 1;
            // tryCount starts at 1 and is incremented before each call, so the loop makes at most
            // TRY_COUNT_MAX attempts; with a maximum of 3, the calls happen at counts 1, 2 and 3
            // and the log shows attempts 1 to 3.
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
                try {
                    tryCount++;

                    //存储类型为.idm时额外传入存储类型参数
                    if (contains) {
                        FileObj fileObj = batchFileUploadService.remoteNewReturnRpcUploadFile("ebuilder", employeeId, file, Long.valueOf(1));
                        fileId = fileObj.getId();
                    } else {
                        fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", employeeId, file);
                    }

                    // Only a positive id ends the loop; a zero or negative result leads to another
                    // attempt.
                    if (fileId > 0L) {
                        uploadSuccess = true;
                        logger.info(applicationModuleName + "服务上传json成功,文件ID是:{}", fileId);
                    }
                } catch (Exception e) {
                    logger.error("第【{}】次json文件上传失败, 错误信息：", tryCount - 1, e);
                }
            }
        } catch (IOException e) {
            logger.error("PackingService ==> uploadDataToFile, upload file failed ", e);
        } finally {
            try {
                FileUtils.forceDelete(dir);
            } catch (Exception e) {
                logger.error("PackingService ==> uploadDataToFile, delete temp dir failed ", e);
            }
        }
        return fileId;
    }


    @Override
    public Long uploadObjectData(Object data, String fileName, Long employeeId) {
        Long fileId = 0L;
        File dir = PackingUtil.getTempDir();
        try {
            File file = PackingUtil.newFile(dir, fileName);
            // createNewFile returns false if the file already exists, and then nothing is written;
            // when either step fails the method returns 0, and the temp dir is still removed in
            // finally.
            boolean outPut = file.createNewFile() && PackingUtil.writeJsonFile(data, file);
            if (!outPut) {
                return fileId;
            }
            boolean uploadSuccess = false;
            int tryCount = 1;
            // Same retry rule as uploadJsonData: at most TRY_COUNT_MAX attempts, and only a
            // positive id stops early.
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
                try {
                    tryCount++;
                    fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", employeeId, file);
                    if (fileId > 0L) {
                        uploadSuccess = true;
                        logger.info(applicationModuleName + "服务上传object文件成功,文件ID是:{}", fileId);
                    }
                } catch (Exception e) {
                    logger.error("第【{}】次object文件上传失败, 错误信息：", tryCount - 1, e);
                }
            }
        } catch (IOException e) {
            logger.error("PackingService ==> uploadObjectData, upload file failed ", e);
        } finally {
            try {
                FileUtils.forceDelete(dir);
            } catch (Exception e) {
                logger.error("PackingService ==> uploadObjectData, delete temp dir failed ", e);
            }
        }
        return fileId;
    }

    @Override
    public Long uploadByteData(byte[] btArr, String fileName, Long employeeId) {

        // Uses the fixed TEMP_DIR constant instead of a per-call temp dir, so only the file itself
        // is deleted in finally.
        String dir = EbuilderPackingConst.TEMP_DIR;
        File file = PackingUtil.newFile(dir, fileName);

        Long fileId = 0L;

        try {
            FileUtils.writeByteArrayToFile(file, btArr);
            boolean uploadSuccess = false;
            int tryCount = 1;
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
                try {
                    tryCount++;
                    fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", employeeId, file);
                    if (fileId > 0L) {
                        uploadSuccess = true;
                        logger.info(applicationModuleName + "服务上传byte成功,文件ID是:{}", fileId);
                    }
                } catch (Exception e) {
                    logger.error("第【{}】次byte文件上传失败, 错误信息：", tryCount - 1, e);
                }
            }
        } catch (IOException e) {
            logger.error("PackingService ==> uploadDataToFile, upload file failed ", e);
        } finally {
            FileUtil.del(file);
        }
        return fileId;
    }

    /**
     * 生成json压缩包
     *
     * @param dataMap
     * @param packingContext
     * @param exMsgs
     * @return
     */
    private Long toCreateJsonZip(Map<String, List<Map<String, Object>>> dataMap, EbuilderPackingContext packingContext, List<String> exMsgs) {
        // Writes the JSON files into a fresh sub dir, named by a generated id, inside a new temp
        // dir, zips that sub dir into the temp dir and uploads the zip with retries; deleting the
        // temp dir in finally removes both.
        File tempDir = PackingUtil.getTempDir();
        String dir = tempDir.getAbsolutePath();
        Long fileId = 0L;
        try {
            File subFile = PackingUtil.newFile(dir, Long.toString(IdGenerator.generate()));
            subFile.mkdir();
            String subDir = subFile.getAbsolutePath();

            // json生成
            this.toWriteJsonFile(dataMap, subDir);

            // 生成zip包
            StringBuilder zipFileName = new StringBuilder();
            // Zip name is <service>_<taskId>_<appId or exportId>.zip, for example svc_42_e1.zip.
            zipFileName.append(packingContext.getServiceName()).append("_").append(packingContext.getPackingTaskId()).append("_");
            if (packingContext.getAppId() != null) {
                zipFileName.append(packingContext.getAppId()).append(".zip");
            } else {
                zipFileName.append(packingContext.getExportId()).append(".zip");
            }
            File zip = ZipUtil.zip(subDir, dir + File.separator +  zipFileName);

            logger.info("batchFileUploadService.remoteNewRpcUploadFile, EmployeeId参数：{}", packingContext.getEmployeeId());

            // 上传文件
            boolean uploadSuccess = false;
            int tryCount = 1;
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
                try {
                    tryCount++;
                    fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", packingContext.getEmployeeId(), zip);
                    if (fileId > 0L) {
                        uploadSuccess = true;
                        logger.info("Task: {} 任务执行 {} 服务上传json成功,文件ID是: {}", packingContext.getPackingTaskId(), applicationModuleName, fileId);
                    }
                } catch (Exception e) {
                    logger.error("第【{}】次json文件上传失败,taskId【{}】", tryCount - 1, packingContext.getPackingTaskId(), e);
                    // A failing call adds its message to exMsgs only when the incremented counter
                    // equals TRY_COUNT_MAX; a message added here makes actualHandlePackingTask
                    // report fail, since success needs exMsgs to be empty.
                    if (tryCount == GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName())) {
                        exMsgs.add(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("创建json文件失败：", e);
            // Errors outside the upload loop, such as a zip failure, are logged and rethrown to
            // fail the task; the finally block still deletes the temp dir.
            throw e;
        } finally {
            try {
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("PackingServiceImpl ==> toCreateJsonZip delete temp dir fail, ", e);
            }
        }
        return fileId;
    }

    /**
     * 写数据
     *
     * @param dataMap
     * @param dir
     */
    private void toWriteJsonFile(Map<String, List<Map<String, Object>>> dataMap, String dir) {
        // Tables without rows produce no file. Up to SPLIT_UNIT rows go to <table>-1.json; larger
        // tables are cut into SPLIT_UNIT-sized chunks numbered from 1, so with a unit of 1000,
        // 2500 rows give -1, -2 and -3 holding 1000, 1000 and 500 rows.
        dataMap.forEach(
                (table, data) -> {
                    if (CollectionUtils.isNotEmpty(data)) {
                        // 不超过分割单位时不需要分文件
                        if (data.size() <= EbuilderPackingConst.SPLIT_UNIT) {
                            String json = PackingUtil.toCustomTableJson(data);
                            StringBuilder fileName = new StringBuilder();
                            fileName.append(table).append("-1").append(".json");
                            try {
                                File jsonFile = PackingUtil.newFile(String.valueOf(dir), String.valueOf(fileName));
                                FileUtils.writeByteArrayToFile(jsonFile, json.getBytes(StandardCharsets.UTF_8));
                            } catch (Exception e) {
                                // A write failure is only logged; the table is then missing from
                                // the archive and no message reaches exMsgs.
                                logger.error("文件写入失败：{}", e.toString(), e);
                            }
                        } else {
                            // 需要分文件,data按照分割单位分割
                            final AtomicInteger tableCount = new AtomicInteger(1);
                            List<List<Map<String, Object>>> partition = Lists.partition(data, EbuilderPackingConst.SPLIT_UNIT);
                            partition.forEach(x -> {
                                StringBuilder fileName = new StringBuilder();
                                String json = PackingUtil.toCustomTableJson(x);
                                fileName.append(table).append("-").append(tableCount.get()).append(".json");
                                try {
                                    File jsonFile = PackingUtil.newFile(String.valueOf(dir), String.valueOf(fileName));
                                    FileUtils.writeByteArrayToFile(jsonFile, json.getBytes(StandardCharsets.UTF_8));
                                    tableCount.getAndIncrement();
                                } catch (Exception e) {
                                    logger.error("文件写入失败：{}", e.toString(), e);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 生成byte数据压缩包
     *
     * @param dataMap
     * @param packingContext
     * @param exMsgs
     * @return
     */
    private Long toCreateDataByteZip(Map<String, List<Map<String, Object>>> dataMap, EbuilderPackingContext packingContext, List<String> exMsgs) {
        // Works in <java.io.tmpdir>/<generated id>/ and writes the zip beside it in java.io.tmpdir
        // as <service>_<taskId>_<appId or exportId>.zip_byte; the directory and the zip are
        // deleted after the upload loop.
        StringBuilder dir = new StringBuilder();
        String systemDir = System.getProperty("java.io.tmpdir");
        dir.append(systemDir).append("/").append(IdGenerator.generate()).append("/");
        logger.info("toCreateJsonZip path:{}", dir);
        File file = PackingUtil.newFile(dir.toString());
        Long fileId = 0L;
        try {
            file.mkdir();

            // 数据文件生成
            this.toWriteDataByteFile(dataMap, dir.toString());

            // 生成zip包
            StringBuilder zipFileName = new StringBuilder();
            zipFileName.append(packingContext.getServiceName()).append("_").append(packingContext.getPackingTaskId()).append("_");
            if (packingContext.getAppId() != null) {
                zipFileName.append(packingContext.getAppId()).append(".zip_byte");
            } else {
                zipFileName.append(packingContext.getExportId()).append(".zip_byte");
            }
            File zip = ZipUtil.zip(String.valueOf(dir), systemDir + "/" + zipFileName);

            // 上传文件
            boolean uploadSuccess = false;
            int tryCount = 1;
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !uploadSuccess) {
                try {
                    tryCount++;
                    fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", packingContext.getEmployeeId(), zip);
                    if (fileId > 0L) {
                        uploadSuccess = true;
                        logger.info("Task:" + packingContext.getPackingTaskId() + "任务执行" + applicationModuleName + "服务上传json成功,文件ID是:{}", fileId);
                    }
                } catch (Exception e) {
                    logger.error("第【{}】次json_byte文件上传失败,taskId【{}】, 错误信息：{}", tryCount - 1, packingContext.getPackingTaskId(), e.getMessage(), e);
                    if (tryCount == GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName())) {
                        exMsgs.add(e.getMessage());
                    }
                }
            }
            FileUtil.del(file);
            FileUtil.del(zip);
        } catch (Exception e) {
            logger.error("创建json_byte文件失败：{}", e.toString(), e);
            // Rethrown as in toCreateJsonZip, so a failure here fails the task.
            throw e;
        }
        return fileId;
    }

    /**
     * 生成byte数据文件
     *
     * @param dataMap
     * @param dir
     */
    private void toWriteDataByteFile(Map<String, List<Map<String, Object>>> dataMap, String dir) {
        // Same split rule and numbering as toWriteJsonFile, but each chunk is gzip-compressed by
        // CompressUtils and written with the .json_byte extension.
        dataMap.forEach(
                (table, data) -> {
                    if (CollectionUtils.isNotEmpty(data)) {
                        // 不超过分割单位时不需要分文件
                        if (data.size() <= EbuilderPackingConst.SPLIT_UNIT) {
                            StringBuilder fileName = new StringBuilder();
                            fileName.append(table).append("-1").append(".json_byte");
                            try {
                                File dataByteFile = PackingUtil.newFile(String.valueOf(dir), String.valueOf(fileName));
                                FileUtils.writeByteArrayToFile(dataByteFile, CompressUtils.gzipObjToByte(data));
                            } catch (Exception e) {
                                logger.error("文件写入失败：{}", e.toString(), e);
                            }
                        } else {
                            // 需要分文件,data按照分割单位分割
                            final AtomicInteger tableCount = new AtomicInteger(1);
                            List<List<Map<String, Object>>> partition = Lists.partition(data, EbuilderPackingConst.SPLIT_UNIT);
                            partition.forEach(x -> {
                                StringBuilder fileName = new StringBuilder();
                                fileName.append(table).append("-").append(tableCount.get()).append(".json_byte");
                                try {
                                    File dataByteFile = PackingUtil.newFile(String.valueOf(dir), String.valueOf(fileName));
                                    // Lists.partition returns views of the source list, so each
                                    // chunk is copied into its own ArrayList before compression.
                                    FileUtils.writeByteArrayToFile(dataByteFile, CompressUtils.gzipObjToByte(new ArrayList<>(x)));
                                    tableCount.getAndIncrement();
                                } catch (Exception e) {
                                    logger.error("文件写入失败：{}", e.toString(), e);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Builds a context that holds only ietype and service name, enough to look up the handler
     * chain, and passes the final result to each handler in order. The loop sits inside one try,
     * so an exception from one handler is logged and the handlers after it are not called.
     */
    @Override
    public void packingFinalResultCallback(PackingFinalResultContext finalResultContext) {
        EbuilderPackingContext packingContext = new EbuilderPackingContext();
        packingContext.setIetype(finalResultContext.getIetype());
        packingContext.setServiceName(finalResultContext.getServiceName());
        // 完成事件
        List<EbPackingHandleService> interceptChain = EbPackingUtils.getHandleService(packingContext);
        try {
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                for (EbPackingHandleService handleService : interceptChain) {
                    handleService.packingFinalResultCallback(finalResultContext);
                }
            }
        } catch (Exception e) {
            logger.error("packingFinalResultCallback ==> occur error:{}", e.getMessage(), e);
        }
    }

    /**
     * 判断数仓是否开启，并为数仓表设置库名前缀
     *
     * @param configList
     */
    private void setDataModelConfigList(List<ExportConfig> configList) {
        // Asks the data model service for its tidbIsOpen flag. If the flag is false, every
        // data-model config with non-null trends is removed from the caller's list; if it is true,
        // those configs get their schema name plus a dot as sqlTablePrefix, so eId t1 mapped to
        // dw1 gets prefix dw1. in its SQL.
        try {
            Map<String, String> relServiceNameMap =logicBaseCache.getRouteAndServiceName("weaver-data-model-service");
            Map tidbOpenResult = commonRestService.postForForm(commonRestService.getServiceName(relServiceNameMap.get("realServiceName")),
                    "/sapi/dw/dbInfo/tidbIsOpen",
                    Map.class,
                    null);
            // A null or missing data flag fails the unboxing in the next check and falls into the
            // catch, which leaves the list as it is at that moment.
            Boolean tidbIsOpen = (Boolean) tidbOpenResult.get("data");
            List<ExportConfig> exportConfigs = configList.stream().filter(
                            exportConfig -> "weaver-data-model-service".equalsIgnoreCase(exportConfig.getServiceName()) &&
                                    Objects.nonNull(exportConfig.getTrends()))
                    .collect(Collectors.toList());
            if (!tidbIsOpen) {
                configList.removeAll(exportConfigs);
                exportConfigs.clear();
            }
            Set<String> dataModelSet = exportConfigs.stream().map(ExportConfig::getEId).collect(Collectors.toSet());

            if (logger.isInfoEnabled()) {
                logger.info("Intaller checkConstraints: dataModelSet:{}", JSONObject.toJSONString(dataModelSet));
            }
            if (CollectionUtils.isNotEmpty(dataModelSet)) {
                Map<String, Object> params = new HashMap<>();
                params.put("tableNames", dataModelSet);
                params.put("tenantKey", TenantRpcContext.getTenantKey());
                Map<String, Object> dbNameResult = commonRestService.postForObject(commonRestService.getServiceName(relServiceNameMap.get("realServiceName")),
                        "/sapi/dw/dbInfo/getDbName",
                        MediaType.APPLICATION_JSON,
                        Map.class,
                        params);
                Map<String, String> dbNameMap = (Map<String, String>) dbNameResult.get("data");
                // The schema map is copied into a case-insensitive TreeMap so eIds match table
                // names regardless of case; a blank schema leaves the prefix unchanged.
                TreeMap<String, String> treeDbNameMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                treeDbNameMap.putAll(dbNameMap);
                exportConfigs.forEach(exportConfig -> {
                    String tableSchema = treeDbNameMap.get(exportConfig.getEId());
                    if (StringUtils.isNotBlank(tableSchema)) {
                        exportConfig.setSqlTablePrefix(tableSchema + ".");
                    }
                });
                if (logger.isInfoEnabled()) {
                    logger.info(" installer treeDbNameMap ,treeMap:{} ", JSONObject.toJSONString(dbNameMap));
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed remote call, is logged and ignored, so the export
            // continues with configs that may be unprefixed or unfiltered.
            logger.error("installer getDbName ,eid:{} ;error:{}", configList, e);
        }
    }


	/**
	 * 解析redis设置大value的报错内容
	 *
	 * @param e
	 * @return
	 */
	private Map<String, Object> disableSetBigValue(Exception e) {
		// Recognises the cache's size-limit error by matching its whole message and extracts both
		// sizes: a message ending in maxValueSize is 1048576 byte, you value size is 3000000 gives
		// disable true, maxSize 1048576 and nowSize 3000000. Any other message gives disable false
		// and no sizes; sizes starting with 0 do not match.
		HashMap<String, Object> result = new HashMap<>();
		String message = e.getMessage();
		String reg = "^Please do not set big value to redis, maxValueSize is ([1-9][0-9]*) byte, you value size is ([1-9][0-9]*)$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(message);
		result.put("disable", false);
		if (matcher.find() && matcher.groupCount() == 2) {
			String maxSize = matcher.group(1);
			String nowSize = matcher.group(2);
			result.put("disable", true);
			result.put("maxSize", maxSize);
			result.put("nowSize", nowSize);
		}
		return result;
	}

	/**
	 * 压缩数据 设置 后续需要解析zip即可
	 *
	 * @param taskId
	 * @param parseSupport
	 * @param moduleKey
	 * @param key
	 * @param value
	 * @param time
	 * @return
	 */
	private boolean cacheBigBizStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time) {
        // Stores the already prefixed gzip string only when the reading side supports parsing it,
        // and throws otherwise; a size error from this set propagates to cacheBigData, which may
        // then split the value.
        boolean result = false;
        if (parseSupport) {
            result = baseCache.set(moduleKey, key, value, time);
            logger.info("taskId:{} key:{} redis disable set big value,will zip", taskId, key);
        } else {
            throw new RuntimeException("cacheBigBizStringData redis disable set big value with key:{" + key + "} will not support parse zip data,Perhaps an upgrade is needed");
        }
        return result;
    }

	/**
	 * 异常值compose分成多个子key设置 后续需要逆解析即可
	 *
	 * @param taskId
	 * @param parseSupport
	 * @param moduleKey
	 * @param key
	 * @param value
	 * @param time
	 * @param disabled
	 * @return
	 */
	private boolean cacheBigSubStringData(String taskId,
                                          boolean parseSupport, String moduleKey, String key, String value, int time, Map<String, Object> disabled) {
        // Cuts the value into roughly equal pieces and stores each under its own sub key; the main
        // key then holds the marker subValueKey followed by the sub keys, joined by character code
        // 6. The piece count is ceil(nowSize / maxSize) + 1, so nowSize 2500 and maxSize 1000 give
        // 4 pieces, and a 4000-character value is cut every 1000 characters.
        boolean result = false;
        if (parseSupport) {
            String nowSize = String.valueOf(disabled.get("nowSize"));
            String maxSize = String.valueOf(disabled.get("maxSize"));
            double dataPartitionNumber = Math.ceil((double) Long.parseLong(nowSize) / Long.parseLong(maxSize)) + 1;
            double splitSize = Math.ceil(value.length() / dataPartitionNumber);
            String[] splitArr = StrUtil.cut(value, (int) splitSize);
            ArrayList<String> subKeys = new ArrayList<>();
            subKeys.add("subValueKey");
            for (int i = 0; i < splitArr.length; i++) {
                String subKey = key + ":" + i + 1;
                String subValue = splitArr[i];
                subKeys.add(subKey);
                result = baseCache.set(moduleKey, subKey, subValue, time);
            }
            // The index entry under the main key is written only when result is true after the
            // loop; getCacheBigStringData reads this index to rebuild the value.
            if (result) {
                result = baseCache.set(moduleKey, key, String.join(String.valueOf((char) 6), subKeys), time);
            }
            logger.info("taskId:{} key:{} redis disable set big value,will split valueSize:{} maxSize:{} splitNum:{} splitSize:{} splitArrSize:{} subKeys:{}", taskId, key, nowSize, maxSize, dataPartitionNumber, splitSize, splitArr.length, JSON.toJSONString(subKeys));
        } else {
            throw new RuntimeException("cacheBigSubStringData redis disable set big value with key:{" + key + "} will not support parse split data,Perhaps an upgrade is needed");
        }
        return result;
    }

	/**
	 * Tries a plain set first; only the cache's size-limit error starts the fallbacks, and any
	 * other error is rethrown. The value becomes a string (JSON unless already a string). With
	 * getCacheBigBiz on, it is gzip-compressed behind the zipValue marker and stored, and a second
	 * size error is split into pieces when getCacheBigSub is on. With only getCacheBigSub on, the
	 * raw string is split. With both switches off, false is returned and nothing is stored.
	 */
	@Override
	public boolean cacheBigData(String taskId,
                                boolean parseSupport, String moduleKey, String key, Object value, int time) {
        boolean result = false;
        try {
            result = baseCache.set(moduleKey, key, value, time);
        } catch (Exception rawException) {
            logger.info("cacheBig taskId:{} tmpLog key:{} bigValue detail:{}", taskId, key, value);
            Map<String, Object> rawDisableInfo = this.disableSetBigValue(rawException);
            boolean rawDisable = (boolean) rawDisableInfo.get("disable");
            if (rawDisable) {
                String strValue = "";
                if (value instanceof String) {
                    strValue = (String) value;
                } else {
                    strValue = JSON.toJSONString(value);
                }
                if (packingSysConfig.getCacheBigBiz()) {
                    // The marker and the compressed text are joined by character code 6, the
                    // separator getCacheBigStringData splits on.
                    String zipValue = "zipValue" + (char) 6 + CompressUtils.gzip(strValue);
                    try {
                        result = cacheBigBizStringData(taskId, parseSupport, moduleKey, key, zipValue, time);
                    } catch (Exception zipException) {
                        if (packingSysConfig.getCacheBigSub()) {
                            Map<String, Object> zipDisableInfo = this.disableSetBigValue(zipException);
                            boolean zipDisable = (boolean) zipDisableInfo.get("disable");
                            if (zipDisable) {
                                try {
                                    result = cacheBigSubStringData(taskId, parseSupport, moduleKey, key, zipValue, time, zipDisableInfo);
                                } catch (Exception subException) {
                                    throw new RuntimeException(subException);
                                }
                            } else {
                                throw zipException;
                            }
                        } else {
                            throw zipException;
                        }
                    }
                } else if (packingSysConfig.getCacheBigSub()) {
                    try {
                        result = cacheBigSubStringData(taskId, parseSupport, moduleKey, key, strValue, time, rawDisableInfo);
                    } catch (Exception subOnlyException) {
                        throw new RuntimeException(subOnlyException);
                    }
                }
            } else {
                throw rawException;
            }
        }
        return result;
    }

	/**
	 * Returns the stored value as it is unless its text contains the code-6 separator; a missing
	 * key returns null. A subValueKey marker means the remaining parts are sub keys whose values
	 * are fetched and joined in order, then gunzipped when getCacheBigBiz is on. A zipValue marker
	 * means the second part is gunzipped. Both formats throw when parseSupport is false. The
	 * switch is read at read time, so it must match the setting used when writing.
	 */
	@Override
	public Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key) {
        Object result = baseCache.get(moduleKey, key);
        if (Objects.nonNull(result)) {
            String strValue = String.valueOf(result);
            String[] split = strValue.split(String.valueOf((char) 6));
            if (split.length <= 1) {
                return result;
            }
            if ("subValueKey".equalsIgnoreCase(split[0])) {
				ArrayList<String> subValueList = new ArrayList<>();
				if (!parseSupport) {
					throw new RuntimeException("getCacheBigStringData redis disable set big value with key:{" + key + "} will not support parse split data,Perhaps an upgrade is needed");
				}
				for (int i = 1; i < split.length; i++) {
					String subKey = split[i];
					String subValue = Util.null2String(baseCache.get(moduleKey, subKey));
					subValueList.add(subValue);
				}
				if (packingSysConfig.getCacheBigBiz()) {
					String zipResult = CompressUtils.gunzip(String.join("", subValueList));
					result = zipResult.split(String.valueOf((char) 6))[1];
				} else {
					result = String.join("", subValueList);
				}
				logger.info("cacheBig taskId:{} key:{} parse sub and zip value subKeys:{} tmp Detail:{}", taskId, key, split, result.toString());
			}
			if ("zipValue".equalsIgnoreCase(split[0])) {
				if (!parseSupport) {
					throw new RuntimeException("getCacheBigStringData redis disable set big value with key:{" + key + "} will not support parse zip data,Perhaps an upgrade is needed");
				}
				result = CompressUtils.gunzip(split[1]);
				logger.info("cacheBig taskId:{} key:{} parse zip value tmp Detail:{}", taskId, key, result.toString());
			}
		}
		return result;
	}

	/**
	 * Collects, per module in the request, the cached column map stored under
	 * PACKING_CROSS_SERVICE_WHERE_CONDITION_FLAG:<taskId>:<exportId>:<module>, skipping missing or
	 * empty ones, then lets the target service's handler chain build a where condition from them.
	 * A non-empty condition is cached under a key that adds source service, target service and the
	 * request's random id, so concurrent requests use different keys.
	 */
	@Override
	public void getCrossServiceWhere(PackingCrossServiceParam crossServiceParam) {
        String taskId = crossServiceParam.getTaskId();
        String key = "PACKING_CROSS_SERVICE_WHERE_CONDITION_FLAG:" + taskId + ":" + crossServiceParam.getExportId() + ":";

        Map<String, Map<String, List<String>>> allModuleInitCacheColumn = new HashMap<>();
        for (String module : crossServiceParam.getAllModule()) {
            String redisKey = key + module;
            Object cacheColumn = EiBaseCacheUtils.getCacheValue("ebuilder-packing", redisKey);
            if (Objects.nonNull(cacheColumn)) {
                Map<String, List<String>> initCacheColumn = (Map<String, List<String>>) cacheColumn;
                if (MapUtils.isNotEmpty(initCacheColumn)) {
                    allModuleInitCacheColumn.put(module, initCacheColumn);
                }
            } else {
                logger.warn("TaskId:{},PackingService-->getCrossServiceWhere-->cacheColumnStr is null,module is :{}", taskId, module);
            }
        }
		//目标服务的拦截链
        List<EbPackingHandleService> interceptChain = EbPackingUtils.getHandleService(crossServiceParam.getTargetServiceName(),crossServiceParam.getIeType());
        if (CollectionUtils.isNotEmpty(interceptChain)) {
            EbCrossServiceWhereRelationContext crossServiceContext = new EbCrossServiceWhereRelationContext(crossServiceParam, allModuleInitCacheColumn);
            for(EbPackingHandleService handleService : interceptChain){
                handleService.crossServiceWhereRelationHandle(crossServiceContext);
            }
            if(MapUtils.isNotEmpty(crossServiceContext.getCrossWhereCondition())){
                logger.info("TaskId:{},---getCrossServiceWhere-->crossServiceContext.getCrossWhereCondition-->:{}", taskId, crossServiceContext.getCrossWhereCondition());
                String cacheServerKey = "PACKING_CROSS_SERVICE_CURRENT_SERVER_WHERE_CONDITION_FLAG:" + crossServiceParam.getTaskId() + ":" + crossServiceParam.getExportId() + ":" + crossServiceParam.getSourceServiceName() + ":" + crossServiceParam.getTargetServiceName() + ":" + crossServiceParam.getRequestRandomId();
                boolean cacheValue = EiBaseCacheUtils.cacheValue("ebuilder-packing", cacheServerKey, crossServiceContext.getCrossWhereCondition(), GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
                logger.info("TaskId:{},PackingService-->getCrossServiceWhere-->cacheValue result is :{}", crossServiceParam.getTaskId(), cacheValue);
            }else{
                logger.warn("TaskId:{},crossServiceContext.getCrossWhereCondition() is null!PackingCrossServiceParam is :{}", taskId, PackingUtil.toBuilderJson(crossServiceParam));
            }
        } else {
            logger.warn("TaskId:{},PackingService-->getCrossServiceWhere-->interceptChain is null", taskId);
        }
    }

    /**
     * Runs the query part of an export without producing files: context from the request, configs
     * with data-model handling, pre handlers, data query, then primary-key parsing. Unlike
     * actualHandlePackingTask, an empty config list from the handlers only logs, and the original
     * configs are used. The id map is either cached for the FIVE_MIN lifetime with the key
     * returned, or uploaded as a JSON file with its id returned; an empty string means failure.
     */
    @Override
    public String cacheServerDataId(CacheServerDataIdParam requestParam) {
        // 构建迁出上下文
        EbuilderPackingContext packingContext = convertToPackingContext(requestParam);

        // A request without a task id gets a generated one, which also becomes part of the cache
        // key.
        Long taskId = packingContext.getPackingTaskId() != null ? packingContext.getPackingTaskId() : IdGenerator.generate();
        packingContext.setPackingTaskId(taskId);

        logger.info("cacheServerDataId start! taskId: {}", taskId);

        List<String> imgIds = new ArrayList<>();
        List<String> exMsgs = new ArrayList<>();
        List<EbuilderPackingRecordDetail> details = new ArrayList<>();
        List<ToResolveDataDto> serverAuths = new ArrayList<>();

        // 查询导出配置
        List<ExportConfig> exportConfigList = queryDatasService.getExportConfig(packingContext);
        this.setDataModelConfigList(exportConfigList);
        Map<String, List<String>> cacheColumn = new CaseInsensitiveMap<>();
        // 前置拦截点
        List<EbPackingHandleService> interceptChain = EbPackingUtils.getHandleService(packingContext);
        if (CollectionUtils.isNotEmpty(interceptChain)) {
            EbPrePackingServiceContext preServiceContext = new EbPrePackingServiceContext(packingContext, cacheColumn, exportConfigList);
            for (EbPackingHandleService handleService : interceptChain) {
                handleService.preHandle(preServiceContext);
                packingContext.setCommonTableList(preServiceContext.getCommonTableList());
                packingContext.setCommonTableExportId(preServiceContext.getCommonTableExportId());
            }

            if (MapUtils.isNotEmpty(preServiceContext.getTransferMap())) {
                logger.info("cacheServerDataId preHandle getTransferMap:{}, taskid:{}", preServiceContext.getTransferMap(), taskId);
                packingContext.setTransferMap(preServiceContext.getTransferMap());
            }
            if (MapUtils.isNotEmpty(preServiceContext.getCacheColumn())) {
                cacheColumn = preServiceContext.getCacheColumn();
            }
            if (CollectionUtils.isNotEmpty(preServiceContext.getExportConfigs())) {
                exportConfigList = preServiceContext.getExportConfigs();
                handleEmptyField(exportConfigList);
            } else {
                logger.warn("PackingService ==> cacheServerDataId, exportConfig change to empty, task early end, oldExportConfig:{}", JSON.toJSONString(exportConfigList));
            }
        }

        // 业务表数据
        Map<String, List<Map<String, Object>>> dataMap = queryAllData(
            packingContext,
            imgIds,
            serverAuths,
            exMsgs,
            details,
            cacheColumn,
            exportConfigList
        );

        // 多子表(明细表)处理
        ParseSubExportParam param = ParseSubExportParam.builder().mainExportId(packingContext.getExportId())
            .useSubModule(Optional.ofNullable(packingContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true)).mainIeType(packingContext.getIetype()).dataMap(dataMap).build();
        Map<String, Map<String, List<Object>>> exportTbIdListMap = this.getPackingIeRecordInfo(exportConfigList, param);

        String method = Util.null2String(requestParam.getMethod(), "cache");

        String serverDataIdListKey = "packing_server_data_id_for_move:" + taskId + ":" + packingContext.getServiceName();
        // Key is packing_server_data_id_for_move:<taskId>:<service>, for example
        // packing_server_data_id_for_move:42:svc.
        if ("cache".equals(method)) {
            boolean cacheResult = EiBaseCacheUtils.cacheValue("ebuilder-packing", serverDataIdListKey, exportTbIdListMap, GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
            if (cacheResult) {
                return serverDataIdListKey;
            }
            return "";
        } else {
            // systemei远程上传文件
            long now = System.currentTimeMillis();
            // Other methods upload the serialized id map as a file of the systemei entity type,
            // with upload parameters built from the cache key and the current time and without
            // creating a document; a null FileObj yields an empty string.
            RemoteUploadParam remoteUploadParam = new RemoteUploadParam(serverDataIdListKey, String.valueOf(now), EntityType.systemei.name());
            remoteUploadParam.setCreateDoc(false);
            FileObj fileObj = fileUploadService.uploadLocalFile(JSONUtil.stringify(exportTbIdListMap).getBytes(StandardCharsets.UTF_8),
                requestParam.getEmployeeId(), com.zalmevel.common.batch.utils.FileUtils.getContentType(serverDataIdListKey), remoteUploadParam);
            Long fileId = null;
            if (Objects.isNull(fileObj)) {
                logger.info("systemei upload file failed !");
                return "";
            }
            logger.info(" systemei uplaod file success");
            return String.valueOf(fileObj.getId());
        }
    }

    /**
     * Appends the single export id to the request's own export id list, so the caller's param
     * object is changed, then copies the request fields into a new context marked with export type
     * segment. The function switch map holds only export_sub_module set to false.
     */
    private EbuilderPackingContext convertToPackingContext(CacheServerDataIdParam requestParam) {
        if (StringUtils.isNotEmpty(requestParam.getExportId())) {
            requestParam.getExportIdList().add(requestParam.getExportId());
        }
        EbuilderPackingContext ebuilderPackingContext = new EbuilderPackingContext();
        ebuilderPackingContext.setPackingTaskId(requestParam.getTaskId());                          //任务id
        ebuilderPackingContext.setServiceName(requestParam.getServiceName());                             //导出配置中serviceName
        ebuilderPackingContext.setExportId(requestParam.getExportId());                                       //迁出编号
        ebuilderPackingContext.setIetype(requestParam.getIetype());                                            //导出配置中的IEType
        ebuilderPackingContext.setUsername(requestParam.getUsername());                                      //用户名
        ebuilderPackingContext.setEmployeeId(requestParam.getEmployeeId());                                   //用户ID
        ebuilderPackingContext.setEteamsId(requestParam.getEteamsId());                                       //用户账号
        ebuilderPackingContext.setIetypeModuleDetailMap(requestParam.getIetypeModuleDetailMap());                      //模块的关联规则信息
        ebuilderPackingContext.setExportType("segment");
        ebuilderPackingContext.setExportIds(requestParam.getExportIdList());
        ebuilderPackingContext.setTenantKey(requestParam.getTenantKey());
        HashMap<String, Boolean> ieFunSwitchMap = new HashMap<>();
        //排除子模块功能
        ieFunSwitchMap.put("export_sub_module", false);

        ebuilderPackingContext.setIeFuncSwitchMap(ieFunSwitchMap);
        return ebuilderPackingContext;
    }
    @Deprecated
    private void cacheRefIdData(EbuilderPackingContext packingContext, List<IeLinkIdDTO> linkIdDTOS) {
    }

}
