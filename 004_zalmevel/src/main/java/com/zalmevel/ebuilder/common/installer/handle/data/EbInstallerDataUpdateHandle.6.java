package com.zalmevel.ebuilder.common.installer.handle.data;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;

    InstallerExecuteSqlService executeSqlService;

    InstallerBatchSqlConfig batchSqlConfig;

    ExecutorService installerSqlBatchPoolExecutor;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 当前已经提交的映射关系
     * 主要是本次需要导入的映射关系
     */
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;
    /**
     * 各表共同记录
     */
    private Map<String, Set<String>> tableIsCommonRecord;
    /**
     * 需要比对的各表共同记录
     */
    private Map<String, Set<String>> tableIsCompareCommonRecord;

    /**
     * 各表当前处理过的数据(key为importId)
     * 主要是为了比对各表共同处理过的数据是否当前表不共用就跳过本次处理
     */
    private Map<String, Set<String>> tableHandleRecord;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    /**
     * 新增导入
     */
    private void insertDataImport(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig
            , List<Map<String, String>> fields) {
        // Fills the import-id set for this table, checks for SQL content and inserts the new rows.
        // Failures are counted on installerDetail and written to failMsg instead of being thrown.
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        // 各表得共用数据 筛选出新增记录
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        Set<String> nowTableIsCompareCommonRecord = Optional.ofNullable(tableIsCompareCommonRecord.get(eId)).orElse(new HashSet<>(0));
        Set<String> allCommonRecord = new HashSet<>(nowTableIsCommonRecord.size() + nowTableIsCompareCommonRecord.size());
        allCommonRecord.addAll(nowTableIsCommonRecord);
        allCommonRecord.addAll(nowTableIsCompareCommonRecord);
        CommonRecordParams params = CommonRecordParams.builder()
                .taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId)
                .setCommonRecord(allCommonRecord)
                .eidAllRecordList(insertMap.get(eId))
                .primaryKey(primaryKey)
                .build();
        List<Map<String, Object>> insertRecord = installerCommonService.filterTableCommonRecord(params);
        insertRecord = filterNoHandleRecord(insertRecord, eId);
        //数据生成逻辑与备份不一致时处理
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if (Objects.isNull(condition)) {
                return;
            }
            // Keeps only the records that do not meet the mid-field condition. Records that match
            // are left out of the insert.
            insertRecord = insertRecord.stream().filter(e -> !EiSimpleConditionUtils.recordMeetCondition(e, condition)).collect(Collectors.toList());
        }
        // The table's handled set is reused when one exists. A new set is only put into
        // tableHandleRecord by the put below.
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(insertRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        // Insert also marks the compared common records as handled. The update path adds only
        // params.getHandleTableRecord().
        nowTableHandleRecord.addAll(nowTableIsCompareCommonRecord);
        this.tableHandleRecord.put(eId, nowTableHandleRecord);

        // Even with nothing to insert, the common records are cached so later tables see this
        // table as processed.
        if (CollectionUtils.isEmpty(insertRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        // Checked before the per-record rewriting below, so it sees the records as filtered.
        checkDataIsContainSql(insertRecord, exportConfig, installerDetail);
        taskWatchStart(eId + ":新增数据入库:size" + insertRecord.size());
        String timeStr = "(" + LocalDateTime.now().format(formatter) + ")";
        // Order per record is image ids first, then base field replacement, then defaults, ebAppid
        // and the cloud-store fill. Later steps see the values the earlier ones wrote.
        for (Map<String, Object> record : insertRecord) {
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, true);
            installerCommonService.fillDefaultData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // 备份脚本支持ebAppid自动构建
            installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            //迁移库存商品插入云商城商品记录表的数量
            installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
        }
        // A batch size on the export config overrides the global one.
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        // 批量导入
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // Lists.partition gives consecutive views. For example, 250 rows with batchNum 100
            // give 3 batches of 100, 100 and 50.
            List<List<Map<String, Object>>> insertPartition = Lists.partition(insertRecord, batchNum);
            // Concurrency is used only when there is more than one batch. A single batch runs on
            // the calling thread.
            if (batchSqlConfig.getConcurrent() && insertPartition.size() > 1) {
                // 异步并发导入也是不进行异常重试
                // 异步+并发可直接采用线程安全的计数器实现
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                // Workers append from several threads, so this uses the synchronized StringBuffer
                // together with atomic counters.
                StringBuffer stringBuffer = new StringBuffer();
                // Each batch catches its own exception, so one failed batch does not stop the
                // others. A failed batch counts all of its rows as failed.
                List<CompletableFuture<Void>> completableFutures = insertPartition.stream().map(x -> AsyncUtil.async(() -> {
                    try {
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, x);
                        successCountAtomic.getAndAdd(x.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(x.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor)).collect(Collectors.toList());
                // Waits for every batch. installerDetail is only updated after this, from this
                // thread.
                completableFutures.forEach(CompletableFuture::join);
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    // On the concurrent path the full exception text is collected, and the prefix
                    // is written once for all batches.
                    failMsg.append("[sql-insert-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : insertPartition) {
                    try {
                        // A batch failure counts every row in that partition as failed and moves
                        // on to the next batch.
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, partition);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("insertDataImport, table[{}] import batch insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            for (Map<String, Object> record : insertRecord) {
                try {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("insertDataImport, table[{}] import insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Caches the common records after all batches run, whether or not they failed.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }

    /**
     * Prepares the update rows, loads the current database rows for their keys, and records id
     * mappings. It then runs updates that pass both the new and current rows, with the same
     * failure counting as the insert path.
     */
    private void assignUpdateSqlList(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig
            , List<Map<String, String>> fields, UpdateDataPartitionHandle partitionHandle) {
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        // 各表得共用数据 筛选出更新记录
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        CommonRecordParams params = CommonRecordParams.builder()
                .taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId)
                .setCommonRecord(nowTableIsCommonRecord)
                .eidAllRecordList(updateMap.get(eId))
                .primaryKey(primaryKey)
                .build();
        List<Map<String, Object>> updateRecord = installerCommonService.filterTableCommonRecord(params);
        updateRecord = filterNoHandleRecord(updateRecord, eId);
        // Same rule as for insert: a midField of "1" without a condition ends the method before
        // anything is cached or marked handled.
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if (Objects.isNull(condition)) {
                return;
            }
            updateRecord = updateRecord.stream().filter(e -> !EiSimpleConditionUtils.recordMeetCondition(e, condition)).collect(Collectors.toList());
        }
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(updateRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        this.tableHandleRecord.put(eId, nowTableHandleRecord);
        // An empty update list still caches the common records.
        if (CollectionUtils.isEmpty(updateRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        checkDataIsContainSql(updateRecord, exportConfig, installerDetail);
        taskWatchStart(eId + ":更新数据入库预处理:size" + updateRecord.size());
        // The same timestamp suffix is used for every record in this call.
        String timeStr = "(" + LocalDateTime.now().format(formatter) + ")";
        // 表的映射关系
        List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(eId)).orElse(new ArrayList<>(0));
        Set<String> currIdmImportId = tableCurrIdmList.stream().map(item -> Util.null2String(item.getImportId())).collect(Collectors.toSet());
        List<String> pkList = tablePkList.get(exportConfig.getEId());
        // 当前数据库表的数据
        List<Object> needQueryUpdatePkList = new ArrayList<>(updateRecord.size());
        // Current rows are keyed by the string form of the primary key value. A missing table
        // entry gives a new map here, which is not put into partitionHandle.
        Map<String, Map<String, Object>> currDataRecordMap = Optional.ofNullable(partitionHandle.updateCurrDataMap.get(exportConfig.getEId())).orElse(new HashMap<>(0));
        for (Map<String, Object> record : updateRecord) {
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            // The time suffix is added only on the update path.
            concatTimeSuffix(exportConfig, record, timeStr);
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, false);
            installerCommonService.fillUpdateData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // 备份脚本支持ebAppid自动构建
            installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            //迁移库存商品插入云商城商品记录表的数量
            installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // Excluded columns are handled after all fill steps, so the fills cannot bring them
            // back.
            updateExcludeColumnHandle(record, exportConfig);
            // The key is built from tablePkList. It must match how queryDataByIds keys its result,
            // or the lookup below fails.
            Object pkValue = ImportUtils.getPkValueMatchKey(pkList, record);
            String pkStrValue = Util.null2String(pkValue);
            // Only keys not already loaded are queried again.
            if (!currDataRecordMap.containsKey(pkStrValue)) {
                needQueryUpdatePkList.add(pkValue);
            }
            // Adds a mapping with sourceId equal to importId for keys not yet in the mapping. The
            // set prevents duplicates within this call.
            if (!currIdmImportId.contains(pkStrValue)) {
                IdMappingRecordDTO tmpIdmRecord = new IdMappingRecordDTO();
                tmpIdmRecord.setSourceId(pkStrValue);
                tmpIdmRecord.setImportId(pkStrValue);
                currIdmImportId.add(pkStrValue);
                tableCurrIdmList.add(tmpIdmRecord);
            }
        }
        // Loads all missing current rows in one query before any update runs. queryAllKey asks for
        // every key of each row.
        currDataRecordMap.putAll(installerCommonService.queryDataByIds(exportConfig, tablePkList.get(eId), needQueryUpdatePkList, installerContext, ComQueryByIdParams.builder().queryAllKey(true).build()));
        taskWatchStop();
        taskWatchStart(eId + ":更新数据入库:size" + updateRecord.size());
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        // 批量导入
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // Batching follows the same size rules as insert.
            List<List<Map<String, Object>>> updatePartition = Lists.partition(updateRecord, batchNum);
            if (batchSqlConfig.getConcurrent() && updatePartition.size() > 1) {
                // 异步并发导入也是不进行异常重试
                // 异步+并发可直接采用线程安全的计数器实现
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                StringBuffer stringBuffer = new StringBuffer();
                List<CompletableFuture<Void>> completableFutures = updatePartition.stream().map(x -> AsyncUtil.async(() -> {
                    try {
                        // Origin rows are built in the same order as the batch, so the update gets
                        // matching pairs.
                        List<Map<String, Object>> originRecordList = x.stream().map(recordItem ->{
                            String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, recordItem));
                            Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                            // A record whose current row was not found fails the whole batch. The
                            // message lists the loaded keys and the class of the first value to
                            // help match the key types.
                            if (Objects.isNull(tmpCurrRecord)) {
                                List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                                throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName(): "no value") + "}");
                            }
                            return tmpCurrRecord;
                        }).collect(Collectors.toList());
                        executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, x, originRecordList);
                        successCountAtomic.getAndAdd(x.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(x.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor)).collect(Collectors.toList());
                // Waits for all update batches before the counts are merged on this thread.
                completableFutures.forEach(CompletableFuture::join);
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    failMsg.append("[sql-update-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : updatePartition) {
                    try {
                        List<Map<String, Object>> originRecordList = partition.stream().map(recordItem ->{
                            String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, recordItem));
                            Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                            if (Objects.isNull(tmpCurrRecord)) {
                                List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                                throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName() : "no value") + "}");
                            }
                            return tmpCurrRecord;
                        }).collect(Collectors.toList());
                        executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, partition, originRecordList);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("assignUpdateSqlList, table[{}] import batch update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            // Row-by-row update: a missing current row fails only that record.
            for (Map<String, Object> record : updateRecord) {
                try {
                    String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, record));
                    Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                    if (Objects.isNull(tmpCurrRecord)) {
                        List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                        throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName() : "no value") + "}");
                    }
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, Collections.singletonList(record), Collections.singletonList(tmpCurrRecord));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignUpdateSqlList, table[{}] import update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Caches the common records after the updates run, whatever their outcome.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }
}
