/*
 * Records, for each install step, SQL that would undo it, and later runs those statements to
 * reverse the install. Insert, update, delete, DDL and custom DML steps each build reverse
 * statements from records or table contexts. Depending on store mode, these go into per-table
 * cache lists, into detail rows sent through one of several RPC/MQ transfer strategies, or both. A
 * base rollback context keyed by newExportId, serviceName and taskId is set up first by
 * initRollBackBaseInfo or initCustomDmlRollBackInfo, because every stored detail takes its
 * rollbackInfoId from it. doRollBack wraps doRollBackCountSuccess in handler hooks; it fetches
 * stored details, runs DML reversals table by table and then DDL reversals, newest first, and
 * reports per-detail status in batches. Shared state lives in the distributed cache under module
 * "ebuilder-installer" and is guarded by per-table try-locks.
 */
package com.zalmevel.ebuilder.common.installer.common.rollback;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.config.RollbackConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiPrimaryKeyUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfo;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfoDetail;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerRollBackConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.ExecuteSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackDataStoreMethodEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackStatusEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackStoreDbTransferEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackStoreModeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.SqlLanguageEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.sql.SqlMapperWrapper;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.CustomDdlSqlContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.common.sql.dml.CustomDmlSqlContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerRollBackHandleService;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.utils.WeaverDubboSentinelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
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
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class InstallerRollBackHandler {

    private static final Logger logger = LoggerFactory.getLogger(InstallerRollBackHandler.class);

    /**
     * Supplies the enable flag, store mode, cache-persistence flag, transfer strategy, the
     * sqlLength threshold above which spliced SQL is gzipped, the status-flush batch size and the
     * cache TTL used for every cache write here.
     */
    @Resource
    private InstallerRollBackConfig rollBackConfig;
    /**
     * Distributed cache holding the per-table reverse SQL lists, the referEids and DDL-table sets,
     * base rollback contexts, the task marker key and the fallback payloads of RPC_CACHE_MQ_CACHE.
     */
    @Resource
    private BaseCache baseCache;
    /**
     * Provides named try-locks. Callers keep the boolean result and unlock only when the lock was
     * acquired; if acquisition fails the work still runs unlocked.
     */
    @Resource
    private LockUtil lockUtil;
    /**
     * getPrepared chooses between storing reverse statements as ExecuteSqlEntity objects
     * (prepared) and as spliced SQL strings.
     */
    @Resource
    private InstallerBatchSqlConfig batchSqlConfig;
    /**
     * Looks up column metadata when callers pass no fields, and runs the reverse SQL during
     * rollback, both spliced strings and prepared entities.
     */
    @Resource
    private InstallerExecuteSqlService executeSqlService;
    /**
     * Remote service behind all persistent reads and writes of rollback info and details, with a
     * 60000 ms call timeout; rollback replay depends on it to fetch stored details.
     */
    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;
    /**
     * MQ path used by the MQ, RPC_MQ and RPC_CACHE_MQ_CACHE transfer strategies.
     */
    @Resource
    private InstallerDynamicQueueService dynamicQueueService;
    @Resource
    private InstallerCommonService installerCommonService;
    @Resource
    private GeneralUtil generalUtil;
    /**
     * Records each failed rollback statement or hook with the task id, service and source label,
     * in addition to the log line.
     */
    @Resource
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    /**
     * Prefixed to the source labels in exception records, so failures can be traced to the module
     * that ran the rollback.
     */
    @Value("${spring.application.name}")
    protected String applicationModuleName;

    /**
     * 记录插入回滚信息，使用线程池异步执行
     * @param installerContext
     * @param exportConfig
     * @param fields
     * @param recordList
     * @param batchNum
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void storeInsertRollBackInfo(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList, Long batchNum) {

        // When rollback is disabled every store entry point returns immediately, so no cache or DB
        // rollback data exists and a later doRollBack finds nothing to run.
        if (!rollBackConfig.getEnable()) {
            return;
        }
        logger.info("storeInsertRollBackInfo====>taskId:{},exportConfig:{},deleteTypeColumn:{}", installerContext.getTaskId(), exportConfig.getTableName(), exportConfig.getDeleteTypeColumn());

        // Reverse statements for inserted rows are built with the rollback config's delete-type
        // value, so a table that declares "NO" (any case) for its delete-type column is skipped
        // entirely.
        if ("NO".equalsIgnoreCase(exportConfig.getDeleteTypeColumn())) {
            return;
        }
        // The SQL builders need column names and types; when the caller passes none they are
        // queried here, which costs a database round trip per batch.
        if (CollectionUtils.isEmpty(fields)) {
            fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        }
        // The lock key is per newExportId, service, task and table, so async batches for the same
        // table do not interleave their read-append-write of the cached SQL list.
        String lockKey = rollBackLockKey(installerContext, exportConfig);
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(installerContext.getTenantKey(), String.valueOf(installerContext.getEmployeeId()));

            // CACHE mode always appends to the cache and also persists a DB detail when
            // cachePersistence is true; DB mode only persists; any other mode is logged and
            // ignored.
            if (RollBackStoreModeEnum.CACHE.equals(rollBackConfig.getStoreMode())) {
                storeInsertByCache(installerContext, exportConfig, fields, recordList);
                if (rollBackConfig.getCachePersistence()) {
                    storeInsertByDb(installerContext, exportConfig, fields, recordList, batchNum);
                }
            } else if (RollBackStoreModeEnum.DB.equals(rollBackConfig.getStoreMode())) {
                storeInsertByDb(installerContext, exportConfig, fields, recordList, batchNum);
            } else {
                logger.info("unknown rollback store mode");
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed, so the async caller never learns that the
            // rollback data for this batch was not stored.
            logger.error("taskId:{},storeInsertRollBackInfo====fail:{}", installerContext.getTaskId(), e.getMessage(), e);
        } finally {
            // The finally block releases the lock only if it was acquired, and always clears the
            // tenant context so the pooled thread does not carry this tenant into its next task.
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }

    }

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public void storeInsertRollBackInfo(EbuilderInstallerContext installerContext, com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig,
                                        List<Map<String, String>> fields, List<Map<String, Object>> recordList, Long batchNum) {

    }

    /**
     * Appends one reverse statement per inserted record to the table's cached list, in prepared or
     * spliced form, after recording the table in the referEids set.
     */
    private void storeInsertByCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList) {
        // Adds this table's eid to the task's referEids set, which doRollBack reads to also visit
        // tables absent from the export config list.
        refreshReferEids(installerContext, exportConfig);
        // A null config detail or rollback config falls back to a default-constructed object, so
        // the later calls to insertRollFieldValue and getDeleteTypeValue still have a receiver.
        ExportConfigDetail exportConfigDetail = Optional.ofNullable(exportConfig.getConfigDetailBean()).orElse(new ExportConfigDetail());
        RollbackConfig rollbackConfig = Optional.ofNullable(exportConfigDetail.getRollbackConfig()).orElse(new RollbackConfig());
        // Only the keys of this map are used: each key is a primary key field whose value is
        // copied from the record into the statement's match values.
        Map<String, String> pkMap = EiPrimaryKeyUtils.getPkMap(exportConfig.getPrimaryKey());
        String rule = exportConfig.getPrimaryKeyRule();
        // The prepared and spliced branches mirror each other and differ only in the element type
        // of the cached list and the cache key it lives under.
        if (batchSqlConfig.getPrepared()) {
            // A partition size of 1 gives each record its own reverse statement, so each statement
            // can carry that record's own primary key values. A null recordList becomes an empty
            // list, so nothing is appended but the cached list is still rewritten.
            List<List<Map<String, Object>>> singleRecordPartition = Lists.partition(Optional.ofNullable(recordList).orElse(new ArrayList<>()), 1);
            // Returns the cached list for this table, or a new empty list on a miss. New entries
            // are appended and the whole list is written back under the caller's table lock.
            List<ExecuteSqlEntity> rollBackSqlPreparedList = getRollBackSqlPreparedCache(installerContext, exportConfig);
            singleRecordPartition.forEach(singleRecord -> {
                // Extra field values from the table's rollback config. Primary key fields are
                // added only when the config has not already set them, so a configured value takes
                // precedence over the record's own key.
                Map<String, Object> otherFieldValue = rollbackConfig.insertRollFieldValue();
                pkMap.forEach((pkField, v) -> {
                    if (!otherFieldValue.containsKey(pkField)) {
                        // Each record's key value passes through ImportUtils.generateIdByRule with
                        // the table's primaryKeyRule before it becomes a match value. For example,
                        // a composite key of id and code adds two entries.
                        otherFieldValue.put(pkField, ImportUtils.generateIdByRule(rule, singleRecord.get(0).get(pkField)));
                    }
                });
                // The whole single-record partition is passed as the record list, so the builder
                // sees exactly one row together with the delete-type value and key values
                // collected above.
                ExecuteSqlEntity batchDeleteSqlPrepared = SqlMapperWrapper.get().getBatchDeleteSqlPrepared(installerContext, exportConfig, fields, singleRecord, rollbackConfig.getDeleteTypeValue(), otherFieldValue);
                rollBackSqlPreparedList.add(batchDeleteSqlPrepared);
            });
            // Writing the list back also resets its TTL to the configured cache time, so an active
            // install keeps extending the lifetime of earlier entries.
            setRollBackSqlPreparedCache(installerContext, exportConfig, rollBackSqlPreparedList);
        } else {
            // Same per-record construction as the prepared branch, but the statement is a spliced
            // SQL string stored under the "RollBack:sql:" key family.
            List<List<Map<String, Object>>> singleRecordPartition = Lists.partition(Optional.ofNullable(recordList).orElse(new ArrayList<>()), 1);
            List<String> rollBackSqlList = getRollBackSqlCache(installerContext, exportConfig);
            singleRecordPartition.forEach(singleRecord -> {
                Map<String, Object> otherFieldValue = rollbackConfig.insertRollFieldValue();
                pkMap.forEach((pkField, v) -> {
                    if (!otherFieldValue.containsKey(pkField)) {
                        otherFieldValue.put(pkField, ImportUtils.generateIdByRule(rule, singleRecord.get(0).get(pkField)));
                    }
                });
                String singleDeleteSql = SqlMapperWrapper.get().getBatchDeleteSql(installerContext, exportConfig, fields, singleRecord, rollbackConfig.getDeleteTypeValue(), otherFieldValue);
                rollBackSqlList.add(singleDeleteSql);
            });
            // Overwrites the table's cached string list with the extended copy; a concurrent
            // writer without the lock could lose entries here.
            setRollBackSqlCache(installerContext, exportConfig, rollBackSqlList);
        }
    }

    /**
     * Persists one detail row for a whole insert batch. The row has category INSERT and holds the
     * per-record reverse statements either as a JSON list of prepared entities or as a possibly
     * gzipped JSON list of strings.
     */
    private void storeInsertByDb(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList, Long batchNum) {
        InstallerRollbackInfoDetail rollbackInfoDetail = new InstallerRollbackInfoDetail();
        // The detail id and batchNum are both batchNum, so one batch maps to one detail row; the
        // DDL replay later sorts details by this batchNum.
        rollbackInfoDetail.setId(batchNum);
        rollbackInfoDetail.setSqlLanguage(SqlLanguageEnum.DML.name());
        rollbackInfoDetail.setCategory(CustomSqlTypeEnum.INSERT.name());
        rollbackInfoDetail.setBatchNum(batchNum);
        rollbackInfoDetail.setEid(exportConfig.getEId());
        rollbackInfoDetail.setCreator(installerContext.getEmployeeId());
        rollbackInfoDetail.setTenantKey(installerContext.getTenantKey());
        // Reads the base rollback context from cache, falling back to RPC. If no base info was
        // initialised, the detail is stored with a null rollbackInfoId and cannot be found by
        // doRollBack.
        rollbackInfoDetail.setRollbackInfoId(getRollBackBaseInfoId(installerContext));
        // Adds the task id, the export id (newAppId, or newExportId parsed to a long), the service
        // name and the primary key definition.
        saveRollbackCacheSqlInfo(installerContext, exportConfig, rollbackInfoDetail);

        // The rollback config and primary key map are read the same way as in the cache path, so
        // cache and DB entries for a batch describe the same statements.
        ExportConfigDetail exportConfigDetail = Optional.ofNullable(exportConfig.getConfigDetailBean()).orElse(new ExportConfigDetail());
        RollbackConfig rollbackConfig = Optional.ofNullable(exportConfigDetail.getRollbackConfig()).orElse(new RollbackConfig());
        Map<String, String> pkMap = EiPrimaryKeyUtils.getPkMap(exportConfig.getPrimaryKey());
        String rule = exportConfig.getPrimaryKeyRule();
        // Prepared entities are stored as plain JSON under PREPARED_LIST and are never compressed,
        // whatever their length.
        if (batchSqlConfig.getPrepared()) {
            List<List<Map<String, Object>>> singleRecordPartition = Lists.partition(Optional.ofNullable(recordList).orElse(new ArrayList<>()), 1);
            List<ExecuteSqlEntity> entityList = new ArrayList<>();
            singleRecordPartition.forEach(singleRecord -> {
                Map<String, Object> otherFieldValue = rollbackConfig.insertRollFieldValue();
                pkMap.forEach((pkField, v) -> {
                    if (!otherFieldValue.containsKey(pkField)) {
                        otherFieldValue.put(pkField, ImportUtils.generateIdByRule(rule, singleRecord.get(0).get(pkField)));
                    }
                });
                ExecuteSqlEntity singleSqlPrepared = SqlMapperWrapper.get().getBatchDeleteSqlPrepared(installerContext, exportConfig, fields, singleRecord, rollbackConfig.getDeleteTypeValue(), otherFieldValue);
                entityList.add(singleSqlPrepared);
            });
            // PREPARED_LIST tells doRollBackCountSuccess to parse a JSON array of entities and run
            // them one at a time in reverse order.
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.PREPARED_LIST.name());
            rollbackInfoDetail.setSqlInfo(JSON.toJSONString(entityList));
        } else {
            // Spliced form: one SQL string per record, gathered into a list and stored as a single
            // JSON array.
            List<List<Map<String, Object>>> singleRecordPartition = Lists.partition(Optional.ofNullable(recordList).orElse(new ArrayList<>()), 1);
            List<String> batchDeleteSqlList = new ArrayList<>();
            singleRecordPartition.forEach(singleRecord -> {
                Map<String, Object> otherFieldValue = rollbackConfig.insertRollFieldValue();
                pkMap.forEach((pkField, v) -> {
                    if (!otherFieldValue.containsKey(pkField)) {
                        otherFieldValue.put(pkField, ImportUtils.generateIdByRule(rule, singleRecord.get(0).get(pkField)));
                    }
                });
                String batchDeleteSql = SqlMapperWrapper.get().getBatchDeleteSql(installerContext, exportConfig, fields, singleRecord, rollbackConfig.getDeleteTypeValue(), otherFieldValue);
                batchDeleteSqlList.add(batchDeleteSql);
            });
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name());
            // If the serialized list is longer than sqlLength it is gzipped and prefixed with
            // "ZIP_"; replay checks that prefix and drops its 4 characters before gunzipping. For
            // example, with sqlLength 4000 a 6000-character JSON array is stored compressed, while
            // a 3000-character one is stored as is.
            String sqlStr = JSON.toJSONString(batchDeleteSqlList);
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        }

        // The detail travels as a JSON string inside a SAVE_DETAIL context, so each transfer
        // strategy (RPC, MQ or cache reference) carries the same payload.
        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_DETAIL);
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfoDetail));

        logger.info("存储插入回滚数据至数据库, eid:{}, taskId:{}", exportConfig.getEId(), installerContext.getTaskId());
        // Hands the payload to the configured transfer strategy; any transfer failure is only
        // logged.
        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * 按照需求存储回滚数据至数据库
     * @param rollBackDataStoreContext
     */
    private void rollbackDataStore(RollBackDataStoreContext rollBackDataStoreContext) {
        // Sends a rollback payload with the configured strategy. Errors under every known strategy
        // are caught and logged, never rethrown; only an unknown strategy throws.
        RollBackStoreDbTransferEnum storeDbTransferEnum = rollBackConfig.getStoreDbTransfer();
        RollBackDataStoreMethodEnum methodEnum = rollBackDataStoreContext.getMethodEnum();

        // A null strategy would throw NullPointerException when the switch unboxes it, before any
        // case runs.
        switch (storeDbTransferEnum) {
            // Single RPC attempt. A failed result is turned into an exception so both failure
            // paths share one log line.
            case RPC:
                try {
                    WeaResult<String> weaResult = rpcInvoke(rollBackDataStoreContext);
                    if (weaResult.isFail()) {
                        throw new RuntimeException("RPC====rpcInvoke:{}"
                                + JSON.toJSONString(weaResult));
                    }
                } catch (Exception e) {
                    logger.error("rpc调用失败, {}, 错误信息:{}", methodEnum.name(), e.getMessage(), e);
                }
                break;
            // Up to 3 RPC attempts, stopping at the first successful result. For example, fail,
            // fail, success makes 3 calls and stores the data; three failures log three errors and
            // give up with nothing stored.
            case RPC_WITH_TRY:
                int tryCount = 0;
                boolean success = false;
                while (!success && tryCount < 3) {
                    try {
                        tryCount++;
                        WeaResult<String> weaResult = rpcInvoke(rollBackDataStoreContext);
                        if (weaResult.isFail()) {
                            logger.error("第{}次rpc调用存在异常, {}, 状态：{}，错误信息:{},",
                                    tryCount, methodEnum.name(), weaResult.isFail(), weaResult.getMsg());
                        } else {
                            success = true;
                        }
                    } catch (Exception e) {
                        logger.error("第{}次rpc调用失败, {}, 错误信息:{}", tryCount, methodEnum.name(), e.getMessage(), e);
                    }
                }
                break;
            // Sends the whole context over MQ; how the consumer persists it happens outside this
            // class.
            case MQ:
                try {
                    dynamicQueueService.sendRollbackDataStore(rollBackDataStoreContext);
                } catch (Exception e) {
                    logger.error("MQ传输失败, {}, 错误信息:{}", methodEnum.name(), e.getMessage(), e);
                }
                break;
            // Tries RPC first and falls back to MQ with the same full payload when the RPC throws
            // or returns a failed result.
            case RPC_MQ:
                try {
                    WeaResult<String> weaResult = rpcInvoke(rollBackDataStoreContext);
                    if (weaResult.isFail()) {
                        throw new RuntimeException("RPC_MQ====rpcInvoke:{}"
                                + JSON.toJSONString(weaResult));
                    }
                } catch (Exception e) {
                    logger.error("rpc调用失败, {}, 切换到MQ传输 错误信息:{}", methodEnum.name(), e.getMessage(), e);
                    try {
                        dynamicQueueService.sendRollbackDataStore(rollBackDataStoreContext);
                    } catch (Exception ex) {
                        logger.error("切换到MQ传输失败, {}, 错误信息:{}", methodEnum.name(), ex.getMessage(), ex);
                    }
                }
                break;
            // Four-stage fallback. (1) Direct RPC. (2) Park the JSON payload in the cache and make
            // an RPC call that carries only the cache module and key. (3) Send the full payload
            // over MQ. (4) Send the cache-reference context over MQ. Each stage runs only if the
            // one before it failed.
            case RPC_CACHE_MQ_CACHE:
                try {
                    WeaResult<String> weaResult = rpcInvoke(rollBackDataStoreContext);
                    if (weaResult.isFail()) {
                        throw new RuntimeException("RPC_CACHE_MQ_CACHE====rpcInvoke:{}"
                                + JSON.toJSONString(weaResult));
                    }
                } catch (Exception e) {
                    // The parked payload lives for the FIVE_MIN constant's duration, so the
                    // cache-reference RPC or MQ consumer must read it within that time.
                    logger.error("rpc调用失败, {}，切换到rpc+cache 错误信息:{}", methodEnum.name(), e.getMessage(), e);
                    String cacheModule = "ebuilder-installer";
                    // A fresh IdGenerator id in the key keeps concurrent fallbacks from
                    // overwriting each other's parked payloads.
                    String cacheKey = "Rollback:data:store:"+ IdGenerator.generate();
                    baseCache.set(cacheModule, cacheKey,
                            rollBackDataStoreContext.getContext(),
                            GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
                    // The copy has no context, which sends rpcInvoke's SAVE_DETAIL branch down the
                    // cache-key overload; it carries only the module, the key and the method enum.
                    RollBackDataStoreContext copyContext = new RollBackDataStoreContext();
                    copyContext.setCacheModule(cacheModule);
                    copyContext.setCacheKey(cacheKey);
                    copyContext.setMethodEnum(rollBackDataStoreContext.getMethodEnum());
                    try {
                        WeaResult<String> weaResult = rpcInvoke(copyContext);
                        if (weaResult.isFail()) {
                            throw new RuntimeException("RPC_CACHE_MQ_CACHE==try==rpcInvoke:{}"
                                    + JSON.toJSONString(weaResult));
                        }
                    } catch (Exception e1) {
                        logger.error("rpc+cache调用失败, {}, 切换到MQ传输 错误信息:{}", methodEnum.name(), e1.getMessage(), e1);
                        // MQ is tried with the full payload before the cache reference, because
                        // the reference is only useful while the parked entry is still alive.
                        try {
                            dynamicQueueService.sendRollbackDataStore(rollBackDataStoreContext);
                        } catch (Exception e2) {
                            logger.error("MQ传输失败, {}, 切换到MQ+CACHE 错误信息:{}", methodEnum.name(), e2.getMessage(), e2);
                            try {
                                dynamicQueueService.sendRollbackDataStore(copyContext);
                            } catch (Exception e3) {
                                logger.error("MQ+CACHE传输失败, {}, 多方式尝试最终存储失败 错误信息:{}", methodEnum.name(), e3.getMessage(), e3);
                            }
                        }
                    }
                }
                break;
            // An unknown strategy is the one case that throws, and the store callers' outer catch
            // logs it.
            default: throw new RuntimeException("unknown store db transfer enum:" + storeDbTransferEnum);
        }
    }

    /**
     * Parses the JSON context into the bean that methodEnum expects and calls the matching RPC.
     * Failed results are logged here but still returned, so callers decide whether to retry or
     * fall back.
     */
    private WeaResult<String> rpcInvoke(RollBackDataStoreContext rollBackDataStoreContext) {
        RollBackDataStoreMethodEnum methodEnum = rollBackDataStoreContext.getMethodEnum();
        WeaResult<String> result = null;
        // A null methodEnum throws NullPointerException from the switch; the callers' catch blocks
        // treat that like any other failed attempt.
        switch (methodEnum) {
            case SAVE_INFO:
                InstallerRollbackInfo rollbackInfo = JSON.parseObject(rollBackDataStoreContext.getContext(), InstallerRollbackInfo.class);
                result = installerRpcService.saveRollbackInfo(rollbackInfo);
                if (result.isFail()) {
                    logger.error("installerRpcService.SAVE_INFO====methodEnum:{}===={}", methodEnum, result.getMsg());
                }
                break;
            case SAVE_DETAIL:
                // A blank context means the payload was parked in the cache by RPC_CACHE_MQ_CACHE,
                // so only the module and key are sent and the remote side reads the detail itself.
                if (StringUtils.isBlank(rollBackDataStoreContext.getContext())) {
                    result = installerRpcService.saveRollbackDetail(rollBackDataStoreContext.getCacheModule(),
                            rollBackDataStoreContext.getCacheKey());
                } else {
                    // Otherwise the full detail JSON written by the store methods is parsed back
                    // into the bean and sent directly.
                    InstallerRollbackInfoDetail installerRollbackInfoDetail = JSON.parseObject(rollBackDataStoreContext.getContext(), InstallerRollbackInfoDetail.class);
                    result = installerRpcService.saveRollbackDetail(installerRollbackInfoDetail);
                }
                if (result.isFail()) {
                    logger.error("installerRpcService.SAVE_DETAIL====methodEnum:{}===={}", methodEnum, result.getMsg());
                }
                break;
            // Carries the status, failure message, runtime and per-detail maps built by
            // updateRollbackStatus.
            case UPDATE_ROLLBACK_STATUS:
                InstallerRollbackInfo info = JSON.parseObject(rollBackDataStoreContext.getContext(), InstallerRollbackInfo.class);
                result = installerRpcService.updateRollbackStatus(info);
                if (result.isFail()) {
                    logger.error("installerRpcService.UPDATE_ROLLBACK_STATUS====methodEnum:{}===={}", methodEnum, result.getMsg());
                }
                break;
            // An enum value without a branch throws; none of the values used in this class reaches
            // it.
            default: throw new RuntimeException("unknown method enum:" + methodEnum);
        }
        // The result is null only if the RPC itself returned null, in which case the callers'
        // isFail check throws and their catch takes over.
        return result;
    }

    /**
     * 记录更新回滚信息，使用线程池异步执行
     * @param installerContext
     * @param exportConfig
     * @param fields
     * @param originRecordList
     * @param batchNum
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void storeUpdateRollBackInfo(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                        List<Map<String, String>> fields, List<Map<String, Object>> originRecordList,
                                        Long batchNum){

        // Unlike the insert and delete entry points, there is no delete-type-column check here,
        // because update reversal rewrites old values rather than using a delete-type value.
        if (!rollBackConfig.getEnable()) {
            return;
        }
        // Column metadata is fetched when absent, for the same reason as in the insert path.
        if (CollectionUtils.isEmpty(fields)) {
            fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        }

        // The lock is taken before the update_time rewrite and released in the finally block
        // below.
        String lockKey = rollBackLockKey(installerContext, exportConfig);
        boolean locked = lockUtil.tryLock(lockKey);
        //原始记录中存在update_time字段时，将其置为当前时间
        if (CollectionUtils.isNotEmpty(originRecordList)) {
            // originRecordList holds the row images from before the update. Any update_time
            // column, in lower or upper case, is set to the current time, so replay restores the
            // old values but stamps the rollback moment. Null items are skipped, and the caller's
            // maps are changed in place.
            originRecordList.forEach(item -> {
                if (Objects.isNull(item)) {
                    logger.info("tmp storeUpdateRollBackInfo====>item is null");
                    return;
                }
                if (item.containsKey("update_time")) {
                    item.put("update_time", new Date());
                }
                if (item.containsKey("UPDATE_TIME")) {
                    item.put("UPDATE_TIME", new Date());
                }
            });
        }
        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(installerContext.getTenantKey(), String.valueOf(installerContext.getEmployeeId()));

            // Same CACHE/DB dispatch as the insert path, but with the update builders.
            if (RollBackStoreModeEnum.CACHE.equals(rollBackConfig.getStoreMode())) {
                storeUpdateByCache(installerContext, exportConfig, fields, originRecordList);
                if (rollBackConfig.getCachePersistence()) {
                    storeUpdateByDb(installerContext, exportConfig, fields, originRecordList, batchNum);
                }
            } else if (RollBackStoreModeEnum.DB.equals(rollBackConfig.getStoreMode())) {
                storeUpdateByDb(installerContext, exportConfig, fields, originRecordList, batchNum);
            } else {
                logger.info("unknown rollback store mode");
            }
        } catch (Exception e) {
            // Failures are logged with the task id and not rethrown.
            logger.error("taskId:{},storeUpdateRollBackInfo====fail:{}", installerContext.getTaskId(), e.getMessage(), e);
        } finally {
            // Unlock only if acquired, and always clear the tenant context.
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }
    }

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public void storeUpdateRollBackInfo(EbuilderInstallerContext installerContext, com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig,
                                        List<Map<String, String>> fields, List<Map<String, Object>> originRecordList,
                                        Long batchNum){

    }

    /**
     * Appends reverse UPDATE statements that restore the original row images. The prepared form
     * has one entity per original record; the spliced form comes from a single getBatchUpdateSql
     * call over all records.
     */
    private void storeUpdateByCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> originRecordList) {
        refreshReferEids(installerContext, exportConfig);
        // originRecordList is iterated directly here, unlike the insert path which wraps a null
        // list in an empty one.
        if (batchSqlConfig.getPrepared()) {
            List<ExecuteSqlEntity> rollBackSqlPreparedList = getRollBackSqlPreparedCache(installerContext, exportConfig);
            for (Map<String, Object> originRecord : originRecordList) {
                // batchSqlConfig is passed through so the update builder can apply the same
                // prepared/batch settings as the forward install.
                ExecuteSqlEntity batchUpdateSqlPrepared = SqlMapperWrapper.get().getUpdateSqlPrepared(installerContext, exportConfig, fields, originRecord, batchSqlConfig);
                rollBackSqlPreparedList.add(batchUpdateSqlPrepared);
            }
            setRollBackSqlPreparedCache(installerContext, exportConfig, rollBackSqlPreparedList);
        } else {
            // getBatchUpdateSql may return several statements for one batch; all of them are
            // appended to the table's cached list in the order returned.
            List<String> updateSqlList = SqlMapperWrapper.get().getBatchUpdateSql(installerContext, exportConfig, fields, originRecordList, batchSqlConfig);
            List<String> rollBackSqlList = getRollBackSqlCache(installerContext, exportConfig);
            // Appending keeps replay order: doRollBack runs later entries first, so the newest
            // update is undone before older ones.
            rollBackSqlList.addAll(updateSqlList);
            setRollBackSqlCache(installerContext, exportConfig, rollBackSqlList);
        }
    }

    /**
     * Persists one UPDATE-category detail per batch: a JSON list of prepared entities, or a JSON
     * list of update strings that is gzipped above sqlLength.
     */
    private void storeUpdateByDb(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> originRecordList, Long batchNum) {
        InstallerRollbackInfoDetail rollbackInfoDetail = new InstallerRollbackInfoDetail();
        rollbackInfoDetail.setId(batchNum);
        rollbackInfoDetail.setSqlLanguage(SqlLanguageEnum.DML.name());
        rollbackInfoDetail.setCategory(CustomSqlTypeEnum.UPDATE.name());
        rollbackInfoDetail.setBatchNum(batchNum);
        rollbackInfoDetail.setEid(exportConfig.getEId());
        rollbackInfoDetail.setCreator(installerContext.getEmployeeId());
        rollbackInfoDetail.setTenantKey(installerContext.getTenantKey());
        rollbackInfoDetail.setRollbackInfoId(getRollBackBaseInfoId(installerContext));
        // Sets the same task, export, service and primary key fields as the other DML details, so
        // replay can find them by rollbackInfoId and eid.
        saveRollbackCacheSqlInfo(installerContext, exportConfig, rollbackInfoDetail);

        // Prepared entities are not compressed; replay runs them one by one in reverse order under
        // PREPARED_LIST.
        if (batchSqlConfig.getPrepared()) {
            List<ExecuteSqlEntity> entityList = new ArrayList<>();
            for (Map<String, Object> originRecord : originRecordList) {
                // Each original record yields one prepared entity that restores that row.
                ExecuteSqlEntity batchUpdateSqlPrepared = SqlMapperWrapper.get().getUpdateSqlPrepared(installerContext, exportConfig, fields, originRecord, batchSqlConfig);
                entityList.add(batchUpdateSqlPrepared);
            }
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.PREPARED_LIST.name());
            rollbackInfoDetail.setSqlInfo(JSON.toJSONString(entityList));
        } else {
            // The spliced statements are stored as a list under SPLIT_JOINT_LIST and run in a
            // single executeSqlDirect call during replay.
            List<String> updateSqlList = SqlMapperWrapper.get().getBatchUpdateSql(installerContext, exportConfig, fields, originRecordList, batchSqlConfig);
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name());
            String sqlStr = JSON.toJSONString(updateSqlList);
            // Same "ZIP_" plus gzip rule as the other spliced payloads once the JSON exceeds
            // sqlLength.
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        }

        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_DETAIL);
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfoDetail));

        logger.info("存储更新回滚数据至数据库, eid:{}, taskId:{}", exportConfig.getEId(), installerContext.getTaskId());

        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * 记录删除回滚信息，使用线程池异步执行
     * @param installerContext
     * @param exportConfig
     * @param fields
     * @param recordList
     * @param batchNum
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void storeDeleteRollBackInfo(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList, Long batchNum) {
        // Disabled rollback skips deletes too; the steps that follow mirror the insert entry point
        // exactly.
        if (!rollBackConfig.getEnable()) {
            return;
        }
        logger.info("taskId:{},exportConfig:{},deleteTypeColumn:{}",
                installerContext.getTaskId(), exportConfig.getTableName(), exportConfig.getDeleteTypeColumn());
        // Delete reversal also uses a delete-type value, so a table with no such column ("NO")
        // gets nothing recorded.
        if ("NO".equalsIgnoreCase(exportConfig.getDeleteTypeColumn())) {
            return;
        }
        if (CollectionUtils.isEmpty(fields)) {
            fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        }
        // Locks on the same per-table key as insert and update, so all three kinds serialise their
        // cache writes per table.
        String lockKey = rollBackLockKey(installerContext, exportConfig);
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(installerContext.getTenantKey(), String.valueOf(installerContext.getEmployeeId()));

            // Same CACHE/DB dispatch as insert and update.
            if (RollBackStoreModeEnum.CACHE.equals(rollBackConfig.getStoreMode())) {
                storeDeleteByCache(installerContext, exportConfig, fields, recordList);
                if (rollBackConfig.getCachePersistence()) {
                    storeDeleteByDb(installerContext, exportConfig, fields, recordList, batchNum);
                }
            } else if (RollBackStoreModeEnum.DB.equals(rollBackConfig.getStoreMode())) {
                storeDeleteByDb(installerContext, exportConfig, fields, recordList, batchNum);
            } else {
                logger.info("unknown rollback store mode");
            }
        } catch (Exception e) {
            logger.error("taskId:{},storeDeleteRollBackInfo====fail:{}", installerContext.getTaskId(), e.getMessage(), e);
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }
    }

    /**
     * Builds a single statement for the whole deleted batch with delete-type value "0" and no
     * extra field values, unlike the insert path's per-record statements, and appends it to the
     * table's cached list.
     */
    private void storeDeleteByCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList) {
        refreshReferEids(installerContext, exportConfig);
        if (batchSqlConfig.getPrepared()) {
            // One prepared entity covers every record in recordList; its shape is decided by the
            // SQL builder.
            ExecuteSqlEntity batchDeleteSqlPrepared = SqlMapperWrapper.get().getBatchDeleteSqlPrepared(installerContext, exportConfig, fields, recordList, "0", null);
            List<ExecuteSqlEntity> rollBackSqlPreparedList = getRollBackSqlPreparedCache(installerContext, exportConfig);
            rollBackSqlPreparedList.add(batchDeleteSqlPrepared);
            // The entity joins the same prepared list that insert and update reversals for this
            // table use, so replay order follows call order across all three kinds.
            setRollBackSqlPreparedCache(installerContext, exportConfig, rollBackSqlPreparedList);
        } else {
            // The spliced variant produces one SQL string for the whole batch.
            String batchDeleteSql = SqlMapperWrapper.get().getBatchDeleteSql(installerContext, exportConfig, fields, recordList, "0", null);
            List<String> rollBackSqlList = getRollBackSqlCache(installerContext, exportConfig);
            rollBackSqlList.add(batchDeleteSql);
            setRollBackSqlCache(installerContext, exportConfig, rollBackSqlList);
        }
    }

    /**
     * Persists one DELETE-category detail holding a single statement, tagged PREPARED_ONE or
     * SPLIT_JOINT_ONE so replay runs it without parsing a list.
     */
    private void storeDeleteByDb(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, List<Map<String, Object>> recordList, Long batchNum) {
        InstallerRollbackInfoDetail rollbackInfoDetail = new InstallerRollbackInfoDetail();
        rollbackInfoDetail.setId(batchNum);
        rollbackInfoDetail.setSqlLanguage(SqlLanguageEnum.DML.name());
        rollbackInfoDetail.setCategory(CustomSqlTypeEnum.DELETE.name());
        rollbackInfoDetail.setBatchNum(batchNum);
        rollbackInfoDetail.setEid(exportConfig.getEId());
        rollbackInfoDetail.setCreator(installerContext.getEmployeeId());
        rollbackInfoDetail.setTenantKey(installerContext.getTenantKey());
        rollbackInfoDetail.setRollbackInfoId(getRollBackBaseInfoId(installerContext));
        // Same common fields as the other DML details.
        saveRollbackCacheSqlInfo(installerContext, exportConfig, rollbackInfoDetail);

        // A prepared single entity is stored as raw JSON and never compressed.
        if (batchSqlConfig.getPrepared()) {
            // PREPARED_ONE makes replay parse one ExecuteSqlEntity and run it with
            // executeSqlDirectPrepared.
            ExecuteSqlEntity batchDeleteSqlPrepared = SqlMapperWrapper.get().getBatchDeleteSqlPrepared(installerContext, exportConfig, fields, recordList, "0", null);
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.PREPARED_ONE.name());
            rollbackInfoDetail.setSqlInfo(JSON.toJSONString(batchDeleteSqlPrepared));
        } else {
            // The spliced single statement is compressed under the same rule, and replay strips
            // the "ZIP_" prefix before running it.
            String batchDeleteSql = SqlMapperWrapper.get().getBatchDeleteSql(installerContext, exportConfig, fields, recordList, "0", null);
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name());
            // The length check here is on the raw SQL string, since a single statement is not
            // wrapped in a JSON array.
            if (batchDeleteSql.length() > rollBackConfig.getSqlLength()) {
                batchDeleteSql = "ZIP_" + CompressUtils.gzip(batchDeleteSql);
            }
            rollbackInfoDetail.setSqlInfo(batchDeleteSql);
        }

        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_DETAIL);
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfoDetail));

        logger.info("存储删除回滚数据至数据库, eid:{}, taskId:{}", exportConfig.getEId(), installerContext.getTaskId());

        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * 记录ddl回滚信息，使用线程池异步执行
     * @param customDdlSqlContext
     * @param batchNum
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void storeDdlRollBackInfo(CustomDdlSqlContext customDdlSqlContext, Long batchNum){
        // DDL reversals are recorded only while rollback is enabled.
        if (!rollBackConfig.getEnable()) {
            return;
        }
        //安装器上下文为空时，根据最终结果上下文构建
        EbuilderInstallerContext installerContext = customDdlSqlContext.getInstallerContext();
        // A caller may supply only a final-result context. A minimal installer context is then
        // built from it and stored back on customDdlSqlContext, because storeDdlByCache and
        // storeDdlByDb read the context from there. If both are null, IllegalArgumentException
        // escapes before any lock is taken.
        if (null == installerContext) {
            InstallerFinalResultContext installerFinalResultContext
                    = customDdlSqlContext.getInstallerFinalResultContext();
            if (null == installerFinalResultContext) {
                throw new IllegalArgumentException("installerContext and installerFinalResultContext is null");
            }
            // Only task, export, service, publish group, tenant and employee are copied; anything
            // else the key builders read from the installer context, such as newAppId, stays
            // unset.
            installerContext = new EbuilderInstallerContext();
            installerContext.setTaskId(installerFinalResultContext.getTaskId());
            installerContext.setNewExportId(installerFinalResultContext.getNewExportId());
            installerContext.setServiceName(installerFinalResultContext.getServiceName());
            installerContext.setPublishkitGroupKey(installerFinalResultContext.getPublishkitGroupKey());
            installerContext.setTenantKey(installerFinalResultContext.getTenantKey());
            installerContext.setEmployeeId(installerFinalResultContext.getEmployeeId());
            customDdlSqlContext.setInstallerContext(installerContext);
        }
        // The table context supplies the table name used in the lock and cache keys and is
        // serialized into the DB detail.
        DdlTableContext ddlTableContext = customDdlSqlContext.getDdlTableContext();

        // The DDL lock key uses the table name where the DML keys use the eid.
        String lockKey = rollBackLockKey(installerContext, ddlTableContext);
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(installerContext.getTenantKey(), String.valueOf(installerContext.getEmployeeId()));

            // DDL follows the same CACHE/DB dispatch as DML.
            if (RollBackStoreModeEnum.CACHE.equals(rollBackConfig.getStoreMode())) {
                storeDdlByCache(customDdlSqlContext);
                if (rollBackConfig.getCachePersistence()) {
                    storeDdlByDb(customDdlSqlContext, batchNum);
                }
            } else if (RollBackStoreModeEnum.DB.equals(rollBackConfig.getStoreMode())) {
                storeDdlByDb(customDdlSqlContext, batchNum);
            } else {
                logger.info("unknown rollback store mode");
            }
        } catch (Exception e) {
            logger.error("storeDdlRollBackInfo====fail:{}", e.getMessage(), e);
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }
    }

    /**
     * Appends the derived reverse DDL to the cached SQL list keyed by table name, then adds the
     * table to the task's DDL-table set under its own lock.
     */
    private void storeDdlByCache(CustomDdlSqlContext customDdlSqlContext) {
        EbuilderInstallerContext installerContext = customDdlSqlContext.getInstallerContext();
        DdlTableContext ddlTableContext = customDdlSqlContext.getDdlTableContext();

        // getReverseDdlSql throws for unsupported operations without an explicit reverseSql; that
        // exception reaches storeDdlRollBackInfo's catch and is logged.
        List<String> reverseDdlSqlList = getReverseDdlSql(customDdlSqlContext);
        List<String> rollBackSqlList = getRollBackSqlCache(installerContext, ddlTableContext);
        // The list shares the "RollBack:sql:" key family with DML reversals, with the table name
        // in the eid position.
        rollBackSqlList.addAll(reverseDdlSqlList);
        setRollBackSqlCache(installerContext, ddlTableContext, rollBackSqlList);
        // Records the table under the "RollBack:ddl:" key for this export, service and task.
        addRollBackDdlTable(installerContext, ddlTableContext.getTableName());
    }

    /**
     * Persists one DDL detail. It keeps the serialized table context and the executing service
     * name, and stores the table name in the eid field, which lets the DDL replay spot ADD_COLUMN
     * entries on tables created in the same task.
     */
    private void storeDdlByDb(CustomDdlSqlContext customDdlSqlContext, Long batchNum) {
        EbuilderInstallerContext installerContext = customDdlSqlContext.getInstallerContext();
        DdlTableContext ddlTableContext = customDdlSqlContext.getDdlTableContext();

        InstallerRollbackInfoDetail rollbackInfoDetail = new InstallerRollbackInfoDetail();
        rollbackInfoDetail.setId(batchNum);
        rollbackInfoDetail.setSqlLanguage(SqlLanguageEnum.DDL.name());
        // A null customSqlType gives a null category; such a detail is never treated as
        // CREATE_TABLE, ADD_COLUMN or ADD_INDEX during replay.
        rollbackInfoDetail.setCategory(Optional.ofNullable(customDdlSqlContext.getCustomSqlType())
                .map(Enum::name).orElse(null));
        rollbackInfoDetail.setExecuteSqlServiceName(customDdlSqlContext.getExecuteSqlServiceName());
        // The full table context is kept as JSON alongside the reverse SQL.
        rollbackInfoDetail.setDdlTableContext(JSON.toJSONString(customDdlSqlContext.getDdlTableContext()));
        rollbackInfoDetail.setBatchNum(batchNum);
        // Replay matches createTableEidSet against this value, so CREATE_TABLE and ADD_COLUMN
        // details for the same table must carry the same table name.
        rollbackInfoDetail.setEid(ddlTableContext.getTableName());
        rollbackInfoDetail.setCreator(installerContext.getEmployeeId());
        rollbackInfoDetail.setTenantKey(installerContext.getTenantKey());
        // The rollbackInfoId comes from the installer-context base info; it is null when none was
        // initialised.
        rollbackInfoDetail.setRollbackInfoId(getRollBackBaseInfoId(installerContext));
        rollbackInfoDetail.setTaskId(customDdlSqlContext.getTaskId());
        rollbackInfoDetail.setServiceName(customDdlSqlContext.getCurrentServiceName());

        // No reverse statement is stored as the marker "NO" with SPLIT_JOINT_ONE, one statement as
        // a plain string, and several as a JSON array. For example, a CREATE_TABLE whose drop
        // builder returns a table drop plus two index drops is stored as a 3-element
        // SPLIT_JOINT_LIST.
        List<String> reverseDdlSqlList = getReverseDdlSql(customDdlSqlContext);
        // An empty list can come from a builder returning no statements, since explicit reverseSql
        // always yields one entry.
        if (reverseDdlSqlList.isEmpty()) {
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name());
            rollbackInfoDetail.setSqlInfo("NO");
        } else if (reverseDdlSqlList.size() == 1) {
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name());
            String sqlStr = reverseDdlSqlList.get(0);
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        } else {
            // The array form is run by replay in a single executeSqlDirect call with the trailing
            // flag set to true.
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name());
            String sqlStr = JSON.toJSONString(reverseDdlSqlList);
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        }

        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_DETAIL);
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfoDetail));
        logger.info("存储DDL回滚数据至数据库, eid:{}, taskId:{}", ddlTableContext.getTableName(), installerContext.getTaskId());
        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * Returns the statements that undo one DDL operation. A non-blank explicit reverseSql always
     * wins as a single entry; otherwise the statements are derived from customSqlType and the
     * table context.
     */
    private List<String> getReverseDdlSql(CustomDdlSqlContext customDdlSqlContext) {
        List<String> reverseSqlList = new ArrayList<>();

        CustomSqlTypeEnum customSqlType = customDdlSqlContext.getCustomSqlType();
        String reverseSql = customDdlSqlContext.getReverseSql();
        DdlTableContext ddlTableContext = customDdlSqlContext.getDdlTableContext();

        // Blank covers null, empty and whitespace-only reverseSql alike.
        if (StringUtils.isBlank(reverseSql)) {
            Boolean specialConvert = customDdlSqlContext.getSpecialConvert();
            // Switching on a null customSqlType throws NullPointerException.
            switch (customSqlType) {
                case CREATE_TABLE:{
                    // The task id for the drop builder is resolved in order: the context's own
                    // taskId, then the installer context's taskId, and otherwise a freshly
                    // generated id.
                    Long taskId = Optional.ofNullable(customDdlSqlContext.getTaskId())
                            .orElseGet(() -> Optional.ofNullable(customDdlSqlContext.getInstallerContext())
                                    .map(EbuilderInstallerContext::getTaskId)
                                    .orElseGet(IdGenerator::generate));
                    // Creating a table is undone by dropping it together with its indexes; the
                    // builder may return several statements.
                    reverseSqlList.addAll(SqlMapperWrapper.get().getDropTableWithIndexSql(ddlTableContext, specialConvert, taskId));
                    break;
                }
                case ADD_COLUMN:{
                    reverseSqlList.addAll(SqlMapperWrapper.get().getDropColumnSql(ddlTableContext, specialConvert));
                    break;
                }
                case ADD_INDEX:{
                    reverseSqlList.addAll(SqlMapperWrapper.get().getDropIndexSql(ddlTableContext, specialConvert));
                    break;
                }
                case DROP_TABLE:{
                    // Dropping a table is undone by re-creating it from the table context, as one
                    // statement.
                    reverseSqlList.add(SqlMapperWrapper.get().getCreateTableSql(ddlTableContext, specialConvert));
                    break;
                }
                case DROP_COLUMN:{
                    reverseSqlList.add(SqlMapperWrapper.get().getAddColumnSql(ddlTableContext, specialConvert));
                    break;
                }
                case DROP_INDEX:{
                    reverseSqlList.addAll(SqlMapperWrapper.get().getAddIndexSql(ddlTableContext, specialConvert));
                    break;
                }
                case MODIFY_TABLE_NAME:{
                    // The rename and type-change cases pass true as the builder's third argument;
                    // this is the only flag that differs from the forward-style calls.
                    reverseSqlList.add(SqlMapperWrapper.get().getModifyTableNameSql(ddlTableContext, specialConvert, true));
                    break;
                }
                case MODIFY_COLUMN_NAME:{
                    reverseSqlList.addAll(SqlMapperWrapper.get().getModifyColumnNameSql(ddlTableContext, specialConvert, true));
                    break;
                }
                case MODIFY_COLUMN_TYPE:{
                    reverseSqlList.addAll(SqlMapperWrapper.get().getModifyColumnTypeSql(ddlTableContext, specialConvert, true));
                    break;
                }
                // Any other type requires an explicit reverseSql; without one this throw ends the
                // whole store call.
                default:{
                    throw new RuntimeException("not supported ddl rollback operation, need to set reverseSql");
                }
            }
        } else {
            // Explicit reverse SQL is stored verbatim as a single statement.
            reverseSqlList.add(reverseSql);
        }

        return reverseSqlList;
    }

    /**
     * 记录dml回滚信息，使用线程池异步执行
     * @param customDmlSqlContext
     * @param batchNum
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void storeDmlRollBackInfo(CustomDmlSqlContext customDmlSqlContext, Long batchNum){
        // Custom DML reversals are always persisted to the DB and are never cached, whatever the
        // store mode.
        if (!rollBackConfig.getEnable()) {
            return;
        }

        // The lock key is built from the DML context's own fields, using its newExportId without
        // the newAppId fallback.
        String lockKey = rollBackLockKey(customDmlSqlContext);
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(customDmlSqlContext.getTenantKey(), String.valueOf(customDmlSqlContext.getEmployeeId()));
            // Any exception, including a failed base-info lookup, is caught below and logged with
            // the task id.
            storeDmlByDb(customDmlSqlContext, batchNum);
        } catch (Exception e) {
            logger.error("taskId:{},storeDmlRollBackInfo====fail:{}", customDmlSqlContext.getTaskId(), e.getMessage(), e);
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }
    }

    /**
     * Persists one detail whose reverse statements the caller supplies ready-made in
     * reverseSqlList; nothing is derived here.
     */
    private void storeDmlByDb(CustomDmlSqlContext customDmlSqlContext, Long batchNum) {
        InstallerRollbackInfoDetail rollbackInfoDetail = new InstallerRollbackInfoDetail();
        rollbackInfoDetail.setId(batchNum);
        rollbackInfoDetail.setSqlLanguage(SqlLanguageEnum.DML.name());
        // The category is the custom SQL type's name, or null when none is set.
        rollbackInfoDetail.setCategory(Optional.ofNullable(customDmlSqlContext.getCustomSqlType())
                .map(Enum::name).orElse(null));
        rollbackInfoDetail.setExecuteSqlServiceName(customDmlSqlContext.getExecuteSqlServiceName());
        rollbackInfoDetail.setBatchNum(batchNum);
        rollbackInfoDetail.setEid(customDmlSqlContext.getTableName());
        rollbackInfoDetail.setCreator(customDmlSqlContext.getEmployeeId());
        rollbackInfoDetail.setTenantKey(customDmlSqlContext.getTenantKey());
        // The rollbackInfoId is looked up and never generated, so without a prior
        // initCustomDmlRollBackInfo the detail carries a null id.
        rollbackInfoDetail.setRollbackInfoId(getCustomDmlRollBackInfoId(customDmlSqlContext));
        rollbackInfoDetail.setTaskId(customDmlSqlContext.getTaskId());
        rollbackInfoDetail.setServiceName(customDmlSqlContext.getCurrentServiceName());

        // The caller owns this list; it is only read and serialized here.
        List<String> reverseDmlSqlList = customDmlSqlContext.getReverseSqlList();

        // A null or empty list stores the marker "NO"; one statement is stored plain; several
        // become a JSON array, with the same "ZIP_" rule above sqlLength.
        if (CollectionUtils.isEmpty(reverseDmlSqlList)) {
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name());
            rollbackInfoDetail.setSqlInfo("NO");
        } else if (reverseDmlSqlList.size() == 1) {
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name());
            String sqlStr = reverseDmlSqlList.get(0);
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        } else {
            rollbackInfoDetail.setSqlType(ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name());
            String sqlStr = JSON.toJSONString(reverseDmlSqlList);
            if (sqlStr.length() > rollBackConfig.getSqlLength()) {
                sqlStr = "ZIP_" + CompressUtils.gzip(sqlStr);
            }
            rollbackInfoDetail.setSqlInfo(sqlStr);
        }

        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_DETAIL);
        // The serialized detail is both the payload and the log text, so the full reverse SQL
        // appears in the info log.
        String rollbackInfoDetailStr = JSON.toJSONString(rollbackInfoDetail);
        rollBackDataStoreContext.setContext(rollbackInfoDetailStr);
        logger.info("存储DML回滚数据至数据库, eid:{}, taskId:{}, rollbackInfoDetail:{}", customDmlSqlContext.getTableName(), customDmlSqlContext.getTaskId(), rollbackInfoDetailStr);
        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * Runs the rollback for one service. Pre-hooks run first; success callbacks run only when
     * doRollBackCountSuccess returns true; the task marker is removed and post-hooks run even when
     * an exception propagates. Custom-DML contexts always get false, so their success callbacks
     * never run.
     */
    public void doRollBack(InstallerRollBackContext rollBackContext) {
        // Resolves the handler services registered for this service name; an empty list makes
        // every hook phase a logged no-op.
        List<EbInstallerRollBackHandleService> rollBackHandleServiceList = EbInstallerUtils.getRollBackHandleService(rollBackContext.getServiceName());
        try {
            // Hook exceptions are caught per handler, so a failing pre-hook never stops the
            // rollback.
            processingBeforeRollBack(rollBackContext, rollBackHandleServiceList);

            // Exceptions from the rollback itself propagate out of doRollBack after the finally
            // block.
            boolean totalSuccess = doRollBackCountSuccess(rollBackContext);

            if (totalSuccess) {
                processingAfterSuccessRollBack(rollBackContext, rollBackHandleServiceList);
            }
        } finally {
            // The marker key has the form "RollBack:task:<taskId>:<newExportId>:<serviceName>". It
            // is deleted only if present, whatever the rollback outcome.
            String rollbackTaskKey = "RollBack:task:" + rollBackContext.getTaskId() + ":"
                    + rollBackContext.getNewExportId() + ":" + rollBackContext.getServiceName();
            if (baseCache.containsKey("ebuilder-installer", rollbackTaskKey)) {
                baseCache.del("ebuilder-installer", rollbackTaskKey);
            }
            // Post-hooks run last, even after a failed or thrown rollback.
            processingAfterRollBack(rollBackContext, rollBackHandleServiceList);
        }
    }

    /**
     * 根据传入的回滚上下文信息执行回滚操作
     * @return 是否回滚成功
     */
    public boolean doRollBackCountSuccess(InstallerRollBackContext rollBackContext) {
        // Runs every stored reverse statement for the task and returns whether all required ones
        // succeeded. DML details are replayed per table, last table and last detail first, then
        // DDL details in descending batchNum. Per-detail statuses are flushed every batchSize
        // entries, and a final status update always follows.
        long startTime = System.currentTimeMillis();
        Long taskId = rollBackContext.getTaskId();
        String serviceName = rollBackContext.getServiceName();
        String newExportId = rollBackContext.getNewExportId();
        logger.info("doRollBack ==> Start, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
        // 适用于再应用发布流程自动处理的自定义的dml，或自定义存储过程中的DML，不需要具体的表信息，直接执行sql
        if (null != rollBackContext.getCustomDml() && rollBackContext.getCustomDml()) {
            // Runs with the caller's context, not the cached copy, so the caller must supply the
            // rollbackInfoId.
            doRollBackForCustomDml(rollBackContext);
            return false;
        }

        // 单次更新的数据回滚信息条数，若达到设定的数量则进行更新数据库
        Integer batchSize = rollBackContext.getBatchSize();
        // A batch size on the context overrides the configured default.
        if (null == batchSize) {
            batchSize = rollBackConfig.getBatchSize();
        }

        // 获取缓存中的回滚上下文信息
        rollBackContext = getRollBackBaseInfoCache(rollBackContext);
        // 若获取不到回滚上下文信息，或是参与安装的表信息为空，则直接返回不进行回滚
        if (Objects.isNull(rollBackContext)
                || CollectionUtils.isEmpty(rollBackContext.getExportConfigList())
                || null == rollBackContext.getRollbackInfoId()) {
            // The context is replaced by the cached or persisted copy, so later reads such as
            // publishkitGroupKey and exportConfigList come from the stored base info. Without that
            // copy, a config list or a rollbackInfoId, nothing is rolled back.
            logger.info("doRollBack rollBackContext is Incorrect");
            return false;
        }

        // Tables recorded in referEids but absent from the config list are appended with only eid
        // and serviceName, so their cached-path details are replayed too. For example, config [A,
        // B] with referEids {A, B, C} becomes [A, B, C] and is replayed C, B, A.
        Set<String> referEids = getReferEids(rollBackContext);
        List<ExportConfig> exportConfigList = rollBackContext.getExportConfigList();
        for(ExportConfig exportConfig : exportConfigList){
            // Removing the known eids leaves only extra tables; this also changes the set returned
            // by getReferEids, which may be the cached instance.
            referEids.remove(exportConfig.getEId());
        }
        // The appended configs change the exportConfigList of the context object obtained from the
        // cache lookup.
        if(CollectionUtils.isNotEmpty(referEids)){
            for(String referEid : referEids){
                // The appended config's serviceName is the fallback executor for details that
                // record none of their own.
                ExportConfig exportConfig = new ExportConfig();
                exportConfig.setEId(referEid);
                exportConfig.setServiceName(serviceName);
                exportConfigList.add(exportConfig);
            }
        }

        // 单条数据回滚信息的执行情况记录
        Map<Long, String> detailStatusMap = new HashMap<>();
        // Both maps are keyed by detail id and collect per-detail outcome and elapsed time until
        // the next flush. Since detail ids equal batch numbers, details sharing a batchNum
        // collapse to one entry.
        Map<Long, Long> detailRunTimeMap = new HashMap<>();
        // 回滚失败信息
        StringBuilder failMsg = new StringBuilder();
        // 回滚迁移数据，与ddl不同，迁移数据都有其对应的表或者说新应用id的emid
        boolean totalSuccess = true;
        // 根据表创建的创建顺序从最后一张表开始进行dml回滚，删除数据
        for (int i = exportConfigList.size() - 1; i >= 0; i--) {
            // Tables are visited in reverse creation order, so rows in later tables are removed
            // before rows in earlier ones.
            ExportConfig exportConfig = exportConfigList.get(i);
            logger.info("doRollBack ==> Start, table:{}, taskId:{}", exportConfig.getEId(), taskId);
            // 获取单张表所有的回滚数据信息
            List<InstallerRollbackInfoDetail> rollbackDetailList = getRollBackSqlFromDb(rollBackContext.getRollbackInfoId(), exportConfig.getEId());
            // 若无回滚数据则直接跳过
            if (CollectionUtils.isEmpty(rollbackDetailList)) {
                // A table with no stored details is skipped without recording any status.
                logger.info("doRollBack ==> {}, no data rollback, taskId:{}", exportConfig.getEId(), taskId);
                continue;
            }
            // 根据数据插入从最后一条数据开始删除，避免当一个字段值更新超过两次时，第一次的更新回滚反而将最新的数据回滚的情景
            for (int j = rollbackDetailList.size() - 1; j >= 0; j--) {
                // Within a table, details run last-stored first, so a field updated several times
                // ends at its earliest value.
                long dmlStartTime = System.currentTimeMillis();
                // 获取单条回滚数据的详细信息
                InstallerRollbackInfoDetail rollbackInfoDetail = rollbackDetailList.get(j);
                // The detail id is also the key for this detail's status and runtime.
                Long detailId = rollbackInfoDetail.getId();
                String sqlType = rollbackInfoDetail.getSqlType();
                String sqlInfo = rollbackInfoDetail.getSqlInfo();
                // 检测详情数据是否ZIP压缩，压缩的数据需要进行解压
                if (StringUtils.startsWith(sqlInfo, "ZIP_")) {
                    // Strips the 4-character "ZIP_" prefix and gunzips, reversing the compression
                    // applied when the detail was stored.
                    sqlInfo = CompressUtils.gunzip(sqlInfo.substring(4));
                }
                // Each detail may name the service that should run its SQL.
                String executeSqlServiceName = rollbackInfoDetail.getExecuteSqlServiceName();
                // A blank name falls back to the table config's serviceName.
                if (StringUtils.isBlank(executeSqlServiceName)) {
                    executeSqlServiceName = exportConfig.getServiceName();
                }
                logger.info("doRollBack ==> table:{}, detailId:{}, taskId:{}, ready execute sql:{}", exportConfig.getEId(), detailId, taskId, sqlInfo);
                // Four storage forms are handled; any other sqlType fails the run without a status
                // entry for the detail.
                if (ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name().equals(sqlType)) {
                     try{
                        // One spliced statement, run directly against the executing service in the
                        // stored publish group.
                        executeSqlService.executeSqlDirect(sqlInfo, executeSqlServiceName, rollBackContext.getPublishkitGroupKey());
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    }catch (Exception e){
                        // A failure marks the whole run failed, but the remaining details still
                        // run so as much as possible is undone.
                        totalSuccess = false;
                        detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBack ==>executeSqlDirect occur error, eid:{}, rollback sql:{}, msg:{}", exportConfig.getEId(), sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBack",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBack ==>SPLIT_JOINT_ONE:executeSqlDirect occur error, eid:"
                                        + exportConfig.getEId() + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else if (ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name().equals(sqlType)) {
                    // The stored JSON array is parsed and run in a single call with the trailing
                    // flag set to true.
                    List<String> sqlList = JSON.parseArray(sqlInfo, String.class);
                    try{
                        // If the call throws, the whole detail is marked FAIL; how much of the
                        // list ran is decided inside executeSqlDirect.
                        executeSqlService.executeSqlDirect(sqlList, executeSqlServiceName, rollBackContext.getPublishkitGroupKey(), true);
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    }catch (Exception e){
                        totalSuccess = false;
                        detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBack ==> occur error, eid:{}, rollback sql:{}, msg:{}", exportConfig.getEId(), sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBack",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBack ==>SPLIT_JOINT_LIST:executeSqlDirect occur error, eid:"
                                        + exportConfig.getEId() + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else if (ExecuteSqlTypeEnum.PREPARED_ONE.name().equals(sqlType)) {
                    // A single prepared entity is parsed and run, carrying its own SQL and
                    // parameters.
                    ExecuteSqlEntity executeSqlEntity = JSON.parseObject(sqlInfo, ExecuteSqlEntity.class);
                    try{
                        // A failure here fails the run and adds the message to failMsg.
                        executeSqlService.executeSqlDirectPrepared(executeSqlEntity);
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    }catch (Exception e){
                        totalSuccess = false;
                        detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBack ==> occur error, eid:{}, rollback sql:{}, msg:{}", exportConfig.getEId(), sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBack",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBack ==>PREPARED_ONE:executeSqlDirectPrepared occur error, eid:"
                                        + exportConfig.getEId() + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else if (ExecuteSqlTypeEnum.PREPARED_LIST.name().equals(sqlType)) {
                    // Entities run one at a time in reverse order, and each one overwrites the
                    // detail's status. The status therefore reflects the first entity in the list.
                    // For example, with [e0, e1, e2], if e2 fails and e1 and e0 succeed, the
                    // detail is recorded as SUCCESS while totalSuccess becomes false.
                    List<ExecuteSqlEntity> entityList = JSON.parseArray(sqlInfo, ExecuteSqlEntity.class);
                    // Running the list backwards undoes the records of one batch in reverse order
                    // of storage.
                    for (int k = entityList.size() - 1; k >= 0; k--) {
                        try{
                            executeSqlService.executeSqlDirectPrepared(entityList.get(k));
                            // A successful later entity overwrites an earlier FAIL entry for the
                            // same detail id.
                            detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                        }catch (Exception e){
                            totalSuccess = false;
                            detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                            failMsg.append(e.getMessage()).append("\n");
                            logger.error("doRollBack ==> occur error, eid:{}, rollback sql:{}, msg:{}", exportConfig.getEId(), sqlInfo, e.getMessage(), e);
                            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                    serviceName,
                                    "doRollBack",
                                    getClass().getName(),
                                    applicationModuleName + "InstallerRollBackQueue",
                                    "doRollBack ==>PREPARED_LIST:executeSqlDirectPrepared occur error, eid:"
                                            + exportConfig.getEId() + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                    "");
                        }
                    }
                } else {
                    // An unrecognised sqlType fails the run, yet the detail's runtime is still
                    // recorded below.
                    totalSuccess = false;
                    logger.info("unknown rollback sql-type:{}", sqlType);
                }
                // Elapsed time covers decompression, parsing and execution of this detail.
                detailRunTimeMap.put(detailId, System.currentTimeMillis() - dmlStartTime);
                // 当单次集合数量达到上限则进行回滚信息状态更新
                if (detailStatusMap.size() >= batchSize) {
                    // Once batchSize entries pile up, they are sent as a ROLLING status update and
                    // the maps are cleared. For example, with batchSize 100 and 250 details, two
                    // interim updates of 100 are sent and the last 50 go with the final status.
                    updateRollbackStatus(rollBackContext.getRollbackInfoId(), "", null, RollBackStatusEnum.ROLLING.name(), detailStatusMap, detailRunTimeMap);
                    // Clearing is done only after updateRollbackStatus has serialized the maps, so
                    // the sent payload is unaffected.
                    detailStatusMap.clear();
                    detailRunTimeMap.clear();
                }
            }
        }
        // DML回滚执行后，再回滚DDL
        List<InstallerRollbackInfoDetail> rollbackDetailList = getRollBackSqlFromDb(rollBackContext.getRollbackInfoId(), null);
        // Passing a null eid fetches details without a table filter, and whatever set the remote
        // service returns is replayed here. Before replay, the table names of CREATE_TABLE details
        // are gathered so that column additions on those same tables can be skipped.
        if (CollectionUtils.isNotEmpty(rollbackDetailList)) {
            // 获取创建表的所有表名
            Set<String> createTableEidSet = rollbackDetailList.stream()
                    .filter(detail -> CustomSqlTypeEnum.CREATE_TABLE.name().equalsIgnoreCase(detail.getCategory()))
                    .map(InstallerRollbackInfoDetail::getEid)
                    .collect(Collectors.toSet());
            // 根据batch_num递增排序
            rollbackDetailList = rollbackDetailList.stream()
                    .sorted(Comparator.comparing(InstallerRollbackInfoDetail::getBatchNum))
                    .collect(Collectors.toList());
            // Details are sorted by ascending batchNum and walked from the end, so the newest DDL
            // is undone first. For example, batches 10 (CREATE_TABLE t), 11 (ADD_COLUMN t) and 12
            // (ADD_INDEX t) run as 12, then 11 is skipped, then 10 drops t.
            for (int i = rollbackDetailList.size() - 1; i >= 0; i--) {
                long ddlStartTime = System.currentTimeMillis();
                InstallerRollbackInfoDetail rollbackInfoDetail = rollbackDetailList.get(i);
                Long detailId = rollbackInfoDetail.getId();
                String executeSqlServiceName = rollbackInfoDetail.getExecuteSqlServiceName();
                String eid = rollbackInfoDetail.getEid();
                String sqlType = rollbackInfoDetail.getSqlType();
                String sqlInfo = rollbackInfoDetail.getSqlInfo();
                // 检测详情数据是否ZIP压缩，压缩的数据需要进行解压
                if (StringUtils.startsWith(sqlInfo, "ZIP_")) {
                    sqlInfo = CompressUtils.gunzip(sqlInfo.substring(4));
                }
                // The category decides both the ADD_COLUMN skip and the lenient handling of
                // ADD_INDEX failures.
                String category = rollbackInfoDetail.getCategory();
                // 跳过新建表上的add_column回滚信息，其会随create_table的回滚一并处理
                if (createTableEidSet.contains(eid) && CustomSqlTypeEnum.ADD_COLUMN.name().equalsIgnoreCase(category)) {
                    // Dropping the created table removes its added columns as well, so this detail
                    // is marked SKIP instead of being run.
                    logger.info("doRollBack ==> skip add_column, table:{}, detailId:{}, execute sql:{}", eid, detailId, sqlInfo);
                    // SKIP entries count toward the batchSize flush like any other status.
                    detailStatusMap.put(detailId, RollBackStatusEnum.SKIP.name());
                    detailRunTimeMap.put(detailId, System.currentTimeMillis() - ddlStartTime);
                    continue;
                }
                logger.info("doRollBack ==> DDL table:{}, detailId:{}, execute sql:{}", eid, detailId, sqlInfo);

                // Only the spliced forms are expected for DDL; prepared forms fall through to the
                // unknown-type branch.
                if (ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name().equals(sqlType)) {
                    try {
                        executeSqlService.executeSqlDirect(sqlInfo, executeSqlServiceName, rollBackContext.getPublishkitGroupKey());
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    } catch (Exception e) {
                        // 当执行错误需判断当前所需回滚的DDL操作为add_index，若是则认为添加索引的回滚步骤执行错误无影响
                        if (CustomSqlTypeEnum.ADD_INDEX.name().equalsIgnoreCase(category)) {
                            // A failed index reversal is marked NEEDLESS and does not fail the
                            // run, but its message is still added to failMsg.
                            detailStatusMap.put(detailId, RollBackStatusEnum.NEEDLESS.name());
                        } else {
                            // Any other DDL reversal failure fails the whole run.
                            totalSuccess = false;
                            detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                        }
                        // failMsg collects messages from NEEDLESS and FAIL cases alike, so it can
                        // be non-empty even when the run succeeds.
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBack ==> occur error, eid:{}, rollback sql:{}, msg:{}", eid, sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBack",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBack ==> DDL SPLIT_JOINT_ONE:executeSqlDirect occur error, eid:"
                                        + eid + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else if (ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name().equals(sqlType)) {
                    // The array form runs in one call, with the same ADD_INDEX leniency on
                    // failure.
                    List<String> sqlList = JSON.parseArray(sqlInfo, String.class);
                    try {
                        executeSqlService.executeSqlDirect(sqlList, executeSqlServiceName, rollBackContext.getPublishkitGroupKey(), true);
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    } catch (Exception e) {
                        if (CustomSqlTypeEnum.ADD_INDEX.name().equalsIgnoreCase(category)) {
                            detailStatusMap.put(detailId, RollBackStatusEnum.NEEDLESS.name());
                        } else {
                            totalSuccess = false;
                            detailStatusMap.put(detailId, RollBackStatusEnum.FAIL.name());
                        }
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBack ==> occur error, eid:{}, rollback sql:{}, msg:{}", eid, sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBack",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBack ==> DDL SPLIT_JOINT_LIST:executeSqlDirect occur error, eid:"
                                        + eid + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else {
                    // DDL details stored in a prepared form, or with an unknown sqlType, fail the
                    // run.
                    totalSuccess = false;
                    logger.info("unknown rollback sql-type:{}", sqlType);
                }
                // Skipped details leave the loop earlier with their own runtime entry, so this
                // line covers only the details actually run.
                detailRunTimeMap.put(detailId, System.currentTimeMillis() - ddlStartTime);
                // 当单次集合数量达到上限则进行回滚信息状态更新
                if (detailStatusMap.size() >= batchSize) {
                    // Interim ROLLING flush, the same as in the DML phase.
                    updateRollbackStatus(rollBackContext.getRollbackInfoId(), "", null, RollBackStatusEnum.ROLLING.name(), detailStatusMap, detailRunTimeMap);
                    detailStatusMap.clear();
                    detailRunTimeMap.clear();
                }
            }
        }
        // Total runtime covers both phases, from the start of this method.
        long rollbackRuntime = System.currentTimeMillis() - startTime;
        // The final update carries SUCCESS or FAIL, all collected failure text and whatever
        // statuses remain unflushed.
        updateRollbackStatus(rollBackContext.getRollbackInfoId(), failMsg.toString(), rollbackRuntime,
                totalSuccess ? RollBackStatusEnum.SUCCESS.name() : RollBackStatusEnum.FAIL.name(), detailStatusMap, detailRunTimeMap);
        logger.info("doRollBack ==> End, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
        // True only if no required statement failed and no unknown sqlType was met.
        return totalSuccess;
    }

    /**
     * Wraps a status snapshot into rollback info and sends it with UPDATE_ROLLBACK_STATUS through
     * the configured strategy. Interim calls pass an empty failMsg and a null runtime; only the
     * final call carries both.
     */
    private void updateRollbackStatus(Long rollbackInfoId, String failMsg, Long rollbackRuntime,
                                      String rollStatus, Map<Long, String> detailStatusMap, Map<Long, Long> detailRunTimeMap) {
        InstallerRollbackInfo rollbackInfo = new InstallerRollbackInfo();
        rollbackInfo.setId(rollbackInfoId);
        rollbackInfo.setFailMsg(failMsg);
        rollbackInfo.setRollbackRuntime(rollbackRuntime);
        rollbackInfo.setRollStatus(rollStatus);
        // The maps are serialized below, before this method returns, so callers may clear them
        // right after the call.
        rollbackInfo.setDetailStatusMap(detailStatusMap);
        rollbackInfo.setDetailRunTimeMap(detailRunTimeMap);
        RollBackDataStoreContext rollBackDataStoreContext
                = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.UPDATE_ROLLBACK_STATUS);
        // Serialization captures the map contents at this moment; later changes by the caller do
        // not affect the sent payload.
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfo));
        rollbackDataStore(rollBackDataStoreContext);
    }

    /**
     * Replays details for every table in referEids using the caller's own context. Any execution
     * failure is marked NEEDLESS, and the final status is always SUCCESS; failure text is still
     * collected in failMsg.
     */
    private void doRollBackForCustomDml(InstallerRollBackContext rollBackContext) {
        long startTime = System.currentTimeMillis();
        Long taskId = rollBackContext.getTaskId();
        String serviceName = rollBackContext.getServiceName();
        String newExportId = rollBackContext.getNewExportId();
        // The batch size falls back to the configured default, as in the main path.
        Integer batchSize = rollBackContext.getBatchSize();
        if (null == batchSize) {
            batchSize = rollBackConfig.getBatchSize();
        }
        logger.info("doRollBackForCustomDml ==> Start, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
        // 获取所有涉及回滚的表
        Set<String> referEids = getReferEids(rollBackContext);
        // An empty set is only logged; the final status update is still sent, with empty maps.
        if (CollectionUtils.isEmpty(referEids)) {
            logger.info("doRollBackForCustomDml ==> eid is empty, no data rollback, taskId:{}", taskId);
        }
        // 单条数据回滚信息的执行情况记录
        Map<Long, String> detailStatusMap = new HashMap<>();
        Map<Long, Long> detailRunTimeMap = new HashMap<>();
        // 回滚失败信息
        StringBuilder failMsg = new StringBuilder();
        // The table order comes from a set, so no table ordering is guaranteed here, unlike the
        // config-ordered main path.
        for (String referEid : referEids){
            // A null rollbackInfoId on the caller's context yields an empty list for every table.
            List<InstallerRollbackInfoDetail> rollbackDetailList = getRollBackSqlFromDb(rollBackContext.getRollbackInfoId(), referEid);
            if (CollectionUtils.isEmpty(rollbackDetailList)) {
                logger.info("doRollBackForCustomDml ==> {}, no data rollback, taskId:{}", referEid, taskId);
                continue;
            }
            // 根据数据插入从最后一条数据开始删除，避免当一个字段值更新超过两次时，第一次的更新回滚反而将最新的数据回滚的情景
            for (int j = rollbackDetailList.size() - 1; j >= 0; j--) {
                // Details within each table still run last-stored first.
                long detailStartTime = System.currentTimeMillis();
                // 获取单条回滚数据的详细信息
                InstallerRollbackInfoDetail rollbackInfoDetail = rollbackDetailList.get(j);
                Long detailId = rollbackInfoDetail.getId();
                String sqlType = rollbackInfoDetail.getSqlType();
                String sqlInfo = rollbackInfoDetail.getSqlInfo();
                // 检测详情数据是否ZIP压缩，压缩的数据需要进行解压
                if (StringUtils.startsWith(sqlInfo, "ZIP_")) {
                    sqlInfo = CompressUtils.gunzip(sqlInfo.substring(4));
                }
                String executeSqlServiceName = rollbackInfoDetail.getExecuteSqlServiceName();
                if (StringUtils.isBlank(executeSqlServiceName)) {
                    // Without a per-detail service name, the context's serviceName runs the SQL.
                    executeSqlServiceName = serviceName;
                }
                logger.info("doRollBackForCustomDml ==> table:{}, detailId:{}, taskId:{}, ready execute sql:{}", referEid, detailId, taskId, sqlInfo);
                // 自定义dml回滚执行异常时标记为无需回滚，不影响整体结果
                if (ExecuteSqlTypeEnum.SPLIT_JOINT_ONE.name().equals(sqlType)) {
                    try {
                        executeSqlService.executeSqlDirect(sqlInfo, executeSqlServiceName, rollBackContext.getPublishkitGroupKey());
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    } catch (Exception e) {
                        // A custom DML failure never fails the run; it is recorded as NEEDLESS.
                        detailStatusMap.put(detailId, RollBackStatusEnum.NEEDLESS.name());
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBackForCustomDml ==>SPLIT_JOINT_ONE occur error, eid:{}, rollback sql:{}, msg:{}", referEid, sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBackForCustomDml",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBackForCustomDml ==>SPLIT_JOINT_ONE occur error, eid:"
                                        + referEid + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else if (ExecuteSqlTypeEnum.SPLIT_JOINT_LIST.name().equals(sqlType)) {
                    List<String> sqlList = JSON.parseArray(sqlInfo, String.class);
                    try {
                        executeSqlService.executeSqlDirect(sqlList, executeSqlServiceName, rollBackContext.getPublishkitGroupKey(), true);
                        detailStatusMap.put(detailId, RollBackStatusEnum.SUCCESS.name());
                    } catch (Exception e) {
                        // The list form gets the same NEEDLESS treatment.
                        detailStatusMap.put(detailId, RollBackStatusEnum.NEEDLESS.name());
                        failMsg.append(e.getMessage()).append("\n");
                        logger.error("doRollBackForCustomDml ==>SPLIT_JOINT_LIST occur error, eid:{}, rollback sql:{}, msg:{}", referEid, sqlInfo, e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                                serviceName,
                                "doRollBackForCustomDml",
                                getClass().getName(),
                                applicationModuleName + "InstallerRollBackQueue",
                                "doRollBackForCustomDml ==>SPLIT_JOINT_LIST occur error, eid:"
                                        + referEid + ", rollback sql:" + sqlInfo + ";" + e.getMessage(),
                                "");
                    }
                } else {
                    // Prepared or unknown types are only logged, get no status entry, and do not
                    // affect the result.
                    logger.info("doRollBackForCustomDml unknown rollback sql-type:{}", sqlType);
                }
                detailRunTimeMap.put(detailId, System.currentTimeMillis() - detailStartTime);
                // 当单次集合数量达到上限则进行回滚信息状态更新
                if (detailStatusMap.size() >= batchSize) {
                    // Interim ROLLING flush every batchSize entries, as in the main path.
                    updateRollbackStatus(rollBackContext.getRollbackInfoId(), "", null, RollBackStatusEnum.ROLLING.name(), detailStatusMap, detailRunTimeMap);
                    detailStatusMap.clear();
                    detailRunTimeMap.clear();
                }
            }
        }
        long rollbackRuntime = System.currentTimeMillis() - startTime;
        // Always reports SUCCESS, together with any collected failure text.
        updateRollbackStatus(rollBackContext.getRollbackInfoId(), failMsg.toString(), rollbackRuntime,
                RollBackStatusEnum.SUCCESS.name(), detailStatusMap, detailRunTimeMap);
        logger.info("doRollBackForCustomDml ==> End, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
    }

    /**
     * Calls preHandle on each registered handler in list order. A handler's exception is logged
     * and recorded, and the remaining handlers still run.
     */
    private void processingBeforeRollBack(InstallerRollBackContext rollBackContext, List<EbInstallerRollBackHandleService> rollBackHandleServiceList) {
        if (CollectionUtils.isEmpty(rollBackHandleServiceList)) {
            logger.info("processingBeforeRollBack rollBackHandleServiceList is empty");
            return;
        }
        if (Objects.isNull(rollBackContext)) {
            logger.info("processingBeforeRollBack rollBackContext is null");
            return;
        }
        Long taskId = rollBackContext.getTaskId();
        String serviceName = rollBackContext.getServiceName();
        String newExportId = rollBackContext.getNewExportId();
        logger.info("processingBeforeRollBack ==> start, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());

        // Every handler sees the same context object, so a pre-hook's changes are visible to the
        // rollback and later hooks.
        for (EbInstallerRollBackHandleService rollBackHandle : rollBackHandleServiceList) {
            try {
                rollBackHandle.preHandle(rollBackContext);
            } catch (Exception e) {
                logger.error("rollBack preHandle ==> occur error, taskId:{}, serviceName:{}, newExportId:{}, class:{}", taskId, serviceName, newExportId, rollBackHandle.getClass().getName(), e);
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                        serviceName,
                        "processingBeforeRollBack",
                        rollBackHandle.getClass().getName(),
                        applicationModuleName + " rollBack preHandle",
                        "processingBeforeRollBack ==> rollBack preHandle occur error, " + e.getMessage(),
                        "");
            }
        }
        logger.info("processingBeforeRollBack ==> end, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());
    }

    /**
     * Runs rollBackCallback on each handler; doRollBack calls it only when the rollback reported
     * full success.
     */
    private void processingAfterSuccessRollBack(InstallerRollBackContext rollBackContext, List<EbInstallerRollBackHandleService> rollBackHandleServiceList) {
        if (CollectionUtils.isEmpty(rollBackHandleServiceList)) {
            logger.info("processingAfterSuccessRollBack rollBackHandleServiceList is empty");
            return;
        }
        if (Objects.isNull(rollBackContext)) {
            logger.info("processingAfterSuccessRollBack rollBackContext is null");
            return;
        }
        Long taskId = rollBackContext.getTaskId();
        String serviceName = rollBackContext.getServiceName();
        String newExportId = rollBackContext.getNewExportId();
        logger.info("processingAfterSuccessRollBack ==> start, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());

        for (EbInstallerRollBackHandleService rollBackHandle : rollBackHandleServiceList) {
            try {
                // A callback failure is recorded and does not change the rollback result already
                // returned.
                rollBackHandle.rollBackCallback(rollBackContext);
            } catch (Exception e) {
                logger.error("rollBackCallback ==> occur error, taskId:{}, serviceName:{}, newExportId:{}, class:{}", taskId, serviceName, newExportId, rollBackHandle.getClass().getName(), e);
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                        serviceName,
                        "processingAfterSuccessRollBack",
                        rollBackHandle.getClass().getName(),
                        applicationModuleName + " rollBackCallback",
                        "processingAfterSuccessRollBack ==> rollBackCallback occur error, " + e.getMessage(),
                        "");
            }
        }
        logger.info("processingAfterSuccessRollBack ==> end, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());
    }

    /**
     * Runs postHandle on each handler. It is called from doRollBack's finally block, so it runs
     * after success, failure or an exception.
     */
    private void processingAfterRollBack(InstallerRollBackContext rollBackContext, List<EbInstallerRollBackHandleService> rollBackHandleServiceList) {
        if (CollectionUtils.isEmpty(rollBackHandleServiceList)) {
            logger.info("processingAfterRollBack rollBackHandleServiceList is empty");
            return;
        }
        if (Objects.isNull(rollBackContext)) {
            logger.info("processingAfterRollBack rollBackContext is null");
            return;
        }
        Long taskId = rollBackContext.getTaskId();
        String serviceName = rollBackContext.getServiceName();
        String newExportId = rollBackContext.getNewExportId();
        logger.info("processingAfterRollBack ==> start, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());

        for (EbInstallerRollBackHandleService rollBackHandle : rollBackHandleServiceList) {
            try {
                // Per-handler errors are isolated in the same way as the other hook phases.
                rollBackHandle.postHandle(rollBackContext);
            } catch (Exception e) {
                logger.error("rollBack postHandle ==> occur error, taskId:{}, serviceName:{}, newExportId:{}, class:{}", taskId, serviceName, newExportId, rollBackHandle.getClass().getName(), e);
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId),
                        serviceName,
                        "processingAfterRollBack",
                        rollBackHandle.getClass().getName(),
                        applicationModuleName + " rollBack postHandle",
                        "processingAfterRollBack ==> rollBack postHandle occur error, " + e.getMessage(),
                        "");
            }
        }
        logger.info("processingAfterRollBack ==> end, taskId:{}, serviceName:{}, newExportId:{}, size:{}", taskId, serviceName, newExportId, rollBackHandleServiceList.size());
    }

    /**
     * 初始化自定义DML回滚基础信息
     * @param rollBackContext 控制发布信息，服务名/新应用id/任务id等信息
     */
    public void initCustomDmlRollBackInfo(InstallerRollBackContext rollBackContext) {
        // Idempotent: if a base context for this export, service and task is already cached or
        // persisted, nothing is created. The lookup may make an RPC call on a cache miss.
        if (Objects.nonNull(getRollBackBaseInfoCache(rollBackContext))) {
            return;
        }
        // Marks the context so doRollBackCountSuccess sends it down the custom DML path.
        rollBackContext.setCustomDml(true);
        // 根据ID生成字段存储回滚信息，适用于再应用发布流程自动处理的自定义的dml
        InstallerRollbackInfo rollbackInfo = new InstallerRollbackInfo();
        // A caller-supplied rollbackInfoId is kept; otherwise a new id is generated and written
        // back onto the context.
        Long rollbackInfoId = rollBackContext.getRollbackInfoId();
        if (Objects.isNull(rollbackInfoId)) {
            rollbackInfoId = IdGenerator.generate();
            rollBackContext.setRollbackInfoId(rollbackInfoId);
        }
        rollbackInfo.setId(rollbackInfoId);
        rollbackInfo.setCreator(rollBackContext.getEmployeeId());
        rollbackInfo.setTenantKey(rollBackContext.getTenantKey());
        rollbackInfo.setTaskId(rollBackContext.getTaskId());
        rollbackInfo.setNewExportId(rollBackContext.getNewExportId());
        rollbackInfo.setServiceName(rollBackContext.getServiceName());
        // The publish group is fixed to "0" for custom SQL base info.
        rollbackInfo.setPublishGroupKey("0");
        // "CUSTOM_SQL" is the marker getRollBackBaseInfoCache checks when it rebuilds a context
        // from the database; it then creates a minimal custom-DML context instead of parsing JSON.
        rollbackInfo.setRollbackInfo("CUSTOM_SQL");
        // 由于自定义SQL回滚有且只有数据库存储的方式，故此策略固定
        rollbackInfo.setStoreMode(RollBackStoreModeEnum.DB.name());
        RollBackDataStoreContext rollBackDataStoreContext = new RollBackDataStoreContext();
        rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_INFO);
        rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfo));
        // Always persisted, whatever the store mode, since custom DML details are stored only in
        // the database.
        rollbackDataStore(rollBackDataStoreContext);
        // 此时或为首次存储至缓存，需同步存储至缓存
        EiBaseCacheUtils.cacheValue("ebuilder-installer", rollBackBaseKey(rollBackContext),
                rollBackContext, rollBackConfig.getCacheTime());
    }

    /**
     *
     * @param installerContext 安装器上下文信息
     * @param exportConfigList 安装所需表信息
     */
    public void initRollBackBaseInfo(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigList) {
        // Creates the base rollback context for an install. It is persisted when the store mode is
        // DB or cachePersistence is on, and always cached for the configured time.
        InstallerRollBackContext rollBackContext = new InstallerRollBackContext(installerContext, exportConfigList);
        RollBackStoreModeEnum storeMode = rollBackConfig.getStoreMode();
        // In pure cache mode nothing is persisted, so a later cache expiry leaves the base info
        // unrecoverable.
        if (RollBackStoreModeEnum.DB.equals(storeMode) || rollBackConfig.getCachePersistence()) {
            InstallerRollbackInfo rollbackInfo = new InstallerRollbackInfo(rollBackContext);
            // The store mode is recorded on the persisted info.
            rollbackInfo.setStoreMode(storeMode.name());
            RollBackDataStoreContext rollBackDataStoreContext = new RollBackDataStoreContext();
            rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_INFO);
            rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfo));
            rollbackDataStore(rollBackDataStoreContext);
        }
        // Caching the context lets the detail store methods find the rollbackInfoId without an RPC
        // call.
        EiBaseCacheUtils.cacheValue("ebuilder-installer", rollBackBaseKey(rollBackContext),
                rollBackContext, rollBackConfig.getCacheTime());
    }

    /**
     * Replaces the export config list on an existing base context, persisting and re-caching it,
     * or initialises a new one when none exists.
     */
    public void refreshRollBackBaseInfo(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigList) {
        InstallerRollBackContext rollBackContext = getRollBackBaseInfoCache(installerContext);
        if (Objects.isNull(rollBackContext)) {
            // Without an existing context this behaves like initRollBackBaseInfo.
            initRollBackBaseInfo(installerContext, exportConfigList);
        } else {
            if (RollBackStoreModeEnum.DB.equals(rollBackConfig.getStoreMode()) || rollBackConfig.getCachePersistence()) {
                // The new list replaces the old one completely; tables absent from it are found at
                // replay only through referEids.
                rollBackContext.setExportConfigList(exportConfigList);
                InstallerRollbackInfo rollbackInfo = new InstallerRollbackInfo(rollBackContext);
                RollBackDataStoreContext rollBackDataStoreContext = new RollBackDataStoreContext();
                rollBackDataStoreContext.setMethodEnum(RollBackDataStoreMethodEnum.SAVE_INFO);
                rollBackDataStoreContext.setContext(JSON.toJSONString(rollbackInfo));
                // Re-saves the base info with the same id, so the persisted row reflects the new
                // config list.
                rollbackDataStore(rollBackDataStoreContext);
            }
            EiBaseCacheUtils.cacheValue("ebuilder-installer", rollBackBaseKey(rollBackContext),
                    rollBackContext, rollBackConfig.getCacheTime());
        }

    }

    /**
     *
     * @param newExportId 新应用id，或生成的存储到新库中的emid
     * @param serviceName 服务名，每个回滚的实现都只属于单一的服务
     * @return 回滚信息上下文
     */
    private InstallerRollBackContext getRollBackBaseInfoCache(String newExportId, String serviceName, Long taskId) {
        // Looks up the base context in the cache first. On a miss it asks the remote service,
        // takes the first returned row and rebuilds a context, either the minimal CUSTOM_SQL form
        // or the JSON stored in rollbackInfo, then re-caches it. RPC errors and empty results give
        // null.
        String cacheKey = rollBackBaseKey(newExportId, serviceName, taskId);
        // The cached value may be a context object or its JSON string; both cases are handled
        // below.
        Object cache = EiBaseCacheUtils.getCacheValue("ebuilder-installer", cacheKey);
        if (Objects.isNull(cache)) {
            logger.info("getRollBackBaseInfoCache ==> not find rollbackBaseInfo from cache, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
            try {
                WeaResult<List<InstallerRollbackInfo>> result
                        = installerRpcService.getRollbackBaseInfo(taskId, newExportId, serviceName);
                // Only a SUCCESS code is used; other codes fall through to the null return.
                if (result.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                    List<InstallerRollbackInfo> list = result.getData();
                    if (CollectionUtils.isNotEmpty(list)) {
                        // When several rows come back, only the first is used.
                        InstallerRollbackInfo installerRollbackInfo = list.get(0);
                        String rollbackInfo = installerRollbackInfo.getRollbackInfo();
                        InstallerRollBackContext rollBackContext;
                        // The custom SQL marker yields a context that carries only the id and the
                        // custom-DML flag, with no export configs.
                        if (StringUtils.equals("CUSTOM_SQL", rollbackInfo)) {
                            rollBackContext = new InstallerRollBackContext();
                            rollBackContext.setRollbackInfoId(installerRollbackInfo.getId());
                            rollBackContext.setCustomDml(true);
                        } else {
                            // Otherwise rollbackInfo holds the serialized
                            // InstallerRollBackContext.
                            rollBackContext = JSON.parseObject(rollbackInfo, InstallerRollBackContext.class);
                        }
                        // Re-caching avoids repeated RPC lookups for later batches of the same
                        // task.
                        if (Objects.nonNull(rollBackContext)) {
                            // 将回滚信息根据配置支持的时间存储至缓存
                            EiBaseCacheUtils.cacheValue("ebuilder-installer", rollBackBaseKey(rollBackContext),
                                    rollBackContext, rollBackConfig.getCacheTime());
                        }
                        return rollBackContext;
                    }
                }
            } catch (Exception e) {
                // A no-provider RPC error is logged separately from other exceptions; both lead to
                // the null return.
                if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                    logger.error("getRollbackBaseInfo, 远程调用rpc失败：{}", e.getMessage(), e);
                } else {
                    logger.error("getRollbackBaseInfo, Exception:{}", e.getMessage(), e);
                }
            }
            logger.info("getRollBackBaseInfoCache ==> not find rollbackBaseInfo from db, taskId:{}, serviceName:{}, newExportId:{}", taskId, serviceName, newExportId);
            // Null means no base info was found; callers store details with a null rollbackInfoId
            // or skip the rollback.
            return null;
        }
        // A String cache value is parsed back into a context with no extra parser features.
        if (cache instanceof String) {
            return JSON.parseObject(Util.null2String(cache), new TypeReference<InstallerRollBackContext>() {}, new Feature[0]);
        }
        // Any other non-null value is cast directly.
        return (InstallerRollBackContext) cache;
    }

    /**
     *
     * @param rollBackContext 当前的回滚上下文信息
     * @return 回滚信息上下文
     */
    private InstallerRollBackContext getRollBackBaseInfoCache(InstallerRollBackContext rollBackContext) {
        // Keyed by the rollback context's own newExportId, serviceName and taskId.
        return getRollBackBaseInfoCache(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId());
    }

    /**
     *
     * @param installerContext 安装器上下文信息
     * @return 回滚信息上下文
     */
    private InstallerRollBackContext getRollBackBaseInfoCache(EbuilderInstallerContext installerContext) {
        // A blank newExportId falls back to newAppId as a string; the same fallback is used by
        // every key built from an installer context.
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            // A null newAppId at this point throws NullPointerException.
            newExportId = installerContext.getNewAppId().toString();
        }
        return getRollBackBaseInfoCache(newExportId, installerContext.getServiceName(), installerContext.getTaskId());
    }

    /**
     * 根据基础回滚信息上下文获取回滚信息ID供后续的sql存储使用
     * @param installerContext 安装器上下文信息
     * @return 回滚信息ID
     */
    private Long getRollBackBaseInfoId(EbuilderInstallerContext installerContext) {
        // 正常情况下基础结构已经生成并存储，若为null则可能为存储失败或配置异常开启
        InstallerRollBackContext rollBackBaseInfoCache = getRollBackBaseInfoCache(installerContext);
        // Null here means base info was never initialised or could not be fetched; details stored
        // with it cannot be found by rollbackInfoId later.
        if (Objects.isNull(rollBackBaseInfoCache)) {
            logger.info("getRollBackBaseInfoId ==> not find rollbackBaseInfo, taskId:{}, serviceName:{}, newExportId:{}",
                    installerContext.getTaskId(), installerContext.getServiceName(),
                    installerContext.getNewExportId());
            // The null is passed on as the detail's rollbackInfoId.
            return null;
        }
        return rollBackBaseInfoCache.getRollbackInfoId();
    }

    /**
     * Same lookup for custom DML, keyed by the DML context's current service name; no id is
     * generated when none is found.
     */
    private Long getCustomDmlRollBackInfoId(CustomDmlSqlContext customDmlSqlContext) {
        // 正常情况下基础结构已经生成并存储，若为null则可能为存储失败或配置异常开启，在custom_sql的情况下不允许生成新的Id
        InstallerRollBackContext rollBackBaseInfoCache = getRollBackBaseInfoCache(customDmlSqlContext.getNewExportId(),
                customDmlSqlContext.getCurrentServiceName(), customDmlSqlContext.getTaskId());
        // A missing base context is only logged; the detail is still stored, with a null id.
        if (Objects.isNull(rollBackBaseInfoCache)) {
            logger.info("getCustomDmlRollBackInfoId ==> not find rollbackInfo, taskId:{}, serviceName:{}, newExportId:{}",
                    customDmlSqlContext.getTaskId(), customDmlSqlContext.getCurrentServiceName(), customDmlSqlContext.getNewExportId());
            return null;
        }
        return rollBackBaseInfoCache.getRollbackInfoId();
    }

    /**
     *
     * @param newExportId 新应用id，或生成的存储到新库中的emid
     * @param serviceName 服务名，每个回滚的实现都只属于单一的服务
     * @return 回滚信息ddl缓存字段
     */
    private String rollBackDdlTableKey(String newExportId, String serviceName, Long taskId) {
        // For example, newExportId "123", service "svcA" and taskId 9 give
        // "RollBack:ddl:123:svcA:9".
        return "RollBack:ddl:" + newExportId + ":" + serviceName+":"+taskId;
    }

    /**
     *
     * @param installerContext 安装器上下文信息
     * @return 回滚信息ddl缓存字段
     */
    private String rollBackDdlTableKey(EbuilderInstallerContext installerContext) {
        // Uses the same blank-newExportId fallback to newAppId.
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        return rollBackDdlTableKey(newExportId, installerContext.getServiceName(), installerContext.getTaskId());
    }

    /**
     *
     * @param rollBackContext 安装器上下文信息
     * @return 回滚信息ddl缓存字段
     */
    private String rollBackDdlTableKey(InstallerRollBackContext rollBackContext) {
        return rollBackDdlTableKey(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId());
    }

    /**
     *
     * @param rollBackContext 每个回滚的实现都只属于单一的服务
     * @return 已创建表
     */
    private Set<String> getRollBackDdlTable(InstallerRollBackContext rollBackContext) {
        // Reads the set of table names recorded by DDL cache stores; a cache miss gives a new
        // empty set.
        String rollDdlTableKey = rollBackDdlTableKey(rollBackContext);
        Object cache = baseCache.get("ebuilder-installer", rollDdlTableKey);
        if (Objects.isNull(cache)) {
            return new HashSet<>();
        }
        // The cached object is returned as is, without a copy.
        return (Set<String>) cache;
    }
    /**
     *
     * @param installerContext 安装器上下文信息
     * @return 已创建表
     */
    private Set<String> getRollBackDdlTable(EbuilderInstallerContext installerContext) {
        // The installer-context variant, used by addRollBackDdlTable for its read-modify-write.
        String rollDdlTableKey = rollBackDdlTableKey(installerContext);
        Object cache = baseCache.get("ebuilder-installer", rollDdlTableKey);
        if (Objects.isNull(cache)) {
            return new HashSet<>();
        }
        return (Set<String>) cache;
    }

    /**
     * 新增新建的表名
     * @param installerContext
     * @param tableName
     */
    private void addRollBackDdlTable(EbuilderInstallerContext installerContext, String tableName) {
        // Read-modify-write of the DDL table set under a lock on the DDL key itself, separate from
        // the caller's per-table lock, since every table of the task shares this set.
        String rollDdlTableKey = rollBackDdlTableKey(installerContext);
        // If the lock is not acquired, the update still runs unlocked.
        boolean locked = lockUtil.tryLock(rollDdlTableKey);
        try {
            // A set ignores duplicates, so storing DDL for the same table twice leaves one entry.
            Set<String> tableNames = getRollBackDdlTable(installerContext);
            tableNames.add(tableName);
            // Writing back also refreshes the set's TTL.
            baseCache.set("ebuilder-installer", rollDdlTableKey, tableNames, rollBackConfig.getCacheTime());
        } finally {
            if (locked) {
                lockUtil.unLock(rollDdlTableKey);
            }
        }

    }

    /**
     *
     * @param newExportId 新应用id，或生成的存储到新库中的emid
     * @param serviceName 服务名，每个回滚的实现都只属于单一的服务
     * @return 回滚基础信息
     */
    private String rollBackBaseKey(String newExportId, String serviceName, Long taskId) {
        // For example, "123", "svcA" and 9 give "RollBack:base:123:svcA:9".
        return "RollBack:base:" + newExportId + ":" + serviceName + ":" + taskId;
    }

    /**
     * 获取缓存基础KEY
     * @param rollBackContext 安装器上下文信息
     * @return 回滚基础信息
     */
    private String rollBackBaseKey(InstallerRollBackContext rollBackContext) {
        // Must match the key built by the installer-context lookups, so a base context cached here
        // is found by the detail store methods.
        return rollBackBaseKey(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId());
    }

    /**
     *
     * @param newExportId 新应用id，或生成的存储到新库中的emid
     * @param serviceName 服务名，每个回滚的实现都只属于单一的服务
     * @param eid 所属表
     * @return sql缓存KEY
     */
    private String rollBackSqlKey(String newExportId, String serviceName, Long taskId, String eid) {
        // For example, "123", "svcA", 9 and "t_order" give "RollBack:sql:123:svcA:9:t_order".
        return "RollBack:sql:" + newExportId + ":" + serviceName + ":" + taskId + ":" + eid;
    }

    /**
     *
     * @param installerContext 安装器上下文信息
     * @return sql缓存KEY
     */
    private String rollBackSqlKey(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        // Table-level key for DML reversals, using the export config's eid.
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        return rollBackSqlKey(newExportId, installerContext.getServiceName(), installerContext.getTaskId(), exportConfig.getEId());
    }

    /**
     *
     * @param installerContext 安装器上下文信息
     * @return sql缓存KEY
     */
    private String rollBackSqlKey(EbuilderInstallerContext installerContext, DdlTableContext ddlTableContext) {
        // DDL variant: the table name fills the eid position.
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        return rollBackSqlKey(newExportId, installerContext.getServiceName(), installerContext.getTaskId(), ddlTableContext.getTableName());
    }

    /**
     *
     * @param rollBackContext 迁移上下文信息
     * @param exportConfig 所属表
     * @return sql缓存KEY
     */
    private String rollBackSqlKey(InstallerRollBackContext rollBackContext, ExportConfig exportConfig) {
        // Rollback-context variant of the same key.
        return rollBackSqlKey(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId(), exportConfig.getEId());
    }

    /**
     * Prepared entities live under their own key family, so a table can hold both a string list
     * and an entity list.
     */
    private String rollBackSqlPreparedKey(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        return rollBackSqlPreparedKey(newExportId, installerContext.getServiceName(), installerContext.getTaskId(), exportConfig.getEId());
    }

    private String rollBackSqlPreparedKey(InstallerRollBackContext rollBackContext, ExportConfig exportConfig) {
        return rollBackSqlPreparedKey(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId(), exportConfig.getEId());
    }

    private String rollBackSqlPreparedKey(String newExportId, String serviceName, Long taskId, String eid) {
        // For example, "123", "svcA", 9 and "t_order" give "RollBack:prepared:123:svcA:9:t_order".
        return "RollBack:prepared:" + newExportId + ":" + serviceName + ":" + taskId + ":" + eid;
    }

    /**
     * Replaces the whole cached string list and resets its TTL.
     */
    private void setRollBackSqlCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> sql) {
        String cacheKey = rollBackSqlKey(installerContext, exportConfig);
        // 存储的sql回滚信息按配置时间缓存
        baseCache.set("ebuilder-installer", cacheKey, sql, rollBackConfig.getCacheTime());
    }

    private void setRollBackSqlCache(EbuilderInstallerContext installerContext, DdlTableContext ddlTableContext, List<String> sql) {
        String cacheKey = rollBackSqlKey(installerContext, ddlTableContext);
        // 存储的sql回滚信息按配置时间缓存
        baseCache.set("ebuilder-installer", cacheKey, sql, rollBackConfig.getCacheTime());
    }

    /**
     * Returns the cached string list, or a new empty list on a miss; callers append to it and
     * write it back with setRollBackSqlCache.
     */
    private List<String> getRollBackSqlCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        String rollBackSqlKey = rollBackSqlKey(installerContext, exportConfig);
        Object cache = baseCache.get("ebuilder-installer", rollBackSqlKey);
        if (Objects.isNull(cache)) {
            return new ArrayList<>();
        }
        // The unchecked cast assumes only string lists are stored under the sql key family.
        return (List<String>) cache;
    }

    private List<String> getRollBackSqlCache(EbuilderInstallerContext installerContext, DdlTableContext ddlTableContext) {
        String rollBackSqlKey = rollBackSqlKey(installerContext, ddlTableContext);
        Object cache = baseCache.get("ebuilder-installer", rollBackSqlKey);
        if (Objects.isNull(cache)) {
            return new ArrayList<>();
        }
        return (List<String>) cache;
    }

    /**
     * Rollback-context variant that takes a plain table name.
     */
    private List<String> getRollBackSqlCache(InstallerRollBackContext rollBackContext, String tableName) {
        String rollBackSqlKey = rollBackSqlKey(rollBackContext.getNewExportId(), rollBackContext.getServiceName(), rollBackContext.getTaskId(), tableName);
        Object cache = baseCache.get("ebuilder-installer", rollBackSqlKey);
        if (Objects.isNull(cache)) {
            return new ArrayList<>();
        }
        return (List<String>) cache;
    }

    /**
     * Replaces the whole cached entity list and resets its TTL.
     */
    private void setRollBackSqlPreparedCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<ExecuteSqlEntity> sql) {
        String cacheKey = rollBackSqlPreparedKey(installerContext, exportConfig);
        // 存储的sql回滚信息按配置时间缓存
        baseCache.set("ebuilder-installer", cacheKey, sql, rollBackConfig.getCacheTime());
    }

    /**
     * Returns the cached entity list, or a new empty list on a miss, for append-and-write-back.
     */
    private List<ExecuteSqlEntity> getRollBackSqlPreparedCache(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        String cacheKey = rollBackSqlPreparedKey(installerContext, exportConfig);
        Object cache = baseCache.get("ebuilder-installer", cacheKey);
        if (Objects.isNull(cache)) {
            return new ArrayList<>();
        }
        return (List<ExecuteSqlEntity>) cache;
    }

    /**
     * 通过rpc从数据库中获取回滚所需sql，失败时按ID逐条获取，再失败时从缓存获取
     * @param rollBackInfoId
     * @return
     */
    private List<InstallerRollbackInfoDetail> getRollBackSqlFromDb(Long rollBackInfoId, String eid) {
        // Fetches the stored details for a rollback info and table. A null id gives an empty list.
        // The per-id fallbacks run only when the bulk call throws; a non-success result without an
        // exception goes straight to the empty list.
        if (Objects.isNull(rollBackInfoId)) {
            return new ArrayList<>();
        }
        try {
            WeaResult<List<InstallerRollbackInfoDetail>> result
                    = installerRpcService.getRollbackDetail(rollBackInfoId, eid);
            // On success, the remote data is returned as is, including its order and possibly
            // null.
            if (result.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                return result.getData();
            }
        } catch (Exception e) {
            // Classifies the bulk failure for logging, then tries the id-by-id route.
            if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                logger.error("getRollbackDetail, 远程调用rpc失败：{}", e.getMessage(), e);
            } else {
                logger.error("getRollbackDetail, Exception:{}", e.getMessage(), e);
            }
            // Fetches only the detail ids, then each detail separately, so one bad row does not
            // block the others.
            try {
                WeaResult<List<Long>> result
                        = installerRpcService.getRollbackDetailIds(rollBackInfoId, eid);
                if (result.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                    List<Long> ids = result.getData();
                    if (CollectionUtils.isNotEmpty(ids)) {
                        // Details that cannot be fetched become null and are filtered out, so the
                        // returned list can be shorter than the id list while keeping its order.
                        return ids.stream().map(x -> {
                            try {
                                WeaResult<InstallerRollbackInfoDetail> dbResult
                                        = installerRpcService.getRollbackDetailById(x);
                                // A non-success code for one id drops that detail without trying
                                // the cache route.
                                if (dbResult.getCode() != WeaResultCodeEnum.SUCCESS.getCode()) {
                                    return null;
                                }
                                return dbResult.getData();
                            } catch (Exception e1) {
                                if (WeaverDubboSentinelUtil.isRpcNoProviderException(e1)) {
                                    logger.error("getRollbackDetailById, 远程调用rpc失败：{}", e1.getMessage(), e1);
                                } else {
                                    logger.error("getRollbackDetailById, Exception:{}", e1.getMessage(), e1);
                                }
                                // Last resort for an id: the remote service returns a cache
                                // location and the detail is read from the local cache.
                                try {
                                    WeaResult<String> cacheResult
                                            = installerRpcService.getRollbackDetailByIdCache(x);
                                    if (cacheResult.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                                        String data = cacheResult.getData();
                                        logger.info(data);
                                        // The data is split at the first '+' into cache module and
                                        // key. For example, "a+b+c" gives module "a" and key
                                        // "b+c"; data without '+' makes substring throw, which the
                                        // catch below turns into null.
                                        int index = data.indexOf("+");
                                        // The cached object is cast to a detail; a value of any
                                        // other type throws, and the catch below turns that into
                                        // null.
                                        Object cache = baseCache.get(data.substring(0, index), data.substring(index+1));
                                        if (Objects.nonNull(cache)) {
                                            return (InstallerRollbackInfoDetail) cache;
                                        }
                                    }
                                    logger.info("未成功获取到回滚数据");
                                    return null;
                                } catch (Exception e2) {
                                    if (WeaverDubboSentinelUtil.isRpcNoProviderException(e2)) {
                                        logger.error("getRollbackDetailByIdCache, 远程调用rpc失败：{}", e2.getMessage(), e2);
                                    } else {
                                        logger.error("getRollbackDetailByIdCache, Exception:{}", e2.getMessage(), e2);
                                    }
                                    return null;
                                }
                            }
                        })
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());
                    }
                }
            } catch (Exception ex) {
                if (WeaverDubboSentinelUtil.isRpcNoProviderException(ex)) {
                    logger.error("getRollbackDetailIds, 远程调用rpc失败：{}", ex.getMessage(), ex);
                } else {
                    logger.error("getRollbackDetailIds, Exception:{}", ex.getMessage(), ex);
                }
            }

        }
        // Reached when the bulk call returned a non-success code, or when every fallback yielded
        // nothing.
        return new ArrayList<>();
    }

    /**
     * For example, "123", "svcA", 9 and "t_order" give "RollBack:123:svcA:9:t_order"; insert,
     * update and delete on one table share this lock.
     */
    private String rollBackLockKey(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        // The lock key lacks the "sql:" segment, so it never equals any cache key built above.
        return "RollBack:"
                + newExportId + ":" + installerContext.getServiceName() + ":" + installerContext.getTaskId() + ":" + exportConfig.getEId();
    }

    /**
     * The DDL lock puts the table name in the eid position.
     */
    private String rollBackLockKey(EbuilderInstallerContext installerContext, DdlTableContext ddlTableContext) {
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        return "RollBack:"
                + newExportId + ":" + installerContext.getServiceName() + ":" + installerContext.getTaskId() + ":" + ddlTableContext.getTableName();
    }

    /**
     * Custom DML lock built straight from the DML context, with no newAppId fallback.
     */
    private String rollBackLockKey(CustomDmlSqlContext customDmlSqlContext) {
        return "RollBack:"
                + customDmlSqlContext.getNewExportId() + ":" + customDmlSqlContext.getCurrentServiceName() + ":" + customDmlSqlContext.getTaskId() + ":" + customDmlSqlContext.getTableName();
    }

    /**
     * 获取缓存记录的与当前安装器相关的表名集合的KEY
     * @param installerContext 安装器上下文信息
     * @return 已创建的所有前置步骤的表信息的KEY
     */
    private String referEidsKey(EbuilderInstallerContext installerContext) {
        // Key for the set of eids that have had cache-path rollback data stored for this export,
        // service and task.
        String newExportId = installerContext.getNewExportId();
        if (StringUtils.isBlank(newExportId)) {
            newExportId = installerContext.getNewAppId().toString();
        }
        // For example, "123", "svcA" and 9 give "referEids:123:svcA:9".
        return "referEids:" + newExportId + ":" + installerContext.getServiceName() + ":" + installerContext.getTaskId();
    }

    private String referEidsKey(InstallerRollBackContext rollBackContext) {
        return "referEids:" + rollBackContext.getNewExportId() + ":" + rollBackContext.getServiceName() + ":" + rollBackContext.getTaskId();
    }

    /**
     * Adds an eid to the task's referEids set and writes the set back with a fresh TTL; repeated
     * eids collapse in the set.
     */
    private void refreshReferEids(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        String cacheKey = referEidsKey(installerContext);
        Object cache = baseCache.get("ebuilder-installer", cacheKey);
        if (Objects.isNull(cache)) {
            // A cache miss starts a new set.
            cache = new HashSet<>();
        }else{
            cache = (Set<String>)cache;
        }

        ((Set<String>) cache).add(exportConfig.getEId());
        // The whole set is rewritten on each call, so the TTL tracks the latest store.
        baseCache.set("ebuilder-installer", cacheKey, cache, rollBackConfig.getCacheTime());
    }

    /**
     * Returns the cached referEids set if it is non-empty. Otherwise it asks the remote service by
     * rollbackInfoId; that result is not written back to the cache, and an RPC failure gives an
     * empty set.
     */
    private Set<String> getReferEids(InstallerRollBackContext rollBackContext) {
        String cacheKey = referEidsKey(rollBackContext);
        Object cache = baseCache.get("ebuilder-installer", cacheKey);
        if (Objects.isNull(cache)) {
            cache = new HashSet<>();
        }else{
            cache = (Set<String>) cache;
        }
        // A non-empty cached set is returned as the same object, so callers that remove entries
        // from it change that object.
        if (CollectionUtils.isNotEmpty((Set<String>) cache)) {
            return (Set<String>) cache;
        }

        try {
            // The remote lookup needs a rollbackInfoId; its handling of a null id is decided
            // remotely.
            WeaResult<List<String>> result = installerRpcService.getReferEids(rollBackContext.getRollbackInfoId());
            if (result.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                List<String> list = result.getData();
                if (CollectionUtils.isNotEmpty(list)) {
                    ((Set<String>) cache).addAll(list);
                }
            }
        } catch (Exception e) {
            if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                logger.error("getReferEids, 远程调用rpc失败：{}", e.getMessage(), e);
            } else {
                logger.error("getReferEids, Exception:{}", e.getMessage(), e);
            }
        }
        // May be empty when neither the cache nor the RPC supplies eids.
        return (Set<String>) cache;
    }

    /**
     * When the caller has no original row images, queries the current rows matching recordList's
     * primary keys and appends them to originRecordList, so update reversal can restore them. A
     * non-empty originRecordList is left untouched.
     */
    public void updateRecordCompensation(EbuilderInstallerContext installerContext, ExportConfig exportConfig,
                                         List<Map<String, String>> fields, List<Map<String, Object>> recordList, List<Map<String, Object>> originRecordList) {
        // Existing images mean the caller already captured the original rows.
        if (CollectionUtils.isNotEmpty(originRecordList)) {
            return;
        }

        // Column types are needed to format key values as SQL literals.
        if (CollectionUtils.isEmpty(fields)) {
            fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        }

        // A null primary key definition defaults to "id"; otherwise it is split on commas. For
        // example, "id,code" gives the keys id and code.
        List<String> primaryKeys = Arrays.stream(Optional.ofNullable(exportConfig.getPrimaryKey()).orElse("id").split(",")).collect(Collectors.toList());
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();

        // Maps each primary key to its column datatype, looked up ignoring case, so handleValue
        // can quote or format the value.
        Map<String, String> fieldMap = new CaseInsensitiveMap();
        for (String pk : primaryKeys) {
            for (Map<String, String> field : fields) {
                // Field maps use the keys "columnname" and "datatype"; a key with no matching
                // column gets a null type.
                if (pk.equalsIgnoreCase(field.get("columnname"))) {
                    fieldMap.put(pk, field.get("datatype"));
                    break;
                }
            }
        }

        StringBuilder wherePart = new StringBuilder();
        // A single key builds an IN list. For example, key id with values 1 and 2 and tenant
        // column tk gives "id in (1,2) and tk = 'T'", with the values formatted by handleValue.
        if (primaryKeys.size() == 1) {
            String pk = primaryKeys.get(0);
            // An empty recordList gives "id in ()".
            wherePart.append(pk).append(" in (")
                    .append(recordList.stream().map(x -> SqlMapperWrapper.get().handleValue(x.get(pk), fieldMap.get(pk))).collect(Collectors.joining(",")))
                    .append(")");
            // The tenant condition is added only when the table declares a tenant column, that is,
            // when it is not "NO".
            if (!"NO".equalsIgnoreCase(tenantKeyColumn)) {
                wherePart.append(" and ").append(tenantKeyColumn).append(" = '").append(installerContext.getTenantKey()).append("'");
            }

        } else {
            // Composite keys build one condition group per record, joined by " or ". For example,
            // with keys a and b and tenant column tk, the record {a:1, b:2} gives "a = 1 and b = 2
            // and tk = 'T'".
            for (Map<String, Object> record : recordList) {
                for (String pk : primaryKeys) {
                    // Every key term ends with " and ", ready for either the tenant term or the
                    // trim below.
                    wherePart.append(pk).append(" = ").append(SqlMapperWrapper.get().handleValue(record.get(pk), fieldMap.get(pk))).append(" and ");
                }
                if ("NO".equalsIgnoreCase(tenantKeyColumn)) {
                    // With no tenant column, the trailing 5-character " and " is removed. For
                    // example, "a = 1 and b = 2 and " becomes "a = 1 and b = 2".
                    wherePart.delete(wherePart.length()-5, wherePart.length());
                } else {
                    wherePart.append(tenantKeyColumn).append(" = '").append(installerContext.getTenantKey()).append("'");
                }
                // The separator is appended after every record's group.
                wherePart.append(" or ");
            }
        }

        // Runs the query against the table described by exportConfig, with the built condition as
        // its filter.
        List<Map<String, Object>> dataList = executeSqlService.executeQueryDataSql(installerContext, exportConfig, wherePart.toString());
        // Getting more rows than records makes the images ambiguous, so nothing is added;
        // otherwise every row found is appended to the caller's list.
        if (dataList.size() > recordList.size()) {
            logger.info("updateRecordCompensation ==> 查询到原始数据量:{}, 超过待更新数据量:{}", dataList.size(), recordList.size());
        } else {
            originRecordList.addAll(dataList);
        }

    }

    /**
     * 补充回滚详情的任务ID、导出ID、服务名与主键信息
     * @param installerContext
     * @param exportConfig
     * @param rollbackInfoDetail
     */
    private static void saveRollbackCacheSqlInfo(EbuilderInstallerContext installerContext, ExportConfig exportConfig, InstallerRollbackInfoDetail rollbackInfoDetail) {
        // Copies task, export, service and primary key information onto a DML detail. The export
        // id is newAppId when set, otherwise newExportId converted by Util.getLongValue.
        rollbackInfoDetail.setTaskId(installerContext.getTaskId());
        // newAppId takes precedence, so both id styles produce a numeric export id.
        rollbackInfoDetail.setExportId(installerContext.getNewAppId() == null ? Util.getLongValue(installerContext.getNewExportId()) : installerContext.getNewAppId());
        rollbackInfoDetail.setServiceName(installerContext.getServiceName());
        rollbackInfoDetail.setPrimaryKey(exportConfig.getPrimaryKey());
    }

    /**
     * Asks the remote service to update the roll status of the details for a batch. A failed
     * status, a false result or an exception leads to one more attempt after 5000 ms; the retry's
     * outcome is ignored beyond logging its exception.
     */
    @Async("EiRollBackThreadPoolExecutor")
    public void updateDetailRollStatus(Long batchNum, String tenantKey, String employeeId) {

        try {
            //异步逻辑，需要设置当前线程租户上下文信息
            generalUtil.setTenantPpcUserContext(tenantKey, employeeId);
            // A null Boolean in the data would throw on unboxing in the check below, and that
            // lands in the exception retry path.
            WeaResult<Boolean> result = installerRpcService.updateDetailRollStatus(batchNum);
            // A failed status or false data triggers exactly one retry.
            if (!result.isStatus() || !result.getData()) {
                Thread.sleep(5000);
                // The retry's result is not checked.
                installerRpcService.updateDetailRollStatus(batchNum);
            }
        } catch (Exception e) {
            // An exception from the first attempt or from the in-try retry leads to a further
            // retry after 5000 ms.
            logger.error("updateDetailRollStatus 1st error:", e);
            try {
                Thread.sleep(5000);
                // This last retry's failure is only logged; the tenant context is cleared in the
                // finally block either way.
                installerRpcService.updateDetailRollStatus(batchNum);
            } catch (Exception e1) {
                logger.error("updateDetailRollStatus 2nd error:", e1);
            }
        } finally {
            //移除当前线程的租户上下文信息
            generalUtil.removeTenantRpcUserContext();
        }

    }

}
