/*
 * Collects the rows of every configured export table for one packing task and returns them keyed
 * by each config's eId, while filling the caller's detail, error and cache-column collections. The
 * entry method first settles which tables exist, merges where-condition values that other services
 * of the same export have cached, and pre-queries each table's cache columns into cacheColumn.
 * That order matters because later where conditions name those values through $key$ placeholders,
 * which convertCacheToValue expands into chunked IN lists. Each table is then read with its
 * expanded clauses, through the local mapper when the config's service resolves to this
 * application and through the data set service otherwise, paging past a configured maximum.
 * Pluggable handle services may rewrite conditions, replace or post-process rows, and task-scoped
 * keys in the shared cache carry table structures, table-existence lists, form ids and
 * cache-column snapshots.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ConfigParseUtil;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.map.core.EiMapBuilder;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiMapUtils;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.packing.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingRecordDetail;
import com.zalmevel.ebuilder.common.packing.common.config.PackingTableCheckConfig;
import com.zalmevel.ebuilder.common.packing.common.config.PackingTableControllerConfig;
import com.zalmevel.ebuilder.common.packing.common.enums.AuthExportRuleEnum;
import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;
import com.zalmevel.ebuilder.common.packing.common.enums.SegmentTypeEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.EbPackingException;
import com.zalmevel.ebuilder.common.packing.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.packing.common.param.PackingCrossServiceParam;
import com.zalmevel.ebuilder.common.packing.dao.QueryDatasMapper;
import com.zalmevel.ebuilder.common.packing.dto.AppBindDto;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostCacheTablePackingContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostTablePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPreTablePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbTableCustomPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.packing.handle.util.EbPackingUtils;
import com.zalmevel.ebuilder.common.packing.service.IPackingCommonService;
import com.zalmevel.ebuilder.common.packing.service.PackingDynamicQueueService;
import com.zalmevel.ebuilder.common.packing.service.QueryDatasService;
import com.zalmevel.ebuilder.common.packing.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingAuthUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingCustomConfigUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingMultilingualismUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingUtil;
import com.zalmevel.ebuilder.common.packing.utils.ServicePermissionUtil;
import com.zalmevel.ebuilder.datasource.api.dao.DatasourceDaoMapper;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.sqlparser.application.service.impl.ParserService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@AopClass
public class QueryDatasServiceImpl implements QueryDatasService {

    private static final Logger logger = LoggerFactory.getLogger(QueryDatasServiceImpl.class);

    /**
     * Resolved once when the class loads. It selects the metadata SQL dialect in
     * getTableINfoSqlByTablename and decides whether paged SQL in queryTableData is passed through
     * the SQL parser, which happens for every database except mysql.
     */
    private static final String dataBaseId = DatabaseUtil.getDatabaseId();


    /**
     * Local mapper used when a config's service resolves to this application; it also loads the
     * export config rows and checks table existence.
     */
    @Autowired
    private QueryDatasMapper queryDatasMapper;

    /**
     * Shared cache holding table structures, known-existing table names, workflow form ids and
     * per-task cache column snapshots, mostly under the "ebuilder-packing" region.
     */
    @Autowired
    private BaseCache baseCache;

    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private ParserService parserService;

    /**
     * When its enable flag is on, a table whose row count exceeds num makes queryTableData throw,
     * which fails only that table in the caller's loop.
     */
    @Resource
    private PackingTableControllerConfig tableControllerConfig;

    /**
     * Compared, ignoring case, with a config's resolved service name to choose between the local
     * mapper and the remote data set service.
     */
    @Value("${spring.application.name}")
    protected String applicationModuleName;

    /**
     * Runs Base64-encoded SQL against a service's logic data source; responses are maps read here
     * through keys such as status, code, message, records and count.
     */
    @Resource(name = "dsSetService")
    private DataSetService dataSetService;

    @Autowired
    private ServicePermissionUtil servicePermissionUtil;

    @Resource
    private PurchaseUtil purchaseUtil;

    @Autowired
    private CommonRestService commonRestService;

    /**
     * Turns a path template containing %s plus a service name into the real URI used for the
     * cross-service and ecode requests.
     */
    @Autowired
    private PackingDynamicQueueService dynamicQueueService;

    @Resource
    private PackingAuthUtil packingAuthUtil;

    /**
     * Its method decides between one batch existence check up front ("BATCH_TABLE_CHECK") and a
     * count query per table; its cache switch and cache time control judgeAllTableExist's cache.
     */
    @Resource
    private PackingTableCheckConfig tableCheckConfig;

    @Resource
    private DatasourceDaoMapper datasourceDaoMapper;
    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;
    @Autowired
    private PackingCustomConfigUtil packingCustomConfigUtil;

    @Autowired
    private IPackingCommonService packingCommonService;

    /**
     * Runs the parallel per-module requests in getAllCacheColumnData.
     */
    @Resource(name = "PackingAllCacheColumnDataPoolExecutor")
    private ExecutorService packingAllCacheColumnDataPoolExecutor;

    @Resource(name = "PackingEcodePoolExecutor")
    private ExecutorService packingEcodePoolExecutor;

    /**
     * Runs the whole data collection for one packing task. No exception leaves this method: a
     * failing table is marked failed in its detail and added to exMsgs while the loop continues,
     * and a failure outside the loop is logged, added to exMsgs and the partly filled map is still
     * returned. The details, exMsgs and cacheColumn arguments are filled in place.
     */
    @Override
    public Map<String, List<Map<String, Object>>> queryAllDataPublic(EbuilderPackingContext packingContext, List<String> imgIds,
                                                                     List<ToResolveDataDto> serverAuths, List<String> exMsgs,
                                                                     List<EbuilderPackingRecordDetail> details,
                                                                     Map<String, List<String>> cacheColumn,
                                                                     List<ExportConfig> exportConfigs) {
        // Result map keyed by eId. Tables that are skipped, missing, failed or whose where list
        // expands to nothing get no entry here.
        Map<String, List<Map<String, Object>>> dataMap = new EiMapBuilder<String, List<Map<String, Object>>>() {}.allKey(true).build();
        // One structure map per exported table, null entries included; it is filtered and written
        // to the cache once, after the loop.
        List<Map<String, Map<String, String>>> tableStructureList = new ArrayList<>();
        // Ecode ids gathered across all tables, handed to the context after the loop.
        List<String> ecodeIdList = new ArrayList<>();

        Long taskId = packingContext.getPackingTaskId();
        // Spring's StopWatch refuses a start while a task is running, so every start below is
        // paired with a stop before the next one; the per-table finally block provides that
        // pairing even on continue or exception.
        StopWatch stopWatch = new StopWatch("\u6570\u636e\u67e5\u8be2\u8ba1\u65f6\u4efb\u52a1\u5f00\u542f,taskId:" + taskId);
        try {
            // Sets the tenant and employee user context first, before any query or remote call
            // below runs.
            GeneralUtil.setTenantPpcUserContextStatic(packingContext.getTenantKey(), Util.null2String(packingContext.getEmployeeId()));
            Set<String> tableNameSet = new HashSet<>();
            // In batch mode the existence of all tables is resolved up front, one pass per
            // service; otherwise initCache and the loop each run a count query per table.
            boolean existTable = StringUtils.equalsIgnoreCase(tableCheckConfig.getMethod(), "BATCH_TABLE_CHECK");
            if (existTable) {
                packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_JUDGE_TABLE_EXIST);
                tableNameSet = judgeAllTableExist(exportConfigs, packingContext);
                logger.info("TaskId:{},\u6267\u884c\u6279\u91cf\u67e5\u8be2\u903b\u8f91,tableNameSet:{}", taskId, tableNameSet);
            }
            // Must run before initCache: values that other services cached for this export are
            // merged into cacheColumn so this service's conditions can reference them.
            stopWatch.start("\u83b7\u53d6\u5176\u4ed6\u670d\u52a1\u9884\u67e5\u8be2\u5b58\u50a8\u5173\u7cfb\u6570\u636e");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CROSS_SERVICE_CACHE);
            getAllCacheColumnData(packingContext, cacheColumn);
            stopWatch.stop();
            // initCache fills cacheColumn with pre-queried column values; it has to finish before
            // the loop because buildMultiWhereList expands placeholders from that map.
            stopWatch.start("\u9884\u67e5\u8be2\uff0c\u5c06\u5e38\u7528\u67e5\u8be2\u7ed3\u679c\u7f13\u5b58\u589e\u52a0\u81f3cacheColumn");
            packingCommonService.updateProcessCache(packingContext, null, PackingProcessI18nEnum.PACKING_CACHE_COLUMN);
            initCache(packingContext, exportConfigs, cacheColumn, tableNameSet);
            stopWatch.stop();
            // Percent format with two fraction digits, used for the progress written to the
            // process cache after each table.
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            int totalCount = exportConfigs.size();
            // Start of the timing that is logged after the loop and passed on to the org mapping
            // step.
            long l1 = System.currentTimeMillis();
            for (int i = 0; i < exportConfigs.size(); i++) {
                ExportConfig exportConfig = exportConfigs.get(i);
                String tableName = exportConfig.geteId();
                packingCommonService.updateProcessCacheByString(packingContext, null, PackingProcessI18nEnum.getTablePackingStep(tableName));
                // Configs whose backup config has a non-empty hasExport value are skipped
                // entirely, with no detail record and no progress update.
                if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getHasExport())) {
                    continue;
                }
                // Configs rejected by the multilingual check are also skipped without a detail
                // record or progress update.
                if (PackingMultilingualismUtil.hasExportMultilingualismDataCheckMethod(packingContext.getMultilingualism(), exportConfig)) {
                    logger.error("TaskId:{},i18n_cuslabel NO_DATA_EMIGRATION is true", taskId);
                    continue;
                }
                packingCommonService.updateProcessCacheByString(packingContext, null, PackingProcessI18nEnum.getTablePackingStep(tableName));
                // Detail record for this table. The custom, empty-where, failed and normal paths
                // below each add it to details once, while the missing-table path adds none.
                EbuilderPackingRecordDetail packingDetail = buildEbuilderPackingRecordDetail(packingContext, tableName);
                // Example: with 8 configs, the third (i = 2) gives 3 / 8 = 0.375, formatted as
                // 37.50%.
                String progress = numberFormat.format((double) (i + 1) / totalCount);
                try {
                    stopWatch.start("queryData -> tableName : " + exportConfig.getTableName());
                    // Handle services registered for this context; when present they may take over
                    // the query for a table and later post-process its rows.
                    List<EbPackingHandleService> interceptChain = EbPackingUtils.getHandleService(packingContext);
                    if (CollectionUtils.isNotEmpty(interceptChain)) {
                        EbTableCustomPackingServiceContext tableCustomPackingServiceContext = new EbTableCustomPackingServiceContext(packingContext, exportConfig, exportConfigs);
                        boolean isReplace = false;
                        for (EbPackingHandleService handleService : interceptChain) {
                            // The short-circuit || stops calling further handlers once one has
                            // returned true, so handlers later in the chain are not consulted for
                            // this table.
                            isReplace = isReplace || handleService.tableCustomQueryHandle(tableCustomPackingServiceContext);
                        }
                        // A handler's transfer map replaces the one on the packing context so
                        // later steps see it.
                        if (MapUtils.isNotEmpty(tableCustomPackingServiceContext.getTransferMap())) {
                            packingContext.setTransferMap(tableCustomPackingServiceContext.getTransferMap());
                        }
                        // A replaced table stores the handler's rows directly; the existence
                        // check, where expansion, column exclusion, file, ecode, special-field,
                        // form and table-structure steps are all skipped for it.
                        if (isReplace) {
                            List<Map<String, Object>> caseIgnoreMaps = EiMapUtils.convertListEiMap(tableCustomPackingServiceContext.getDataMap(), exportConfig.convertEiExportConfig(), true);
                            dataMap.put(exportConfig.geteId(), caseIgnoreMaps);
                            logger.info("QueryDatasService ==> queryAllDataPublic, custom query [{}] export [{}] record", tableName, caseIgnoreMaps.size());
                            packingDetail.setResult(SystemEnv.getHtmlLabelName(198128L, "\u5bfc\u51fa\u6210\u529f"));
                            packingDetail.setTotalCount(caseIgnoreMaps.size());
                            details.add(packingDetail);
                            packingCommonService.updateProcessCache(packingContext, progress, null);
                            continue;
                        }
                    }
                    // In batch mode the table name is looked up ignoring case in the set from
                    // judgeAllTableExist; otherwise a count query runs now.
                    boolean isExist = false;
                    if (existTable) {
                        isExist = PackingUtil.containIgnoreCase(tableNameSet, exportConfig.getTableName());
                    } else {
                        isExist = judgeTableExist(exportConfig, packingContext);
                    }
                    // A missing table only advances the progress: no detail record and no entry in
                    // dataMap.
                    if (!isExist) {
                        packingCommonService.updateProcessCache(packingContext, progress, null);
                        logger.info(tableName + "\u8868\u4e0d\u5b58\u5728\u8df3\u8fc7\u6267\u884c\u5bfc\u51fa\u4efb\u52a1");
                        continue;
                    }
                    String whereCondition = exportConfig.getWhereCondition();

                    // The replacement condition applies only when the front packing switch is on
                    // in the function switch map; an absent key counts as off.
                    if (Objects.nonNull(exportConfig.getConfigDetailBean()) && StringUtils.isNotBlank(exportConfig.getConfigDetailBean().getReplaceWhereCondition())) {
                        if (MapUtils.isNotEmpty(packingContext.getIeFuncSwitchMap()) && packingContext.getIeFuncSwitchMap().getOrDefault(FunctionEnum.FRONT_PACKING_SWITCH.getName(), false)) {
                            whereCondition = exportConfig.getConfigDetailBean().getReplaceWhereCondition();
                        }
                    }
                    // For segment exports a non-blank sub condition wins over everything above,
                    // including the replacement condition.
                    if (StringUtils.equals("segment", packingContext.getExportType())) {
                        if (StringUtils.isNotBlank(exportConfig.getSubWhereCondition())) {
                            whereCondition = exportConfig.getSubWhereCondition();
                        }
                    }
                    // Splits on || and expands $key$ placeholders. A placeholder whose key has no
                    // cached values drops that part, and an empty condition yields no parts, so an
                    // empty list means the table is recorded as exported with zero rows and gets
                    // no data entry.
                    List<String> whereList = buildMultiWhereList(whereCondition, cacheColumn);
                    if (CollectionUtils.isEmpty(whereList)) {
                        packingDetail.setResult(SystemEnv.getHtmlLabelName(198128L, "\u5bfc\u51fa\u6210\u529f"));
                        packingDetail.setTotalCount(0);
                        details.add(packingDetail);
                        packingCommonService.updateProcessCache(packingContext, progress, null);
                        logger.info(tableName + "where\u6761\u4ef6\u5f53\u4e2din () \u4e3a\u7a7a,\u8df3\u8fc7\u6267\u884c\u5bfc\u51fa\u4efb\u52a1");
                        continue;
                    }
                    // The multilingual step may narrow the list; its result is what gets queried.
                    whereList = PackingMultilingualismUtil.limitPackingMultilingualism(packingContext, whereList, tableName);
                    Long startTime = System.currentTimeMillis();
                    logger.info("QueryDatasService ==> queryAllDataPublic taskId:{} Table:{}, query start...", taskId, tableName);
                    logger.info("QueryDatasService ==> queryAllDataPublic taskId:{} Table:{}, testLog whereList:{}", taskId, tableName, PackingUtil.toBuilderJson(whereList));
                    // Full select (isCache false), so rows returned by more than one where chunk
                    // are kept once per primary key value.
                    List<Map<String, Object>> caseIgnoreMaps = queryTableData(exportConfig, whereList, false, packingContext.getTenantKey(), packingContext);
                    // Configured exclude columns go first, then the common system columns;
                    // tenant_key stays only on all_teams rows and create_time stays when
                    // createTimeOld is set.
                    handleExcludeColumn(caseIgnoreMaps, exportConfig.getExcludeColumn());
                    handleRemoveExcludeColumn(caseIgnoreMaps, exportConfig.getCreateTimeOld(), packingContext);
                    logger.info("QueryDatasService ==> queryAllDataPublic taskId:{} Table:{}, query end... TotalCount:{}", taskId, tableName, caseIgnoreMaps.size());
                    Long endTime = System.currentTimeMillis();
                    logger.info("QueryDatasService ==> queryAllDataPublic taskId:{} Table:{}, QueryExecuteTime:{}ms", taskId, tableName, endTime - startTime);
                    // Post handlers see the rows after the column removal and before file, ecode
                    // and special-field handling, and may swap the rows, the image id list or the
                    // module ecode map.
                    if (CollectionUtils.isNotEmpty(interceptChain)) {
                        EbPostTablePackingServiceContext postTablePackingServiceContext = new EbPostTablePackingServiceContext(packingContext, exportConfig, caseIgnoreMaps, imgIds);
                        for (EbPackingHandleService handleService : interceptChain) {
                            handleService.postTableHandle(postTablePackingServiceContext);
                        }
                        if (MapUtils.isNotEmpty(postTablePackingServiceContext.getTransferMap())) {
                            packingContext.setTransferMap(postTablePackingServiceContext.getTransferMap());
                        }
                        // A non-empty handler result replaces the queried rows; an empty one
                        // leaves them unchanged, so returning an empty list does not clear a
                        // table.
                        if (CollectionUtils.isNotEmpty(postTablePackingServiceContext.getDataMap())) {
                            caseIgnoreMaps = postTablePackingServiceContext.getDataMap();
                        }
                        if (CollectionUtils.isNotEmpty(postTablePackingServiceContext.getImgIds())) {
                            imgIds = postTablePackingServiceContext.getImgIds();
                        }
                        if (MapUtils.isNotEmpty(postTablePackingServiceContext.getModuleEcodeMap())) {
                            packingContext.setModuleEcodeMap(postTablePackingServiceContext.getModuleEcodeMap());
                        }
                    }
                    // Adds the image ids found in this table's configured fields to imgIds.
                    toParsingFileField(caseIgnoreMaps, imgIds, exportConfig);
                    // Ecode ids go into ecodeIdList; a failing remote call throws and marks this
                    // table as failed.
                    handleEcode(caseIgnoreMaps, exportConfig, ecodeIdList, packingContext);
                    handleSpecField(exportConfig, caseIgnoreMaps);
                    // Only the form table of a workflow export caches anything here.
                    cacheFormRelation(packingContext, exportConfig, caseIgnoreMaps);
                    dataMap.put(exportConfig.geteId(), caseIgnoreMaps);
                    logger.info("QueryDatasService ==> queryAllDataPublic ==> Table:{}, query result, totalCount:{}", tableName, caseIgnoreMaps.size());
                    packingDetail.setResult(SystemEnv.getHtmlLabelName(198128L, "\u5bfc\u51fa\u6210\u529f"));
                    packingDetail.setTotalCount(caseIgnoreMaps.size());
                    packingCommonService.updateProcessCache(packingContext, progress, null);
                    // Captured after the detail is set; a later exception from here still lands in
                    // the catch, which sets the failed result and adds the detail.
                    tableStructureList.add(tableStructureHandler(packingContext, exportConfig, caseIgnoreMaps));

                } catch (Exception e) {
                    // Any table-level failure, such as exceeding the row limit or a 500 from the
                    // data source, marks only this table failed; the loop moves on to the next
                    // config.
                    logger.error("QueryDatasService ==> queryAllDataPublic ==> Table:{}, query failed. message:{},e:{}", tableName, e.getMessage(), JSONObject.toJSONString(e));
                    packingCommonService.updateProcessCache(packingContext, progress, null);
                    packingDetail.setResult(SystemEnv.getHtmlLabelName(11L, "\u5bfc\u51fa\u5f02\u5e38"));
                    packingDetail.setMessage(e.getMessage());
                    exMsgs.add(e.toString());
                    details.add(packingDetail);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()), packingContext.getServiceName(), e, "try_catch");
                    continue;
                } finally {
                    // Stops the per-table timer on every path once it was started, including
                    // continue and exceptions.
                    stopWatch.stop();
                }
                details.add(packingDetail);
            }
            long l2 = System.currentTimeMillis();
            logger.info("\u5224\u65ad\u8868\u662f\u5426\u5b58\u5728\u8017\u65f6:{}", l2 - l1);
            // Ecode ids from all tables, duplicates and empty strings included, are passed on
            // through the context.
            packingContext.setEcodeList(ecodeIdList);

            // Runs once over the complete dataMap after every table is collected, also receiving
            // the timing values and task id.
            packingAuthUtil.orgMappingHandler(packingContext, serverAuths, exportConfigs, l2, l1, taskId, dataMap);

            packingCustomConfigUtil.customMappingDataHandler(packingContext, exportConfigs, dataMap);

            // Writes all collected structures into one cache entry for this service, task and
            // export.
            setTableStructureCacheHandler(tableStructureList, packingContext);

            logger.info("\u6570\u636e\u67e5\u8be2\u8ba1\u65f6\u4efb\u52a1\u7ed3\u675f,StopWatch\u7ed3\u679c:{}", stopWatch.prettyPrint());
        } catch (Exception e) {
            // Failures outside the per-table loop, for example a failed batch existence check, end
            // processing of the remaining tables; whatever dataMap holds so far is still returned.
            logger.error("QueryDatasService ==> queryAllDataPublic taskId:{} ==> query all data failed. message:{}", taskId, e.getMessage(), e);
            exMsgs.add(e.toString());
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), packingContext.getServiceName(), e, "try_catch");
        }
        return dataMap;
    }

    /**
     * Collects the cached where-condition values of the other services taking part in the same export
     * and merges them into cacheColumn.
     */
    private void getAllCacheColumnData(EbuilderPackingContext packingContext, Map<String, List<String>> cacheColumn) {
        // Distinct modules across all export configs of this ie type (no service filter), then
        // narrowed by purchaseUtil for the tenant.
        List<String> originalModules = Optional.ofNullable(queryDatasMapper.getExportConfigList(null,
                        packingContext.getIetype())).orElse(new ArrayList<>())
                .stream().map(ExportConfig::getModule).distinct().collect(Collectors.toList());
        List<String> modules = purchaseUtil.batchFilterServices(originalModules, packingContext.getTenantKey());
        Long taskId = packingContext.getPackingTaskId();
        String exportId = packingContext.getExportId();
        String serviceName = packingContext.getServiceName();
        // Only an export spanning more than one module does cross-service work; with a single
        // module cacheColumn is left as it is.
        if (modules.size() > 1) {
            String key = "PACKING_CROSS_SERVICE_WHERE_CONDITION_FLAG:" + taskId + ":" + exportId + ":" + serviceName;
            // This service's current cacheColumn is cached for the half-hour constant under a key
            // of task, export and service name before any request is sent.
            EiBaseCacheUtils.cacheValue("ebuilder-packing", key, cacheColumn, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            // Concurrent map because each module's async task merges into it from its own thread.
            Map<String, List<String>> crossCacheMap = new ConcurrentHashMap<>();
            // One async request per other module, keyed by module name; the current service is
            // left out, ignoring case.
            Map<String, CompletableFuture<PackingCrossServiceParam>> futureMap = modules.stream()
                    .filter(x -> !StringUtils.equalsIgnoreCase(serviceName, x))
                    .collect(Collectors.toMap(module -> module,
                            module -> AsyncUtil.async(() -> {
                                        PackingCrossServiceParam param
                                                = new PackingCrossServiceParam(String.valueOf(taskId), exportId, serviceName, module, packingContext.getTenantKey(),
                                                String.valueOf(packingContext.getEmployeeId()), modules, packingContext.getIetype());
                                        try {
                                            // The generated id is sent with the request and is
                                            // part of the cache key read right after it, so each
                                            // request reads its own entry.
                                            long generate = IdGenerator.generate();
                                            param.setRequestRandomId(generate);
                                            Map<String, Object> beanToMap = BeanUtil.beanToMap(param);
                                            // Synchronous POST inside the async task; its result
                                            // is only logged, while the values themselves come
                                            // from the cache entry read next.
                                            WeaResult weaResult = (WeaResult) commonRestService
                                                    .postForDataModelConnectWithClient(dynamicQueueService.getRealUriByService("/sapi/%s/task/packing/getCrossServiceWhere", module),
                                                            WeaResult.class, beanToMap, MediaType.APPLICATION_JSON);
                                            String cacheServerKey = "PACKING_CROSS_SERVICE_CURRENT_SERVER_WHERE_CONDITION_FLAG:"
                                                    + taskId + ":" + exportId + ":" + param.getSourceServiceName() + ":" + param.getTargetServiceName() + ":" + generate;
                                            // A missing entry only logs a warning, and this module
                                            // then contributes nothing.
                                            Object cacheColumnTarget = EiBaseCacheUtils.getCacheValue("ebuilder-packing", cacheServerKey);
                                            logger.info("TaskId:{},QueryDatasService-->getAllCacheColumnData,cacheServerKey is :{},weaResult is :{},beanToMap:{},cacheColumnTarget is :{}"
                                                    , taskId, cacheServerKey, weaResult, beanToMap, Util.null2String(cacheColumnTarget));
                                            if (Objects.nonNull(cacheColumnTarget)) {
                                                Map<String, List<String>> map = (Map<String, List<String>>) cacheColumnTarget;
                                                if (MapUtils.isNotEmpty(map)) {
                                                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                                                        // Keys are lower-cased so entries from several
                                                        // services merge. Example: one module gives app.id →
                                                        // ["(1,2)"] and another APP.ID → ["(2,3)"], giving
                                                        // app.id → ["(1,2)", "(2,3)"], since duplicates are
                                                        // removed by whole string.
                                                        String keyName = entry.getKey().toLowerCase();
                                                        List<String> value = Optional.ofNullable(entry.getValue()).orElse(new ArrayList<>());
                                                        if (CollectionUtils.isNotEmpty(value)) {
                                                            if (crossCacheMap.containsKey(keyName)) {
                                                                List<String> crossList = Optional.ofNullable(crossCacheMap.get(keyName)).orElse(new ArrayList<>());
                                                                crossList.addAll(value);
                                                                List<String> distinct = crossList.stream().distinct().collect(Collectors.toList());
                                                                crossCacheMap.put(keyName, distinct);
                                                            } else {
                                                                crossCacheMap.put(keyName, value);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                logger.warn("TaskId:{},QueryDatasService-->getAllCacheColumnData,cacheColumnTarget is null,module is :{}", taskId, module);
                                            }
                                            return param;
                                        } catch (Exception e) {
                                            logger.error("TaskId:{},QueryDatasService--->getAllCacheColumnData error is:", taskId, e);
                                            // Rethrown so the future completes exceptionally; the
                                            // exceptionally stage below logs the underlying cause
                                            // and completes with null instead.
                                            throw e;
                                        }
                                    }, packingContext.getTenantKey(), String.valueOf(packingContext.getEmployeeId()), packingAllCacheColumnDataPoolExecutor)
                                    .exceptionally(e -> {
                                        Throwable actEx = AsyncUtil.extractRealException(e);
                                        logger.error("TaskId:{}, QueryDatasService--->getAllCacheColumnData \u83b7\u53d6\u8de8\u670d\u52a1\u67e5\u8be2\u8c03\u7528\u6761\u4ef6sapi\u6821\u9a8c\u53ef\u7528\u6027\u5f02\u5e38:", taskId, actEx);
                                        return null;
                                    })
                    ));
            futureMap.forEach((k, v) -> {
                try {
                    // Waits at most 10 seconds per module, one after another; a timeout or failure
                    // only logs and the merge goes on with what has arrived.
                    v.get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    logger.error("TaskId:{},QueryDatasService--->triggerServiceHealth target service:{},future.get error is:", taskId, k, e);
                }
            });
            logger.info("TaskId:{},QueryDatasService-->getAllCacheColumnData \u5408\u5e76\u524d cacheColumn size :{}", taskId, cacheColumn.size());
            // Merges into cacheColumn under the lower-cased keys: an existing key gets the union
            // of its values in first-seen order, and empty lists are ignored.
            for (Map.Entry<String, List<String>> entry : crossCacheMap.entrySet()) {
                String keyName = entry.getKey();
                List<String> value = Optional.ofNullable(entry.getValue()).orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(value)) {
                    if (cacheColumn.containsKey(keyName)) {
                        List<String> cacheList = cacheColumn.get(keyName);
                        cacheList.addAll(value);
                        List<String> collect = cacheList.stream().distinct().collect(Collectors.toList());
                        cacheColumn.put(keyName, collect);
                    } else {
                        cacheColumn.put(keyName, value);
                    }
                }
            }
            logger.info("TaskId:{},QueryDatasService-->getAllCacheColumnData \u5408\u5e76\u540e cacheColumn size :{}", taskId, cacheColumn.size());
        }
    }

    /**
     * Fresh detail with a generated id and the task identity; result, count and message are filled
     * in by the caller.
     */
    private EbuilderPackingRecordDetail buildEbuilderPackingRecordDetail(EbuilderPackingContext packingContext, String tableName) {
        EbuilderPackingRecordDetail packingDetail = new EbuilderPackingRecordDetail();
        packingDetail.setId(IdGenerator.generate());
        packingDetail.setAppId(packingContext.getAppId());
        packingDetail.setExportId(packingContext.getExportId());
        packingDetail.setTaskId(packingContext.getPackingTaskId());
        packingDetail.setServiceName(packingContext.getServiceName());
        packingDetail.setTableName(tableName);
        return packingDetail;
    }

    /**
     * Stores the collected table structures of this export in the cache.
     */
    private void setTableStructureCacheHandler(List<Map<String, Map<String, String>>> tableStructureMap, EbuilderPackingContext packingContext) {
        // Drops the null entries that tableStructureHandler returns for tables without a
        // structure.
        List<Map<String, Map<String, String>>> tableStructureList = tableStructureMap.stream().filter(Objects::nonNull)
                .collect(Collectors.toList());
        String serviceName = packingContext.getServiceName();
        Long packingTaskId = packingContext.getPackingTaskId();
        String exportId = packingContext.getExportId();
        // Key is per service, task and export, and the value is stored as JSON text without an
        // expiry argument.
        String redisKey = "tableStructure" + ":" + serviceName + ":" + packingTaskId + ":" + exportId;
        baseCache.set("ebuilder-packing", redisKey, JSONObject.toJSONString(tableStructureList));
    }

    /**
     * Returns eId → (column → type) for one exported table, or null when the table should not
     * contribute a structure.
     */
    private Map<String, Map<String, String>> tableStructureHandler(EbuilderPackingContext packingContext,
                                                                   ExportConfig exportConfig,
                                                                   List<Map<String, Object>> dataList) {
        String serviceName = packingContext.getServiceName();
        Long packingTaskId = packingContext.getPackingTaskId();
        // Reads a service-to-table-names map cached under service and task, without the export id;
        // only tables listed there for the config's service are described.
        Object obj = baseCache.get("ebuilder-packing",
                "tableStructure" + ":" + serviceName + ":" + packingTaskId);
        Map<String, List<String>> serviceTable = new HashMap<>();
        if (Objects.nonNull(obj)) {
            serviceTable = (Map<String, List<String>>) obj;
        }

        Map<String, Map<String, String>> fieldMap = new HashMap<>();
        String tableName = exportConfig.geteId();
        String schema = exportConfig.getSchema();
        String service = exportConfig.getServiceName();
        List<String> tables = serviceTable.get(service);
        boolean exist = false;
        if (Objects.nonNull(tables)) {
            exist = tables.contains(tableName);
        }
        logger.info("\u5904\u7406\u8868\u7ed3\u6784\u5bfc\u51fa\u65f6\u5224\u65ad\u8868\u662f\u5426\u5b58\u5728\uff1a{},\u5f53\u524d\u670d\u52a1\uff1a{}\uff0c\u8868\u662f\uff1a{}\uff0c\u6240\u6709\u6570\u636e\u91cf\uff1a{}", exist, service, tableName, serviceTable.size());
        // Null for a blank eId, no rows, an eId containing uf_, or a table not listed for its
        // service.
        if (StringUtils.isEmpty(tableName) || Objects.isNull(dataList) || dataList.isEmpty()
                || tableName.contains("uf_") || !exist) {
            return null;
        }
        String publishkitGroupKey = packingContext.getPublishkitGroupKey();
        Map<String, String> field = executeQueryFieldMap(schema, service, tableName, publishkitGroupKey);

        fieldMap.put(tableName, field);
        return fieldMap;
    }

    /**
     * Returns the column types of a table keyed by lower-case column name, cached for half an hour.
     */
    @Override
    public Map<String,String> executeQueryFieldMap(String schema,
                                                    String serviceName,
                                                    String tableName,
                                                    String publishkitGroupKey) {

        // Keyed by schema, service and table only, so the entry is shared across tasks and
        // exports.
        String redisKey = "tableStructure" + ":" + schema + ":" + serviceName + ":" + tableName;
        Object obj = baseCache.get("ebuilder-packing", redisKey);
        if (logger.isInfoEnabled()){
            logger.info("obj:{},isnull:{}", JSON.toJSONString(obj), Objects.isNull(obj));
        }

        List<Map<String, String>> fields = null;
        if (Objects.nonNull(obj)) {
            fields = (List<Map<String, String>>) obj;
        }else {
            // On a miss the metadata query runs and its result, even an empty list, is cached for
            // the half-hour constant.
            fields = executeQueryFieldsByDataSetForSql(schema, tableName, serviceName, publishkitGroupKey);
            baseCache.set("ebuilder-packing", redisKey, fields, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
        // Names and types are lower-cased and a column listed twice keeps the later type. Example:
        // rows (ID, bigint(20)) and (Name, VARCHAR(100)) give id → bigint(20) and name →
        // varchar(100).
        return
                Optional.ofNullable(fields).orElse(new ArrayList<>()).stream()
                        .collect(Collectors.toMap(field -> field.get("columnname").toLowerCase(), field -> field.get("datatype").toLowerCase(), (x1, x2) -> x2));
    }




    private List<Map<String, String>> executeQueryFieldsByDataSet(String schema, String tableName, String serviceName, String publishkitGroupKey) {
        List<Map<String, String>> fields;
        try {
            logger.info("InstallerExecuteSqlServiceImpl ==> executeQueryFieldsSql, ready to query fields by dataSet, schema:{}, tableName:{}", schema, tableName);
            FieldQueryEntity fieldQueryEntity = buildFieldQueryEntity(schema, tableName, serviceName, publishkitGroupKey);
            Map<String, Object> map = dataSetService.queryForFieldByDataType(fieldQueryEntity);
            fields = JSON.parseObject(JSON.toJSONString(map.get("fields")), new TypeReference<List<Map<String, String>>>() {});
            if (logger.isInfoEnabled()) {
                logger.info("InstallerExecuteSqlServiceImpl ==> executeQueryFieldsSql, query fields by dataSet success, tableName:{}, fields:{}", tableName, JSON.toJSONString(fields));
            }
        } catch (Exception e) {
            logger.error("InstallerExecuteSqlServiceImpl ==> executeQueryFieldsSql, query fields by dataSet failed, tableName:{}, error:{}", tableName, e.getMessage(), e);
            fields = datasourceDaoMapper.getFieldsByTableNameByDataType(tableName,schema);
        }
        return fields;
    }

    /**
     * Reads column names and types through the data source with a database specific metadata query.
     */
    private List<Map<String, String>> executeQueryFieldsByDataSetForSql(String schema, String tableName, String serviceName, String publishkitGroupKey) {
        try {
            logger.info("InstallerExecuteSqlServiceImpl ==> executeQueryFieldsSql, ready to query fields by dataSet, schema:{}, tableName:{}",
                    schema, tableName);
            // Dialect comes from the class-level database id; an id other than the four handled
            // gives an empty SQL string.
            String sql = getTableINfoSqlByTablename(tableName);
            ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
            // Runs on the logic data source grouped by service name, with group key "0" and the
            // tenant key marked unnecessary.
            executeSqlEntity.setGroupId(serviceName);
            // The data set service takes Base64-encoded SQL, as elsewhere in this class.
            executeSqlEntity.setSql(cn.hutool.core.codec.Base64.encode(sql));
            executeSqlEntity.setSourceType(SourceType.LOGIC);
            executeSqlEntity.setUnnecessaryTenantKey(true);
            executeSqlEntity.setGroupKey("0");
            Map<String, Object> resultMap = dataSetService.executeSql(executeSqlEntity);
            String status = String.valueOf(resultMap.get("status"));
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("records");
            // A fail status is only logged; processing continues with whatever records came back.
            if ("fail".equals(status.toLowerCase())) {
                logger.error("\u6570\u636e\u6e90\u6267\u884c\u67e5\u8be2\u5b57\u6bb5\u957f\u5ea6sql\u5f02\u5e38" + resultMap.get("message"), new Exception());
            }
            if (CollectionUtils.isEmpty(dataList)) {
                return new ArrayList<>();
            }

            List<Map<String, String>> mapList = new ArrayList<>();
            for (Map<String, Object> map : dataList) {
                // Case-insensitive view because dialects return the column labels in different
                // cases, PostgreSQL folding the unquoted aliases to lower case.
                CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(map);
                String columnName = Util.null2String(caseInsensitiveMap.get("COLUMN_NAME"));
                String columnType = Util.null2String(caseInsensitiveMap.get("COLUMN_TYPE"));
                Map<String, String> returnMap = new HashMap<>();
                returnMap.put("columnname", columnName);
                returnMap.put("datatype", columnType);
                mapList.add(returnMap);
            }
            return mapList;
        } catch (Exception e) {
            // Any failure yields an empty list, which executeQueryFieldMap still caches.
            logger.error("QueryDatasServiceImpl ==> executeQueryFieldsByDataSetForSql, query fields by dataSet failed, tableName:{}, error:{}", tableName, e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds a metadata query returning COLUMN_NAME and COLUMN_TYPE for one table in the current
     * dialect, with length or precision appended where the dialect provides it.
     */
    private String getTableINfoSqlByTablename(String tableName) {
        // quotes are doubled so the name stays inside the SQL literal
        tableName = StringUtils.replace(tableName, "'", "''");
        String sql = "";
        switch (dataBaseId) {
            case "mysql":
                // MySQL's COLUMN_TYPE already carries length and precision, e.g. varchar(100) or
                // decimal(10,2).
                sql = "SELECT COLUMN_NAME,COLUMN_TYPE FROM INFORMATION_SCHEMA.columns where TABLE_NAME = '" + tableName+"'";
                break;
            case "oracle":
                // Character types get (length) and NUMBER gets (precision,scale) when a precision
                // is set, e.g. VARCHAR2(50) or NUMBER(10,2); a NUMBER without precision stays
                // bare.
                sql ="SELECT \n" +
                        "    COLUMN_NAME,\n" +
                        "    DATA_TYPE || \n" +
                        "    CASE \n" +
                        "        WHEN DATA_TYPE IN ('VARCHAR2', 'CHAR', 'NCHAR', 'NVARCHAR2') THEN \n" +
                        "            '(' || DATA_LENGTH || ')'\n" +
                        "        WHEN DATA_TYPE IN ('NUMBER') THEN \n" +
                        "            CASE \n" +
                        "                WHEN DATA_PRECISION IS NOT NULL THEN \n" +
                        "                    '(' || DATA_PRECISION || ',' || DATA_SCALE || ')'\n" +
                        "                ELSE \n" +
                        "                    ''\n" +
                        "             END\n" +
                        "        ELSE ''\n" +
                        "    END AS COLUMN_TYPE\n" +
                        "FROM \n" +
                        "    USER_TAB_COLUMNS\n" +
                        "WHERE \n" +
                        "    TABLE_NAME = '"+tableName+"'";
                break;
            case "sqlserver":
                // A maximum length of -1 marks a MAX column, giving e.g. nvarchar(MAX); decimal
                // and numeric get (precision,scale).
                sql = "SELECT \n" +
                        "    COLUMN_NAME,\n" +
                        "    DATA_TYPE + \n" +
                        "    CASE \n" +
                        "        WHEN DATA_TYPE IN ('char', 'varchar', 'nchar', 'nvarchar') THEN \n" +
                        "            '(' + \n" +
                        "            CASE \n" +
                        "                WHEN CHARACTER_MAXIMUM_LENGTH = -1 THEN 'MAX' \n" +
                        "                ELSE CAST(CHARACTER_MAXIMUM_LENGTH AS VARCHAR) \n" +
                        "            END + ')'\n" +
                        "        WHEN DATA_TYPE IN ('decimal', 'numeric') THEN \n" +
                        "            '(' + CAST(NUMERIC_PRECISION AS VARCHAR) + ',' + CAST(NUMERIC_SCALE AS VARCHAR) + ')'\n" +
                        "        ELSE ''\n" +
                        "    END AS COLUMN_TYPE\n" +
                        "FROM \n" +
                        "    INFORMATION_SCHEMA.COLUMNS\n" +
                        "WHERE \n" +
                        "    TABLE_NAME = '"+tableName+"'";
                break;
            case "postgresql":
                // Every timestamp variant becomes plain timestamp; bpchar is PostgreSQL's internal
                // name for fixed-length char columns.
                sql = "SELECT \n" +
                        "    COLUMN_NAME,\n" +
                        "    CASE \n" +
                        "        WHEN data_type = 'numeric' THEN \n" +
                        "            data_type || '(' || numeric_precision || ',' || numeric_scale || ')'\n" +
                        "        WHEN data_type in ('varchar','bpchar') THEN\n" +
                        "            data_type || '(' || character_maximum_length || ')'\n" +
                        "        WHEN data_type LIKE 'timestamp%' THEN \n" +
                        "            'timestamp'  \n" +
                        "        ELSE \n" +
                        "            data_type\n" +
                        "    END AS COLUMN_TYPE\n" +
                        "FROM \n" +
                        "    information_schema.columns\n" +
                        "WHERE \n" +
                        "   table_name = '"+tableName+"'";
                break;
        }
        return sql;
    }

    private FieldQueryEntity buildFieldQueryEntity(String schema, String table, String serviceName, String groupKey) {
        FieldQueryEntity fieldQueryEntity = new FieldQueryEntity();
        fieldQueryEntity.setSourceType(SourceType.LOGIC);
        fieldQueryEntity.setSchema(schema);
        fieldQueryEntity.setTable(table);
        fieldQueryEntity.setGroupId(serviceName);
        fieldQueryEntity.setGroupKey(groupKey);
        return fieldQueryEntity;
    }

    /**
     * Collects the ecode ids belonging to the exported data.
     */
    private void handleEcode(List<Map<String, Object>> caseIgnoreMaps, ExportConfig exportConfig, List<String> ecodeIdList, EbuilderPackingContext packingContext) {
        // With no ecode id configured nothing is collected.
        if (StringUtils.isEmpty(exportConfig.getEcodeId())) {
            return;
        }
        // The value id means the ecodes are fetched from the ecode service by export id, instead
        // of being read out of the rows.
        if (exportConfig.getEcodeId().equalsIgnoreCase("id")) {
            List<String> appList = new ArrayList<>();
            EbuilderEcodeDto ebuilderEcodeDto = new EbuilderEcodeDto();
            ebuilderEcodeDto.setTenantKey(Util.null2String(packingContext.getTenantKey()).toLowerCase());
            ebuilderEcodeDto.setEmployeeId(Util.null2String(packingContext.getEmployeeId()));
            ebuilderEcodeDto.setTaskId(Util.null2String(packingContext.getPackingTaskId()));
            ebuilderEcodeDto.setExportId(Util.null2String(packingContext.getExportId()));
            AppBindDto appBindDto = new AppBindDto();
            appBindDto.setTenantKey(packingContext.getTenantKey());
            appBindDto.setBindValue(packingContext.getExportId());
            ebuilderEcodeDto.setAppBindDto(appBindDto);
            // Synchronous remote call; a code other than 200 throws, which fails this table in the
            // caller's loop.
            WeaResult weaResult = commonRestService.postForObject(dynamicQueueService.getRealUriByService("/sapi/%s/appInter/ImpAndExp/queryEcodeByBinds", "weaver-ecode-service"),
                    MediaType.APPLICATION_JSON, WeaResult.class, ebuilderEcodeDto);
            if (!Util.null2String(weaResult.getCode()).equalsIgnoreCase("200")) {
                throw new RuntimeException(weaResult.getMsg());
            }
            List<EbuilderEcodeDto> ebuilderEcodeDtos = JSON.parseObject(JSON.toJSONString(weaResult.getData()), new TypeReference<List<EbuilderEcodeDto>>() {});
            // Each returned id is added to the shared list and the same list replaces the
            // context's app ecode list.
            List<String> ecodeIds = ebuilderEcodeDtos.stream().map(t -> t.getId().toString()).collect(Collectors.toList());
            ecodeIdList.addAll(ecodeIds);
            appList.addAll(ecodeIds);
            packingContext.setEcodeAppList(ecodeIds);
        } else {
            String ecodeId = exportConfig.getEcodeId();
            // Otherwise the value is a comma list of column names with any id entry ignored; every
            // row adds one value per column, a missing value as an empty string, with no
            // de-duplication. Example: "ecode_a,ecode_b" over 3 rows adds 6 entries.
            List<String> ecodeList = Arrays.stream(ecodeId.split(",")).filter(t -> !t.equalsIgnoreCase("id")).collect(Collectors.toList());
            for (Map<String, Object> caseIgnoreMap : caseIgnoreMaps) {
                for (String ecodeField : ecodeList) {
                    ecodeIdList.add(Util.null2String(caseIgnoreMap.get(ecodeField)));
                }
            }
        }
        logger.error("\u83b7\u53d6\u5230\u6240\u6709\u7684ecode\u6570\u636e\uff1a{}, exportConfig:{}", ecodeIdList, exportConfig.getEId());
    }

    /**
     * Adds the file ids referenced by the configured image fields to imgIds.
     * A field may be given as "field:regex" (regex optionally prefixed with "base64").
     */
    private List<String> toParsingFileField(List<Map<String, Object>> caseIgnoreMaps, List<String> imgIds, ExportConfig exportConfig) {
        if (StringUtils.isBlank(exportConfig.getImgField())) {
            return imgIds;
        }
        // Entries are trimmed and de-duplicated, and blank entries between commas are dropped.
        Set<String> fields =
                Arrays.stream(exportConfig.getImgField().split(",")).filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.toSet());
        Set<String> set = new HashSet<>();
        for (String fieldStr : fields) {
            if (fieldStr.contains(":")) {
                String[] split = fieldStr.split(":");
                String field = split[0];
                String rule = split[1];
                // A rule starting with base64 is decoded from the text after that 6-character
                // prefix.
                if (rule.startsWith("base64")) {
                    rule = Base64.decodeStr(rule.substring(6));
                }
                // The pattern is compiled once per field and applied to every row; each whole
                // match becomes one file id.
                Pattern pattern = Pattern.compile(rule);

                for (Map<String, Object> map : caseIgnoreMaps) {
                    if (Objects.nonNull(map.get(field))) {
                        String jsonStr = String.valueOf(map.get(field));
                        Matcher matcher = pattern.matcher(jsonStr);
                        while (matcher.find()) {
                            set.add(matcher.group());
                        }
                    }
                }
            } else {
                // Without a rule the whole field value counts as one id.
                for (Map<String, Object> map : caseIgnoreMaps) {
                    if (Objects.nonNull(map.get(fieldStr))) {
                        set.add(String.valueOf(map.get(fieldStr)));
                    }
                }
            }
        }
        // Ids are added to the passed list in place; the returned copy also drops blanks and
        // duplicates.
        imgIds.addAll(set);
        return imgIds.stream().filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
    }

    /**
     * Caches the exported workflow form ids for this task.
     */
    private void cacheFormRelation(EbuilderPackingContext packingContext, ExportConfig exportConfig, List<Map<String, Object>> recordList) {
        // Applies only to the form table of a workflow export that returned rows.
        if ("workflow".equalsIgnoreCase(exportConfig.getIetype())
            && "form".equalsIgnoreCase(exportConfig.getEId()) &&
                CollectionUtils.isNotEmpty(recordList)) {
            String exportId = packingContext.getExportId();
            // Primary key values joined by commas: rows with ids 11 and 12 give "11,12", and a
            // missing key appears as the text null.
            String formId = recordList.stream().map(x -> String.valueOf(x.get(exportConfig.getPrimaryKey())))
                    .collect(Collectors.joining(","));
            baseCache.set("ebuilder-packing", "exportWorkflowForm:" + packingContext.getPackingTaskId() + ":" + exportId, formId, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
    }

    @Deprecated
    private void appNameCache(Long taskId, String tableName, List<Map<String, Object>> dataMap) {
    }

    @Deprecated
    private void updateProcess(EbuilderPackingContext packingContext, String progress) {
    }

    /**
     * Removes the configured columns from every row regardless of key case.
     */
    private void handleExcludeColumn(List<Map<String, Object>> dataMap, String excludeColumn) {
        if (StringUtils.isBlank(excludeColumn) || CollectionUtils.isEmpty(dataMap)) {
            return;
        }
        Set<String> excludeColumns =
                Arrays.stream(excludeColumn.split(",")).map(String::toLowerCase).collect(Collectors.toSet());

        // First-row keys are matched ignoring case and the lower-cased names are added too.
        // Example: exclude "Col_A" with first-row key COL_A removes both COL_A and col_a from each
        // row.
        Set<String> removeKeys =
                dataMap.get(0).keySet().stream().filter(x -> excludeColumns.contains(x.toLowerCase())).collect(Collectors.toSet());
        removeKeys.addAll(excludeColumns);

        for (Map<String, Object> record : dataMap) {
            for (String removeKey : removeKeys) {
                record.remove(removeKey);
            }
        }
    }

    /**
     * Removes the common system columns; tenant_key stays on records belonging to all_teams.
     */
    private void handleRemoveExcludeColumn(List<Map<String, Object>> dataMap, String createTimeOld, EbuilderPackingContext packingContext) {
        if (CollectionUtils.isEmpty(dataMap)) {
            return;
        }
        // Copied into a new list because the fixed-size list from Arrays.asList does not support
        // remove.
        List<String> excludeColumns =
                Arrays.asList("tenant_key,creator,create_time,update_time".split(",")).stream().collect(Collectors.toList());
        if (StringUtils.isNotEmpty(createTimeOld)) {
            excludeColumns.remove("create_time");
        }
        Set<String> removeKeys =
                dataMap.get(0).keySet().stream().filter(x -> excludeColumns.contains(x.toLowerCase())).collect(Collectors.toSet());
        removeKeys.addAll(excludeColumns);

        for (Map<String, Object> record : dataMap) {
            for (String removeKey : removeKeys) {
                // Checked per row ignoring case; a missing value reads as empty, so that row loses
                // the column.
                if ("tenant_key".equalsIgnoreCase(removeKey)) {
                    String tenant_key = Util.null2String(record.get("tenant_key"));
                    if (!"all_teams".equalsIgnoreCase(tenant_key)) {
                        record.remove(removeKey);
                    }
                } else {
                    record.remove(removeKey);
                }
            }
        }
    }

    /**
     * Parses the configured special fields holding JSON text into JSON objects.
     */
    private void handleSpecField(ExportConfig exportConfig, List<Map<String, Object>> dataMap) {
        String specFiled = exportConfig.getSpecFiled();
        if (StringUtils.isNotBlank(specFiled) && CollectionUtils.isNotEmpty(dataMap)) {
            // Entries containing '=' are left untouched here.
            for (String specialField : specFiled.split(",")) {
                for (Map<String, Object> map : dataMap) {
                    if (!specialField.contains("=")) {
                        String jsonStr;
                        // On Oracle the value is read through PackingUtil.getStringValue, falling
                        // back to the raw value when that fails.
                        if ("oracle".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
                            try {
                                jsonStr = PackingUtil.getStringValue(map.get(specialField));
                            } catch (Exception e) {
                                logger.error("QueryDatasService ==> handleSpecField, covert type error, table:{}, field:{}, message:{}",
                                        exportConfig.getTableName(), specialField, e.getMessage(), e);
                                jsonStr = (String) map.get(specialField);
                            }
                        } else {
                            jsonStr = Util.null2String(map.get(specialField));
                        }
                        // Only values Hutool recognises as JSON are replaced; other text stays as
                        // it was.
                        if (JSONUtil.isJson(jsonStr)) {
                            try {
                                // Parsed with circular reference detection off; JSON array text
                                // does not parse as an object and is stored back as its string.
                                Object jsonObject = JSON.parseObject(jsonStr, Feature.DisableCircularReferenceDetect);
                                map.put(specialField, jsonObject);
                            } catch (Exception e) {
                                logger.error(exportConfig.geteId() + ":\u8868\u8f6c\u6362\u7279\u6b8a\u5b57\u7b26\u5931\u8d25\uff1a{}", e.getMessage(), e);
                                map.put(specialField, jsonStr);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads the export configs for this service and ie type, then filters them by assignment,
     * purchase and service permission and normalises their fields.
     */
    @Override
    public List<ExportConfig> getExportConfig(EbuilderPackingContext packingContext) {
        // Nested map of ie type → service → segment mark → selected primary keys; for segment
        // exports its marks decide which config lists are loaded.
        Map<String, Map<String, Map<String, List<Object>>>> ieTypeModuleDetailMap =
                Optional.ofNullable(packingContext.getIetypeModuleDetailMap()).orElse(new HashMap<>());
        Map<String, Map<String, List<Object>>> exportModuleDetailMap =
                Optional.ofNullable(ieTypeModuleDetailMap.get(packingContext.getIetype())).orElse(new HashMap<>());
        Map<String, List<Object>> segMap =
                Optional.ofNullable(exportModuleDetailMap.get(packingContext.getServiceName())).orElse(new HashMap<>());
        List<ExportConfig> configList = new ArrayList<>();
        // Each segment mark is passed where the ie type otherwise goes, and the lists are
        // concatenated.
        if (MapUtils.isNotEmpty(segMap)) {
            for (String segMarks : segMap.keySet()) {
                List<ExportConfig> segConfigs =
                        Optional.ofNullable(queryDatasMapper.getExportConfigList(packingContext.getServiceName(), segMarks))
                                .orElse(new ArrayList<>());
                configList.addAll(segConfigs);
            }
            // Several marks can return the same config, so duplicates by id collapse (the later
            // one wins) and the list is sorted ascending by iOrder read as a long.
            if (segMap.size() > 1) {
                Map<Long, ExportConfig> exportConfigMap =
                        Optional.ofNullable(configList.stream().collect(Collectors.toMap(ExportConfig::getId, exportConfig -> exportConfig, (x1, x2) -> x2)))
                                .orElse(new HashMap<>());
                List<ExportConfig> unSortdConfigList = new ArrayList<>(exportConfigMap.values());
                configList = unSortdConfigList.stream()
                        .sorted(Comparator.comparing(config -> Util.getLongValue(config.getiOrder()))).collect(Collectors.toList());
            }
        } else {
            configList = new ArrayList<>(queryDatasMapper.getExportConfigList(packingContext.getServiceName(), packingContext.getIetype()));
        }
        configList = generalUtil.filterAssignedExportConfig(packingContext.getTenantKey(), configList, packingContext.getPackingTaskId());
        configList = purchaseUtil.batchFilterServicesByConfig(configList, packingContext.getTenantKey());
        // Configs whose service fails the permission check are dropped; the rest are normalised in
        // place through peek.
        configList = Optional.ofNullable(configList).orElse(new ArrayList<>()).stream()
                .filter(f -> servicePermissionUtil.verifyService(f.getServiceName()))
                .peek(x -> {
                    x.setEId(Util.null2String(x.getEId()).trim());
                    x.setTableName(Util.null2String(x.getTableName()).trim());
                    // Defaults: select *, from the table name, primary key id; the ie type is
                    // overwritten with the context's.
                    x.setSelectContent(StringUtils.isBlank(x.getSelectContent()) ? "*" : x.getSelectContent().trim());
                    x.setFromContent(
                            StringUtils.isBlank(x.getFromContent()) ? x.getTableName() : x.getFromContent().trim());
                    x.setWhereCondition(Util.null2String(x.getWhereCondition()).trim());
                    x.setColumnCache(Util.null2String(x.getColumnCache()).trim());
                    x.setImgField(Util.null2String(x.getImgField()).trim());
                    x.setPrimaryKey(StringUtils.isBlank(x.getPrimaryKey()) ? "id" : x.getPrimaryKey().trim());
                    x.setIetype(packingContext.getIetype());
                    x.setWhereServiceName(Util.null2String(x.getWhereServiceName()).trim());
                    // configDetail JSON is parsed into configDetailBean, which the loop and
                    // initCache read for backup, replacement where and publish group settings.
                    if (StringUtils.isNotBlank(x.getConfigDetail())) {
                        x.setConfigDetailBean(JSONObject.parseObject(x.getConfigDetail(), ExportConfigDetail.class));
                    }
                })
                .collect(Collectors.toList());
        return configList;
    }

    @Override
    public List<ContrastExportConfig> getContrastExportConfig(EbuilderPackingContext packingContext) {
        // Returns a new list copied from the mapper result.
        return new ArrayList<>(queryDatasMapper.getContrastExportConfigList(packingContext.getServiceName(), packingContext.getIetype()));
    }

    /**
     * Splits the where condition on "||" and expands the cache placeholders of every part.
     */
    private List<String> buildMultiWhereList(String whereCondition, Map<String, List<String>> cacheColumn) {
        List<String> whereList = new ArrayList<>();
        if (StringUtils.isNotEmpty(whereCondition)) {
            // StringUtils.split treats "||" as a set of separator characters, so a single '|' also
            // splits and empty pieces are dropped. Example: "a=1||b=2" gives "a=1" and "b=2".
            String[] split = StringUtils.split(whereCondition, "||");
            for (String segmentWhere : split) {
                // Each part may become several clauses; the results are concatenated in part
                // order.
                List<String> segmentWhereList = convertCacheToValue(segmentWhere, cacheColumn);
                whereList.addAll(segmentWhereList);
            }
        }
        return whereList;
    }

    /**
     * Pre-queries the configured cache columns of every table and stores their values in cacheColumn,
     * so that later where conditions can refer to them as $eid.column$.
     */
    private void initCache(EbuilderPackingContext packingContext, List<ExportConfig> exportConfigList, Map<String, List<String>> cacheColumn, Set<String> tableNameSet) {
        StopWatch stopWatch = new StopWatch("\u9884\u67e5\u8be2\u8ba1\u65f6\u4efb\u52a1,taskId:" + packingContext.getPackingTaskId());
        // The app or export id and the tenant key go in first so cache conditions can reference
        // them.
        initExportIdCache(packingContext, cacheColumn);
        // Segment exports also seed the selected primary keys under eId.primaryKey.
        if (StringUtils.equals("segment", packingContext.getExportType())) {
            initSegmentIdCache(packingContext, exportConfigList, cacheColumn);
        }
        // Snapshot gathered across tables and cached for other services at the end.
        Map<String, List<String>> cacheColumnMap = new HashMap<>();
        // Configs run in list order, so a table's cache condition can only use values cached by
        // earlier tables, seeded entries or other services.
        for (ExportConfig exportConfig : exportConfigList) {
            if (StringUtils.isBlank(exportConfig.getColumnCache())) {
                logger.info("TaskId:" + packingContext.getPackingTaskId() + "," + exportConfig.getEId() + "\u8868\u65e0\u9700\u7f13\u5b58\u5b57\u6bb5,\u8df3\u8fc7\u6267\u884cinitCache");
                continue;
            }
            try {
                stopWatch.start("initCache->tableName:" + exportConfig.getTableName());
                boolean isExist = false;
                // Same existence strategy as the main loop.
                if (StringUtils.equalsIgnoreCase(tableCheckConfig.getMethod(), "BATCH_TABLE_CHECK")) {
                    isExist = PackingUtil.containIgnoreCase(tableNameSet, exportConfig.getTableName());
                } else {
                    isExist = judgeTableExist(exportConfig, packingContext);
                }
                if (!isExist) {
                    logger.info("initCache taskId:{} " + exportConfig.getEId() + "\u8868\u4e0d\u5b58\u5728\u8df3\u8fc7\u6267\u884c\u5bfc\u51fa\u4efb\u52a1", packingContext.getPackingTaskId());
                    continue;
                }
                String schema = exportConfig.getSchema();
                String tableName = exportConfig.getTableName();

                // Segment exports with a sub condition use it; otherwise the dedicated cache
                // condition, falling back to the normal one, which the replacement condition
                // overrides when the front packing switch is on.
                String whereCondition, subWhereCondition = exportConfig.getSubWhereCondition();
                if (StringUtils.equals("segment", packingContext.getExportType()) && StringUtils.isNotBlank(subWhereCondition)) {
                    whereCondition = subWhereCondition;
                } else {
                    whereCondition = StringUtils.isNotBlank(exportConfig.getCacheWhereCondition()) ?
                            exportConfig.getCacheWhereCondition() : exportConfig.getWhereCondition();
                    if (Objects.nonNull(exportConfig.getConfigDetailBean()) && StringUtils.isNotBlank(exportConfig.getConfigDetailBean().getReplaceWhereCondition())) {
                        if (MapUtils.isNotEmpty(packingContext.getIeFuncSwitchMap()) && packingContext.getIeFuncSwitchMap().getOrDefault(FunctionEnum.FRONT_PACKING_SWITCH.getName(), false)) {
                            whereCondition = exportConfig.getConfigDetailBean().getReplaceWhereCondition();
                        }
                    }
                }
                // Pre handlers may rewrite the condition; a blank rewrite keeps the current one.
                List<EbPackingHandleService> interceptChain = EbPackingUtils.getHandleService(packingContext);
                if (CollectionUtils.isNotEmpty(interceptChain)) {
                    EbPreTablePackingServiceContext preTablePackingServiceContext = new EbPreTablePackingServiceContext(packingContext, exportConfig, whereCondition);
                    for (EbPackingHandleService handleService : interceptChain) {
                        handleService.preTableHandle(preTablePackingServiceContext);
                    }
                    if (MapUtils.isNotEmpty(preTablePackingServiceContext.getTransferMap())) {
                        packingContext.setTransferMap(preTablePackingServiceContext.getTransferMap());
                    }
                    if (StringUtils.isNotBlank(preTablePackingServiceContext.getWhereCondition())) {
                        logger.info("QueryDatasService ==> initCache, {}.{} change whereCondition [{}] to [{}]", schema, tableName, whereCondition, preTablePackingServiceContext.getWhereCondition());
                        whereCondition = preTablePackingServiceContext.getWhereCondition();
                    }
                }
                logger.info("initCache taskId:{} " + tableName + "\u8868\u6784\u5efawhere\u6761\u4ef6buildMultiWhereList\u65b9\u6cd5\u5165\u53c2,whereCondition:{}", packingContext.getPackingTaskId(), whereCondition);
                // Expanded against the values cached so far; an empty list means the query below
                // runs no SQL and returns nothing.
                List<String> whereConditionList = buildMultiWhereList(whereCondition, cacheColumn);
                Long startTime = System.currentTimeMillis();
                logger.info("initCache taskId:{} Table:{}, query start...", packingContext.getPackingTaskId(), tableName);
                logger.info("initCache taskId:{} testLog Table:{} whereConditionList size:{}", packingContext.getPackingTaskId(), tableName, whereConditionList.size());
                // Cache query (isCache true) selects only the cache columns plus the primary key
                // and keeps every row without de-duplication.
                List<Map<String, Object>> caseIgnoreMaps = queryTableData(exportConfig, whereConditionList, true, packingContext.getTenantKey(), packingContext);
                logger.info("initCache taskId:{} Table:{}, query end... TotalCount:{},", packingContext.getPackingTaskId(), tableName, caseIgnoreMaps.size());
                Long endTime = System.currentTimeMillis();
                logger.info("initCache taskId:{} Table:{}, QueryExecuteTime:{}ms", packingContext.getPackingTaskId(), tableName, endTime - startTime);

                String[] colArray = exportConfig.getColumnCache().split(",");
                // Rows pass through PackingUtil.filterDeleteData before any value is cached.
                List<Map<String, Object>> filterData = PackingUtil.filterDeleteData(caseIgnoreMaps, exportConfig);
                // Each cache column gets an entry eId.column holding IN-list chunks, unless the
                // convert rule names it, in which case handleCacheColumnConvertRule builds the
                // entry instead.
                for (String column : colArray) {
                    String cacheColumnConvertRule = exportConfig.getCacheColumnConvertRule();
                    if (StringUtils.isNotBlank(cacheColumnConvertRule) &&
                            PackingUtil.isContainsColumnMulti(column, cacheColumnConvertRule)) {
                        handleCacheColumnConvertRule(column, exportConfig, filterData, cacheColumn);
                    } else {
                        List<String> cacheField = buildCacheField(filterData, column);
                        List<String> existCachedField = cacheColumn.get(exportConfig.geteId() + "." + column);
                        // ebdp_page keeps the values already cached for the same key
                        if (CollectionUtils.isNotEmpty(existCachedField) && StringUtils.equalsIgnoreCase(tableName, "ebdp_page")) {
                            cacheField.addAll(existCachedField);
                        }
                        // For other tables a second config with the same eId overwrites the
                        // earlier entry for the key.
                        cacheColumn.put(exportConfig.geteId() + "." + column, cacheField);
                    }
                }
                // Post-cache handlers see the raw rows and the cache map after this table's
                // columns are stored.
                if (CollectionUtils.isNotEmpty(interceptChain)) {
                    EbPostCacheTablePackingContext postCacheTablePackingContext = new EbPostCacheTablePackingContext(packingContext, exportConfig, caseIgnoreMaps, cacheColumn);
                    for (EbPackingHandleService handleService : interceptChain) {
                        handleService.postCacheTableHandle(postCacheTablePackingContext);
                    }
                    if (MapUtils.isNotEmpty(postCacheTablePackingContext.getTransferMap())) {
                        packingContext.setTransferMap(postCacheTablePackingContext.getTransferMap());
                    }
                    if (CollectionUtils.isNotEmpty(postCacheTablePackingContext.getDataMap())) {
                        logger.info("QueryDatasService ==> initCache, {}.{}", schema, tableName);
                        // When a handler returned data, its cacheColumn becomes the map used for
                        // the rest of this method.
                        cacheColumn = postCacheTablePackingContext.getCacheColumn();
                    }
                }
                logger.info("initCache taskId:{}, init end, cacheColumn:{},", packingContext.getPackingTaskId(), JSONObject.toJSONString(cacheColumn));
                // putAll after each table, so the snapshot accumulates every key present at that
                // point, seeded ones included.
                cacheColumnMap.putAll(cacheColumn);
            } catch (Exception e) {
                // A failing table is logged and skipped; its cache columns stay unset, so
                // placeholders naming them later expand to nothing.
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()), packingContext.getServiceName(), e, "try_catch");
                logger.error("initCache taskId:{}, run error, message:{}", packingContext.getPackingTaskId(), e.getMessage(), e);
            } finally {
                stopWatch.stop();
            }
        }
        logger.info("initCache taskId:{} \u9884\u67e5\u8be2\u8ba1\u65f6\u4efb\u52a1\u7ed3\u675f,StopWatch\u7ed3\u679c:{}", packingContext.getPackingTaskId(), stopWatch.prettyPrint());
        // Stored for the half-hour constant under service:exportId:taskId.
        cacheColumnData(packingContext.getServiceName(), packingContext.getPackingTaskId(), packingContext.getExportId(), cacheColumnMap);
    }

    @Deprecated
    private String filterPermissionCondition(String whereCondition, AuthExportRuleEnum authRule, String orgConfig) {
        return null;
    }

    private void cacheColumnData(String module, Long taskId, String exportId, Map<String, List<String>> cacheColumn) {
        logger.info("\u6dfb\u52a0\u670d\u52a1\u7f13\u5b58key\uff1a{}", module + ":" + exportId + ":" + taskId);
        // Key order here is service, export, task.
        baseCache.set("ebuilder-packing", module + ":" + exportId + ":" + taskId, cacheColumn, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

    @Deprecated
    private void getWaitServiceNameWhereConditionList(List<String> whereConditionList, ExportConfig exportConfig,
                                                      EbuilderPackingContext packingContext, Map<String, List<String>> cacheColumn) {
    }

    @Deprecated
    private Map<String, List<String>> handlerServicenameCacheColumn(String module, String waitservice,
                                                                    String exportId, Long taskId) {
        return null;
    }

    @Deprecated
    private void setSuspendTime(String servicename, String exportId, Long taskId) {
    }

    @Deprecated
    private Map<String, List<String>> pollwaitWhereList(String servicename, String exportId, Long taskId) {
        return null;
    }


    /**
     * Builds cache entries from values extracted out of a column by a "field~x:regex" convert rule.
     */
    private void handleCacheColumnConvertRule(String column, ExportConfig exportConfig,
                                              List<Map<String, Object>> caseIgnoreMaps, Map<String, List<String>> cacheColumn) {
        String cacheColumnConvertRule = exportConfig.getCacheColumnConvertRule();
        if (StringUtils.isBlank(cacheColumnConvertRule) || CollectionUtils.isEmpty(caseIgnoreMaps)) {
            return;
        }
        // Rules come from the ei Util parser; only those containing ':' and matched to this column
        // by PackingUtil.isContains are applied.
        com.zalmevel.common.ei.utils.Util.getCacheColumnConvertRuleList(cacheColumnConvertRule).stream()
                .filter(x -> StringUtils.isNotBlank(x) && x.contains(":") && PackingUtil.isContains(column, x))
                .forEach(x -> {
                    // split on the first ':' only, the rule itself may contain ':'
                    int i = x.indexOf(":");
                    String part1 = x.substring(0, i);
                    String part2 = x.substring(i + 1, x.length());
                    String[] split = {part1, part2};
                    String fieldStr = split[0];
                    // Only a left side containing '~' is handled; the text before '~' names the
                    // row field that is scanned.
                    if (fieldStr.contains("~")) {
                        String field = fieldStr.split("~")[0];
                        String rule = split[1];
                        Pattern pattern = Pattern.compile(rule);
                        Set<Object> set = new HashSet<>();
                        for (Map<String, Object> caseIgnoreMap : caseIgnoreMaps) {
                            String jsonStr = Util.null2String(caseIgnoreMap.get(field));
                            if (StringUtils.isBlank(jsonStr)) {
                                continue;
                            }
                            Matcher matcher = pattern.matcher(jsonStr);
                            while (matcher.find()) {
                                String target = matcher.group();
                                // Numeric matches are stored as Long so buildCacheField writes
                                // them unquoted; a match too long for a long only logs and is
                                // dropped.
                                if (StringUtils.isNumeric(target)) {
                                    try {
                                        set.add(Long.parseLong(target));
                                    } catch (Exception e) {
                                        logger.error("eid:{}, column:{}, target:{}, \u8f6c\u6362\u62a5\u9519", exportConfig.getEId(), column, target);
                                    }
                                } else {
                                    set.add(target);
                                }
                            }
                        }
                        if (CollectionUtils.isNotEmpty(set)) {
                            // Matches are wrapped as one-column rows so buildCacheField can chunk
                            // them like ordinary column values.
                            List<Map<String, Object>> mapList = set.stream().map(y -> {
                                Map<String, Object> map = new cn.hutool.core.map.CaseInsensitiveMap<>();
                                map.put(column, y);
                                return map;
                            }).collect(Collectors.toList());
                            List<String> cacheField = buildCacheField(mapList, column);
                            // Stored under eId plus the whole left side, '~' part included.
                            // Example: rule "cfg~ids:\d+" on eId page is stored under
                            // page.cfg~ids; when nothing matched no entry is written.
                            cacheColumn.put(exportConfig.geteId() + "." + fieldStr, cacheField);
                        }
                    }
                });
    }

    /**
     * Puts the app or export id and the tenant key into cacheColumn.
     */
    private void initExportIdCache(EbuilderPackingContext packingContext, Map<String, List<String>> cacheColumn) {
        // With an app id only appid is set; otherwise exportid, and for ebuilder exports appid
        // holds the same export id.
        if (Objects.nonNull(packingContext.getAppId())) {
            List<String> appIdCache = new ArrayList<>();
            appIdCache.add(packingContext.getAppId().toString());
            cacheColumn.put("appid", appIdCache);
        } else {
            List<String> exportIdCache = new ArrayList<>();
            exportIdCache.add(packingContext.getExportId());
            cacheColumn.put("exportid", exportIdCache);
            if ("ebuilder".equalsIgnoreCase(packingContext.getIetype())) {
                cacheColumn.put("appid", exportIdCache);
            }
        }

        List<String> tenantKeyCache = new ArrayList<>();
        // Stored pre-quoted so the value is a ready SQL literal. Example: tenant t1 gives 't1',
        // and "tenant_key in $tenant_key$" expands to "tenant_key in ('t1')".
        tenantKeyCache.add("'" + packingContext.getTenantKey() + "'");
        cacheColumn.put("tenant_key", tenantKeyCache);
    }

    /**
     * Puts the primary keys selected for a segment export into cacheColumn.
     */
    private void initSegmentIdCache(EbuilderPackingContext packingContext, List<ExportConfig> exportConfigList, Map<String, List<String>> cacheColumn) {
        // eId → primary key for configs whose sub condition is not null; a duplicate eId keeps the
        // first.
        Map<String, String> segmentInfoMap =
                exportConfigList.stream().filter(exportConfig -> Objects.nonNull(exportConfig.getSubWhereCondition()))
                        .collect(Collectors.toMap(ExportConfig::getEId, ExportConfig::getPrimaryKey, (v1, v2) -> v1));
        Map<String, Map<String, Map<String, List<Object>>>> ietypeModuleDetailMap =
                Optional.ofNullable(packingContext.getIetypeModuleDetailMap()).orElse(new HashMap<>());
        Map<String, Map<String, List<Object>>> exportModuleDetailMap =
                Optional.ofNullable(ietypeModuleDetailMap.get(packingContext.getIetype())).orElse(new HashMap<>());
        for (Map.Entry<String, Map<String, List<Object>>> moduleDetailMap : exportModuleDetailMap.entrySet()) {
            String serviceName = moduleDetailMap.getKey();
            Map<String, List<Object>> severSegmentIdMap =
                    Optional.ofNullable(moduleDetailMap.getValue()).orElse(new HashMap<>());
            for (Map.Entry<String, List<Object>> tableSegmentEntry : severSegmentIdMap.entrySet()) {
                String tableMark = tableSegmentEntry.getKey();
                // eb_app entries are skipped.
                if (StringUtils.equals("eb_app", tableMark)) {
                    continue;
                }
                // The segment mark is turned into a table name, which is looked up as an eId to
                // find the primary key for the cache key.
                String tableName = SegmentTypeEnum.getSegmentTableName(tableMark, serviceName);
                List<Object> pkList = tableSegmentEntry.getValue();
                buildSegmentCacheColumn(segmentInfoMap, tableName, pkList, cacheColumn);
            }
        }
    }

    /**
     * New chunks come first and chunks already cached for the key are appended, so several
     * services contributing to one table accumulate.
     */
    private void buildSegmentCacheColumn(Map<String, String> segmentInfo, String tableName, List<Object> pkList, Map<String, List<String>> cacheColumn) {
        String primaryKey = segmentInfo.get(tableName);
        List<String> segmentCacheColumn = buildSegmentCacheField(pkList);
        List<String> existSegmentCacheColumn = Optional.ofNullable(cacheColumn.get(tableName + "." + primaryKey)).orElse(new ArrayList<>());
        segmentCacheColumn.addAll(existSegmentCacheColumn);
        cacheColumn.put(tableName + "." + primaryKey, segmentCacheColumn);
    }

    /**
     * Returns true when the count query finds at least one match; more than one match is logged
     * but still counts as existing.
     */
    private boolean judgeTableExist(ExportConfig exportConfig, EbuilderPackingContext packingContext) {
        int count = 0;
        // The config's service name is resolved with the publish kit group key; when it equals
        // this application the local mapper is used.
        String groupServiceName = generalUtil.getRealServiceName(exportConfig.getServiceName(), packingContext.getPublishkitGroupKey());
        if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName)) {
            String schema;
            // With a SQL table prefix the configured schema is checked, otherwise the current
            // database's schema.
            if (StringUtils.isNotBlank(exportConfig.getSqlTablePrefix())) {
                schema = exportConfig.getSchema();
            } else {
                schema = queryDatasMapper.currentDatabase();
            }
            count = queryDatasMapper.checkTableExist(schema, exportConfig.getTableName());
        } else {
            // Remote case: the count SQL built by PackingUtil runs through the data set service
            // and the response's count value is read.
            String sql = PackingUtil.jointSql(exportConfig.getSchema(), exportConfig.getTableName());
            String encodeSql = Base64.encode(sql);
            ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(SourceType.LOGIC, exportConfig.getServiceName(), encodeSql, packingContext.getPublishkitGroupKey(), false);
            Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
            if (MapUtils.isNotEmpty(map)) {
                count = (int) map.get("count");
            }

        }
        if (count == 0) {
            logger.error("QueryDatasService ==> judgeTableExist, service:{}, {}.{} not exist", exportConfig.getServiceName(), exportConfig.getSchema(), exportConfig.getTableName());
        } else if (count > 1) {
            logger.error("QueryDatasService ==> judgeTableExist, service:{}, {}.{} exist multi [{}] records", exportConfig.getServiceName(), exportConfig.getSchema(), exportConfig.getTableName(), count);
        }
        return count > 0;
    }

    /**
     * Checks the existence of all configured tables per service, optionally backed by a cache.
     */
    private Set<String> judgeAllTableExist(List<ExportConfig> exportConfigs, EbuilderPackingContext packingContext) {
        Set<String> result = new HashSet<>();
        boolean beModified = false;
        // The cache maps each service to the table names already known to exist.
        Boolean cacheSwitch = tableCheckConfig.getCacheSwitch();
        // Key example: workflow:PACKING_ALL_TABLE_CHECK_CACHE_FLAG:myservice.
        String redisKey = new StringBuilder().append(packingContext.getIetype()).append(":").append("PACKING_ALL_TABLE_CHECK_CACHE_FLAG").append(":").append(packingContext.getServiceName()).toString();
        Map<String, Set<String>> tableMap = new HashMap<>();
        // Only names found to exist are ever cached, so a table missing earlier is checked again
        // on each run.
        if (cacheSwitch) {
            tableMap = Optional.ofNullable((Map<String, Set<String>>) baseCache.get("ebuilder-packing", redisKey)).orElse(new HashMap<>());
        }

        // Grouped by service; the first config's service name is used to resolve the real service
        // for the whole group.
        Map<String, List<ExportConfig>> serviceConfigMap = exportConfigs.stream().collect(Collectors.groupingBy(ExportConfig::getServiceName));
        for (Map.Entry<String, List<ExportConfig>> entry : serviceConfigMap.entrySet()) {
            String serviceName = entry.getKey();
            List<ExportConfig> configs = entry.getValue();
            ExportConfig firstConfig = configs.get(0);
            Set<String> tables = Optional.ofNullable(tableMap.get(serviceName)).orElse(new HashSet<>());
            List<ExportConfig> notExist = new ArrayList<>();
            if (cacheSwitch) {
                // Cached tables count as existing straight away; the rest still need a query.
                for (ExportConfig config : configs) {
                    String tableName = config.getTableName();
                    if (PackingUtil.containIgnoreCase(tables, tableName)) {
                        result.add(tableName);
                    } else {
                        notExist.add(config);
                    }
                }
            } else {
                // With the cache off every config of the service is queried.
                notExist = configs;
            }
            String realServiceName = generalUtil.getRealServiceName(firstConfig.getServiceName(), packingContext.getPublishkitGroupKey());
            if (CollectionUtils.isNotEmpty(notExist)) {
                List<String> list = new ArrayList<>();
                // Prefixed tables are checked through their own mapper query, whatever the
                // service.
                List<ExportConfig> sqlTablePrefixList = notExist.stream().filter(x -> StringUtils.isNotBlank(x.getSqlTablePrefix())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(sqlTablePrefixList)) {
                    list.addAll(Optional.ofNullable(queryDatasMapper.checkAllTableExistForSqlTablePrefix(sqlTablePrefixList)).orElse(new ArrayList<>()));
                }
                // Un-prefixed table names are lower-cased in place on the configs themselves,
                // which also changes the name later queries use.
                List<ExportConfig> norMal = notExist.stream().filter(x -> StringUtils.isBlank(x.getSqlTablePrefix())).peek(config -> config.setTableName(config.getTableName().toLowerCase())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(norMal)) {
                    // Local service: one mapper query over all un-prefixed configs.
                    if (StringUtils.equalsIgnoreCase(applicationModuleName, realServiceName)) {
                        list = Optional.ofNullable(queryDatasMapper.checkAllTableExist(norMal)).orElse(new ArrayList<>());
                    } else {
                        // Remote service: one SQL from PackingUtil over the unchecked configs, run
                        // through the data set service; a fail status throws EbPackingException,
                        // which ends queryAllDataPublic before any table is exported.
                        String sql = PackingUtil.jointAllSql(notExist);
                        String encodeSql = Base64.encode(sql);
                        ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(SourceType.LOGIC, serviceName, encodeSql, packingContext.getPublishkitGroupKey(), false);
                        Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
                        if (StringUtils.equalsIgnoreCase("fail", Util.null2String(map.get("status")))) {
                            throw new EbPackingException((String) map.get("message") + "serviceName:{" + serviceName + "} sql:{" + sql + "}");
                        }
                        if (MapUtils.isNotEmpty(map)) {
                            List<LinkedHashMap<String, String>> records = (List<LinkedHashMap<String, String>>) map.get("records");
                            if (CollectionUtils.isNotEmpty(records)) {
                                // Names are read from each record's table_name value.
                                list = records.stream().map(s -> s.get("table_name")).collect(Collectors.toList());
                            }
                        }
                    }
                }
                // Found names are added both to the result and to the cache map, marking the map
                // modified.
                if (CollectionUtils.isNotEmpty(list)) {
                    beModified = true;
                    tables.addAll(list);
                    result.addAll(list);
                }
            } else {
                logger.info("judgeAllTableExist execute cache logic!");
            }
            // Services with no known tables are not written into the cache map.
            if (CollectionUtils.isNotEmpty(tables)) {
                tableMap.put(serviceName, tables);
            }
        }
        // Written back only when the switch is on and a query added names, for the configured
        // cache time.
        if (cacheSwitch && beModified) {
            boolean cacheResult = baseCache.set("ebuilder-packing", redisKey, tableMap, tableCheckConfig.getCacheTime());
            logger.info("cache all table exist relation is :{}, tabMap is :{}", cacheResult, tableMap);
        }
        return result;
    }

    /**
     * Queries the table data for every where condition, locally or through the data source,
     * paging when the count exceeds the configured maximum.
     */
    private List<Map<String, Object>> queryTableData(ExportConfig exportConfig, List<String> whereList, boolean isCache, String tenantKey, EbuilderPackingContext packingContext) {
        List<Map<String, Object>> tableDataMap = new ArrayList<>();
        // Runtime publish-group or dynamic tables of a published app are read through the data set
        // service, even when the service is this application.
        boolean runtimeQuery = packingContext.isPublishApp() && checkPublishGroupData(exportConfig);
        String filedContent;
        // The cache query selects only the cache columns and appends the lower-cased primary key
        // when missing. Example: columnCache "app_id" with key id selects "app_id,id".
        if (isCache) {
            filedContent = exportConfig.getColumnCache();
            String pkField = Util.null2String(exportConfig.getPrimaryKey()).toLowerCase();
            if (StringUtils.isNotBlank(filedContent) && StringUtils.isNotBlank(pkField)) {
                List<String> cacheFields = Arrays.asList(filedContent.split(","));
                if (!PackingUtil.containIgnoreCase(cacheFields, pkField)) {
                    filedContent += "," + pkField;
                }
            }
        } else {
            filedContent = exportConfig.getSelectContent();
        }
        String fromContent = exportConfig.getFromContent();
        // The SQL table prefix from the ei Util is prepended to the from clause.
        fromContent = com.zalmevel.common.ei.utils.Util.getSqlTablePrefix(exportConfig.getSqlTablePrefix()) + fromContent;
        // Primary key values already added, shared across all where chunks so a row returned by
        // two chunks is kept once.
        Set<Object> set = new HashSet<>();
        String primaryKey = exportConfig.getPrimaryKey();
        String orderBy = StringUtils.isEmpty(exportConfig.getOrderBy()) ? null : exportConfig.getOrderBy().trim();
        // The table's configured maximum is both the single-query limit and the page size.
        Integer tableQueryMaxCount = ConfigParseUtil.getTbQueryMaxNum(exportConfig.convertEiExportConfig());
        String groupServiceName = generalUtil.getRealServiceName(exportConfig.getServiceName(), packingContext.getPublishkitGroupKey());
        logger.info("zjdtest-queryData-tableName:{},runtimeQuery:{}", exportConfig.getEId(), runtimeQuery);
        for (String whereContent : whereList) {
            // Tenant and delete_type filters are added to each chunk before the SQL is built.
            whereContent = addDefaultFilter(exportConfig, whereContent, tenantKey);
            String sql = "SELECT " + filedContent + " FROM " + fromContent + " WHERE " + whereContent;
            logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{}, ready to execute sql:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), sql);
            List<Map<String, Object>> records = new ArrayList<>();
            String totalCount = " count(1) as count";
            int start = 1;
            // Local branch: count through the mapper, then either one query or pages.
            if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName) && !runtimeQuery) {
                logger.info("zjdtest-01-eid:{},tableType:{}", exportConfig.getEId(), exportConfig.getTableType());
                Integer count = queryDatasMapper.dynamicQueryCount(totalCount, fromContent, whereContent, null);
                // With the controller enabled, exceeding its num throws and fails this table.
                if (tableControllerConfig.getEnable() && count > tableControllerConfig.getNum()) {
                    throw new RuntimeException(exportConfig.getTableName() + "\u8868\u5bfc\u51fa\u6570\u636e\u91cf\u8d85\u51fa\u6700\u5927\u9608\u503c" + tableControllerConfig.getNum() +
                            ",\u5f53\u524d\u8868\u603b\u91cf" + count + "\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458\u786e\u8ba4");
                }
                records = new ArrayList<>(count);
                logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name ready to execute sql after get Count:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), count);
                // Up to tableQueryMaxCount rows are read in one query with the configured order
                // by; a count of 0 falls to the paging branch, whose loop then does not run.
                if (count > 0 && count <= tableQueryMaxCount) {
                    logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name count<=1000 ready to execute sql, filedContent:{}, fromContent:{}, whereContent:{}, orderBy:{}", packingContext.getPackingTaskId(), fromContent, filedContent, fromContent, whereContent, orderBy);
                    List<Map<String, Object>> tmpRecords = queryDatasMapper.dynamicQuery(filedContent, fromContent, whereContent, orderBy);
                    if (CollectionUtils.isNotEmpty(tmpRecords)) {
                        tmpRecords = tmpRecords.stream().filter(Objects::nonNull).collect(Collectors.toList());
                    }
                    logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name count<=1000 execute sql end, size:{}", packingContext.getPackingTaskId(), fromContent, records.size());
                    // On Oracle the rows are passed through PackingUtil.delWithClob before
                    // conversion.
                    if (StringUtils.equalsIgnoreCase("oracle", DatabaseUtil.getDatabaseId())) {
                        tmpRecords = PackingUtil.delWithClob(tmpRecords);
                        logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name count<=1000 delWithClob end", packingContext.getPackingTaskId(), fromContent);
                    }
                    records.addAll(EiMapUtils.convertListEiMap(tmpRecords, exportConfig.convertEiExportConfig(), true));
                } else {
                    // Page numbers start at 1 and count drops by the page size per page. Example:
                    // count 2500 with a maximum of 1000 runs pages 1, 2 and 3, leaving 1500, 500
                    // and then -500.
                    while (count > 0) {
                        // Pages are ordered by the trimmed primary key, or id when it is empty.
                        String orderField = StringUtils.isNotEmpty(primaryKey) ? StringUtils.trim(primaryKey) : "id";
                        sql = PackingUtil.convertSql(filedContent, fromContent, whereContent, orderField, start, tableQueryMaxCount);
                        logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name count > 1000 ready to execute sql limit sql:{}", packingContext.getPackingTaskId(), exportConfig.geteId(), sql);
                        // Paged SQL goes through the SQL parser for every database except MySQL.
                        if (!StringUtils.equalsIgnoreCase(dataBaseId, "mysql")) {
                            sql = parserService.parse(sql);
                        }
                        logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},same name count > 1000 after parser sql:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), sql);
                        List<Map<String, Object>> query = queryDatasMapper.dynamicQueryBySql(sql);
                        if (CollectionUtils.isNotEmpty(query)) {
                            query = query.stream().filter(Objects::nonNull).collect(Collectors.toList());
                        }
                        if (StringUtils.equalsIgnoreCase("oracle", DatabaseUtil.getDatabaseId())) {
                            query = PackingUtil.delWithClob(query);
                        }
                        records.addAll(EiMapUtils.convertListEiMap(query, exportConfig.convertEiExportConfig(), true));
                        start++;
                        count = count - tableQueryMaxCount;
                    }
                }
            } else {
                // Remote branch: the count runs as Base64 SQL through the data set service, and a
                // code of 500 throws with the returned message.
                logger.info("zjdtest-02-eid:{},tableType:{}", exportConfig.getEId(), exportConfig.getTableType());
                String countSql = "SELECT " + totalCount + " FROM " + fromContent + " WHERE " + whereContent;
                String encodeCountSql = Base64.encode(countSql);
                Integer count = 0;
                // This overload carries the export id as app id on the request.
                ExecuteSqlEntity CountSqlEntity = buildExecuteSqlEntity(SourceType.LOGIC, exportConfig.getServiceName(), encodeCountSql, packingContext.getPublishkitGroupKey(), packingContext.getExportId());
                logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name ready to execute sql to get count sql:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), countSql);
                Map<String, Object> countMap = dataSetService.executeSql(CountSqlEntity);
                logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name ready to execute sql to get count result:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), countMap);
                if (MapUtils.isNotEmpty(countMap)) {
                    if (StringUtils.equalsIgnoreCase(Util.null2String(countMap.get("code")), "500")) {
                        throw new RuntimeException(Util.null2String(countMap.get("message")));
                    }
                    List<Map<String, Object>> resultMap = (List<Map<String, Object>>) countMap.get("records");
                    if (CollectionUtils.isNotEmpty(resultMap)) {
                        // Count comes from the count column of the first record; no records leave
                        // it at 0, so nothing is fetched.
                        count = Integer.valueOf(String.valueOf(resultMap.get(0).get("count")));
                    }
                }
                if (tableControllerConfig.getEnable() && count > tableControllerConfig.getNum()) {
                    throw new RuntimeException(exportConfig.getTableName() + "\u8868\u5bfc\u51fa\u6570\u636e\u91cf\u8d85\u51fa\u6700\u5927\u9608\u503c" + tableControllerConfig.getNum() +
                            ",\u5f53\u524d\u8868\u603b\u91cf" + count + "\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458\u786e\u8ba4");
                }
                records = new ArrayList<>(count);
                if (count > 0 && count <= tableQueryMaxCount) {
                    String encodeSql = Base64.encode(sql);
                    logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name count<=1000 ready to execute sql, filedContent:{}, fromContent:{}, whereContent:{}, orderBy:{}", packingContext.getPackingTaskId(), fromContent, filedContent, fromContent, whereContent, orderBy);
                    ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(SourceType.LOGIC, exportConfig.getServiceName(), encodeSql, packingContext.getPublishkitGroupKey(), packingContext.getExportId());
                    Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
                    if (MapUtils.isNotEmpty(map)) {
                        if (StringUtils.equalsIgnoreCase(Util.null2String(map.get("code")), "500")) {
                            throw new RuntimeException(Util.null2String(map.get("message")));
                        }
                        // Records are round-tripped through JSON into plain maps before
                        // conversion.
                        List<Map<String, Object>> tmpRecords = JSON.parseObject(PackingUtil.toBuilderJson(map.get("records")), new TypeReference<List<Map<String, Object>>>() {});
                        if (CollectionUtils.isNotEmpty(tmpRecords)) {
                            tmpRecords = tmpRecords.stream().filter(Objects::nonNull).collect(Collectors.toList());
                        }
                        records.addAll(EiMapUtils.convertListEiMap(tmpRecords, exportConfig.convertEiExportConfig(), true));
                    }
                    logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name count<=1000 execute sql end, size:{}", packingContext.getPackingTaskId(), fromContent, records.size());
                } else {
                    // Remote paging follows the local loop, each page being a separate Base64
                    // request.
                    while (count > 0) {
                        String orderField = StringUtils.isNotEmpty(primaryKey) ? StringUtils.trim(primaryKey) : "id";
                        sql = PackingUtil.convertSql(filedContent, fromContent, whereContent, orderField, start, tableQueryMaxCount);
                        logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name count > 1000 ready to execute sql limit sql:{}", packingContext.getPackingTaskId(), exportConfig.geteId(), sql);
                        if (!StringUtils.equalsIgnoreCase(dataBaseId, "mysql")) {
                            sql = parserService.parse(sql);
                        }
                        logger.info("QueryDatasService ==> queryTableData taskId:{} tableName:{},diff name count > 1000 after parser sql:{}", packingContext.getPackingTaskId(), exportConfig.getEId(), sql);
                        String encodeSql = Base64.encode(sql);
                        ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(SourceType.LOGIC, exportConfig.getServiceName(), encodeSql, packingContext.getPublishkitGroupKey(), packingContext.getExportId());
                        Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
                        if (MapUtils.isNotEmpty(map)) {
                            List<Map<String, Object>> query = JSON.parseObject(PackingUtil.toBuilderJson(map.get("records")), new TypeReference<List<Map<String, Object>>>() {});
                            if (CollectionUtils.isNotEmpty(query)) {
                                query = query.stream().filter(Objects::nonNull).collect(Collectors.toList());
                            }
                            records.addAll(EiMapUtils.convertListEiMap(query, exportConfig.convertEiExportConfig(), true));
                        }

                        start++;
                        count = count - tableQueryMaxCount;
                    }
                }
            }

            // Cache queries keep every row; export queries drop rows whose primary key value was
            // already seen.
            if (isCache) {
                tableDataMap.addAll(records);
            } else {
                if (CollectionUtils.isNotEmpty(records)) {
                    for (Map<String, Object> record : records) {
                        Object priValue;
                        // Composite keys: names split on commas, any =suffix cut off, values
                        // joined with commas. Example: key "a,b=1" on a row with a=5 and b=7 gives
                        // "5,7".
                        if (primaryKey.contains(",")) {
                            priValue = Arrays.stream(primaryKey.split(","))
                                    .filter(StringUtils::isNotBlank)
                                    .map(x -> {
                                        if (x.contains("=")) {
                                            return x.substring(0, x.indexOf("="));
                                        }
                                        return x;
                                    })
                                    .map(x -> Util.null2String(record.get(x)))
                                    .collect(Collectors.joining(","));
                        } else {
                            priValue = record.get(primaryKey);
                        }
                        // With a single key, rows lacking it share the value null, so only the
                        // first such row is kept.
                        if (set.contains(priValue)) {
                            continue;
                        }
                        tableDataMap.add(record);
                        set.add(priValue);
                    }
                }
            }
        }
        // With several chunks rows arrive in chunk order, so a set order by re-sorts them by the
        // string form of that column; for example 10 sorts before 9.
        if (StringUtils.isNotBlank(orderBy) && whereList.size() > 1) {
            return tableDataMap.stream().sorted(Comparator.comparing(x -> Util.null2String(x.get(orderBy)))).collect(Collectors.toList());
        }
        return tableDataMap;
    }

    /**
     * Whether the table has to be read at runtime (runtime publish group or dynamic table).
     */
    private static boolean checkPublishGroupData(ExportConfig exportConfig) {
        // Without a configDetailBean only the table type decides.
        String publishGroupType = exportConfig.getConfigDetailBean() == null ? null : exportConfig.getConfigDetailBean().getPublishGroupType();
        return StringUtils.equals(publishGroupType, "runtime") || StringUtils.equals(exportConfig.getTableType(), "dynamic");
    }

    /**
     * Appends the tenant and delete_type filters unless disabled with "NO" or already present.
     */
    private String addDefaultFilter(ExportConfig exportConfig, String whereContent, String tenantKey) {
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        String databaseId = DatabaseUtil.getDatabaseId();
        if (StringUtils.isBlank(tenantKeyColumn)) {
            tenantKeyColumn = "tenant_key";
        } else if ("NO".equalsIgnoreCase(tenantKeyColumn)) {
            tenantKeyColumn = null;
        }
        // A condition containing " or " is wrapped so the appended filters apply to all of it.
        // Example: "a=1 or b=2" becomes "(a=1 or b=2) and ...".
        if (whereContent.contains(" or ")) {
            whereContent = "(" + whereContent + ")";
        }
        // Skipped when the column name already appears anywhere in the condition text, even as
        // part of another name.
        if (StringUtils.isNotBlank(tenantKeyColumn) && !whereContent.contains(tenantKeyColumn)) {
            whereContent += " and ";
            switch (databaseId) {
                case "oracle":
                case "postgresql":
                    // Oracle and PostgreSQL compare UPPER(column) with the upper-cased key; other
                    // databases list the key as given and upper-cased.
                    whereContent += "UPPER(" + tenantKeyColumn + ") ='" + tenantKey.toUpperCase() + "'";
                    break;
                default:
                    whereContent += tenantKeyColumn + " in ('" + tenantKey + "', '" + tenantKey.toUpperCase() + "')";
                    break;
            }
        }
        String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn = "delete_type";
        } else if ("NO".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        if (StringUtils.isNotBlank(deleteTypeColumn) && !whereContent.contains(deleteTypeColumn)) {
            // Example: with defaults on MySQL, "id in (1,2)" for tenant t1 becomes "id in (1,2)
            // and tenant_key in ('t1', 'T1') and delete_type ='0'".
            whereContent += (" and " + deleteTypeColumn + " ='0'");
        }
        return whereContent;
    }


    @Deprecated
    private List<String> buildObjWhere(List<String> objIds) {
        return null;
    }

    /**
     * Groups the distinct values of a column into "(v1,v2,...)" chunks of about 30 values for IN clauses.
     */
    private <K, V> List<String> buildCacheField(List<Map<K, V>> records, String column) {
        List<String> cacheStringList = new ArrayList<>();
        if (records.size() == 0) {
            return cacheStringList;
        }
        // Values already written are skipped by their string form, so the number 1 and the text
        // "1" count once.
        Set<String> handledIds = new HashSet<>();
        StringBuilder cacheField = new StringBuilder();
        int rank = 0;
        for (int i = 0; i < records.size(); i++) {
            Map<K, V> map = records.get(i);

            // rank counts values written; at each multiple of 30 the builder restarts with "(" for
            // a new chunk.
            if (rank % 30 == 0) {
                cacheField.replace(0, cacheField.length(), "(");
            }

            if (map != null && map.get(column) != null) {
                Object value = map.get(column);
                if (Objects.isNull(value)) {
                    if (i == records.size() - 1 && cacheField.indexOf(",") != -1) {
                        cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                        cacheStringList.add(cacheField.toString());
                    }
                    continue;
                } else {
                    String valueStr = PackingUtil.getStringValue(value);
                    if (StringUtils.isBlank(valueStr)) {
                        if (i == records.size() - 1 && cacheField.indexOf(",") != -1) {
                            cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                            cacheStringList.add(cacheField.toString());
                        }
                        continue;
                    }
                    if (!handledIds.contains(valueStr)) {
                        // Numbers are written bare; plain text is quoted with inner single quotes
                        // doubled.
                        if (value instanceof Number) {
                            cacheField.append(value).append(",");
                        } else {
                            String[] split = valueStr.split(",");
                            // a comma separated list of numbers is added unquoted and counts as several values
                            if (split.length > 1 && Arrays.stream(split).allMatch(StringUtils::isNumeric)) {
                                cacheField.append(value).append(",");
                                // A comma list adds its count of values to rank, e.g. "5,6,7"
                                // raises rank by 3 together with the increment below.
                                rank += (split.length - 1);
                            } else {
                                cacheField.append("'").append(StringUtils.replace(valueStr, "'", "''")).append("'").append(",");
                            }
                        }
                        handledIds.add(valueStr);
                        rank++;
                    }

                }
            }

            // A chunk closes when rank hits a multiple of 30 with content, or at the last record:
            // the trailing comma becomes ')' and the chunk is added, while a chunk with no values
            // is not added. Example: values 1 to 65 give chunks of 30, 30 and 5.
            if (rank % 30 == 0 && cacheField.toString().length() > 1 || i == records.size() - 1) {
                if (cacheField.indexOf(",") == -1) {
                    cacheField.append(")");
                } else {
                    cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                    cacheStringList.add(cacheField.toString());
                }
            }
        }
        return cacheStringList;
    }

    /**
     * Groups the distinct segment keys into "(v1,v2,...)" chunks of 30 values for IN clauses.
     */
    private List<String> buildSegmentCacheField(List<Object> records) {
        List<String> cacheStringList = new ArrayList<>();
        if (records.size() == 0) {
            return cacheStringList;
        }
        Set<String> handledIds = new HashSet<>();
        StringBuilder cacheField = new StringBuilder();
        int rank = 0;
        for (int i = 0; i < records.size(); i++) {
            Object value = records.get(i);

            if (rank % 30 == 0) {
                cacheField.replace(0, cacheField.length(), "(");
            }

            if (Objects.nonNull(value)) {
                String valueStr = PackingUtil.getStringValue(value);
                if (StringUtils.isBlank(valueStr)) {
                    if (i == records.size() - 1 && cacheField.indexOf(",") != -1) {
                        cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                        cacheStringList.add(cacheField.toString());
                    }
                    continue;
                }
                if (!handledIds.contains(valueStr)) {
                    // Numbers are written bare and other values quoted; each value counts as one.
                    // Example: keys [5, 5, "a'b"] give the single chunk "(5,'a''b')".
                    if (value instanceof Number) {
                        cacheField.append(value).append(",");
                    } else {
                        cacheField.append("'").append(StringUtils.replace(valueStr, "'", "''")).append("'").append(",");
                    }
                    handledIds.add(valueStr);
                    rank++;
                }
            }

            if (rank % 30 == 0 && cacheField.toString().length() > 1 || i == records.size() - 1) {
                if (cacheField.indexOf(",") == -1) {
                    cacheField.append(")");
                } else {
                    cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                    cacheStringList.add(cacheField.toString());
                }
            }

        }
        return cacheStringList;
    }

    /**
     * Replaces $key$ placeholders with the cached IN lists, producing one where clause per chunk.
     */
    public List<String> convertCacheToValue(String param, Map<String, List<String>> cacheColumn) {
        logger.info("PackingLog => initCache => param:{},", param);
        List<String> whereList = new ArrayList<>();
        // Only the first pair of '$' is handled per call; any later placeholder is handled by
        // recursion.
        int idx1 = param.indexOf("$");
        int idx2 = param.indexOf("$", idx1 + 1);
        if (idx1 >= 0 && idx2 >= 0) {
            // $xxx$  key:xxx
            String key = param.substring(idx1 + 1, idx2);
            List<String> cacheList = new ArrayList<>();
            String actualKey = key;
            boolean isNumber = false;
            boolean isString = false;
            // ~NUMBER~ keeps only numeric values with quotes removed and ~STRING~ quotes every
            // value; the marker is dropped from the lookup key but stays in the placeholder text
            // being replaced.
            if (key.contains("~NUMBER~")) {
                actualKey = key.replaceAll("~NUMBER~", "");
                isNumber = true;
            } else if (key.contains("~STRING~")) {
                actualKey = key.replaceAll("~STRING~", "");
                isString = true;
            }
            // several keys joined with '#' are merged into one list
            if (actualKey.contains("#")) {
                String[] split = actualKey.split("#");
                for (String split1 : split) {
                    if (CollectionUtils.isNotEmpty(cacheColumn.get(split1))) {
                        cacheList.addAll(cacheColumn.get(split1));
                    }
                }
                cacheList = handleRepeatForIn(cacheList, true, isNumber, isString);
            } else {
                // A key with no cached values gives no clauses, dropping this part of the where
                // condition.
                cacheList = handleRepeatForIn(cacheColumn.get(actualKey), false, isNumber, isString);
            }
            if (CollectionUtils.isNotEmpty(cacheList)) {
                for (String cacheValue : cacheList) {
                    // Each chunk gives one clause: "id in $app.id$" with chunks "(1,2)" and "(3)"
                    // gives "id in (1,2)" and "id in (3)". With two placeholders the recursion
                    // yields the product, e.g. 2 chunks times 3 chunks give 6 clauses.
                    String whereCondition = param.replaceAll("\\$" + key + "\\$", cacheValue);
                    // further placeholders are resolved recursively
                    if (whereCondition.contains("$")) {
                        List<String> subCache = convertCacheToValue(whereCondition, cacheColumn);
                        whereList.addAll(subCache);
                    } else {
                        whereList.add(whereCondition);
                    }
                }
            }
        } else {
            whereList.add(param);
        }

        return whereList;
    }

    /**
     * Flattens chunk strings back into single values, removes duplicates, applies the NUMBER or
     * STRING conversion and re-chunks into groups of 30 written as "(a,b,...)"; the order of
     * values is not kept.
     */
    private List<String> handleRepeatForIn(List<String> cacheList, boolean isMulti, boolean isNumber, boolean isString) {
        if (CollectionUtils.isEmpty(cacheList)) {
            return cacheList;
        }
        Set<String> set = new HashSet<>();
        for (String cache : cacheList) {
            set.addAll(splitInValues(cache));
        }
        if (isNumber) {
            // Quotes are removed before the numeric check, so '12' passes as 12 while 'ab' is
            // dropped.
            set = set.stream().map(x -> x.replaceAll("'", "")).filter(NumberUtil::isNumber).collect(Collectors.toSet());
        } else if (isString) {
            set = set.stream()
                    .map(x -> {
                        String str = String.valueOf(x);
                        // Values already starting with a quote stay; others are quoted with inner
                        // quotes doubled, e.g. ab becomes 'ab'.
                        if (str.startsWith("'")) {
                            return str;
                        } else {
                            return "'" + StringUtils.replace(str, "'", "''") + "'";
                        }
                    })
                    .collect(Collectors.toSet());
        }
        // Example: 65 distinct values give chunks of 30, 30 and 5.
        return Lists.partition(new ArrayList<>(set), 30)
                .stream()
                .map(list -> "(" + String.join(",", list) + ")")
                .collect(Collectors.toList());
    }

    /**
     * Splits one chunk into its values: commas inside single quotes don't split, and parentheses
     * outside quotes are removed when the text has both. Example: "(1,'x,y',3)" gives 1, 'x,y' and
     * 3.
     */
    private static List<String> splitInValues(String cache) {
        List<String> values = new ArrayList<>();
        boolean stripParentheses = cache.contains("(") && cache.contains(")");
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : cache.toCharArray()) {
            if (c == '\'') {
                // A doubled quote toggles twice, so 'a''b' stays one value.
                quoted = !quoted;
            }
            if (!quoted && c == ',') {
                values.add(current.toString());
                current.setLength(0);
            } else if (!quoted && stripParentheses && (c == '(' || c == ')')) {
                continue;
            } else {
                current.append(c);
            }
        }
        values.add(current.toString());
        // Trailing empty values are dropped but one entry always remains, so an empty chunk yields
        // a single empty string.
        while (values.size() > 1 && values.get(values.size() - 1).isEmpty()) {
            values.remove(values.size() - 1);
        }
        return values;
    }



    @Override
    public Map<String, List<Map>> queryExternalDatas() {

        return null;
    }

    /**
     * Request for the given source type with SQL the caller has already Base64-encoded, sent
     * without an app id.
     */
    private ExecuteSqlEntity buildExecuteSqlEntity(SourceType sourceType, String serviceName, String sql, String groupKey, Boolean format) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSourceType(sourceType);
        executeSqlEntity.setGroupKey(groupKey);
        executeSqlEntity.setSql(sql);
        executeSqlEntity.setGroupId(serviceName);
        return executeSqlEntity;
    }

    /**
     * Same request, but carrying the given id as app id; queryTableData passes the export id here.
     */
    private ExecuteSqlEntity buildExecuteSqlEntity(SourceType sourceType, String serviceName, String sql, String groupKey, String groupAppId) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSourceType(sourceType);
        executeSqlEntity.setGroupKey(groupKey);
        executeSqlEntity.setSql(sql);
        executeSqlEntity.setGroupId(serviceName);
        executeSqlEntity.setAppId(groupAppId);
        return executeSqlEntity;
    }

    private boolean checkOrgFlag() {
        String orgFlag = Util.null2String(baseCache.get("ebuilder", "ie_org_flag"));
        return StringUtils.isNotEmpty(orgFlag);
    }
}
