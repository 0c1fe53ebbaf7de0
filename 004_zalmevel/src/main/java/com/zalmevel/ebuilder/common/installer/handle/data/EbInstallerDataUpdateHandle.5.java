package com.zalmevel.ebuilder.common.installer.handle.data;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecordDt;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.OptTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUniversalDto;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder>{
    InstallerExecuteSqlService executeSqlService;
    InstallerBatchSqlConfig batchSqlConfig;
    InstallerGlobalIdReplaceService globalIdReplaceService;
    ExecutorService installerSqlBatchPoolExecutor;


    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> deleteMap;
    private Map<String, Set<String>> tableIsCommonRecord;
    private Map<String, Set<String>> tableHandleRecord;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;
    //重构接收映射表属性
    Map<String, List<IeLinkIdDTO>> linkIdMap;
    //记录那些数据需要进行全局id替换
    Map<String, Map<Object, Object>> linkReplaceIdMap;
    //无法进行全局id替换的列表（包含表名和字段名称）
    List<IeLinkIdDTO> notReplaceLinkList;

    Map<String, List<String>> notHandleRecord;

    //按表依次执行前置处理、删除/新增/更新以及后置处理
    private EbuilderUniversalDto<String> executeDataUpdateImport(UpdateDataPartitionHandle partitionHandle) {
        EbuilderUniversalDto<String> pass = new EbuilderUniversalDto<String>();
        pass.setOk(Boolean.TRUE);
        installerStatus.setIdMap(JSONObject.toJSONString(idMap));
        //记录结果数据
        List<EbuilderInstallerRecordDetail> recordDetailList = new ArrayList<>();
        //当前进度: rank/totalTableNo
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        int totalTableNo = configList.size();
        int successTableNO = 0, failTableNo = 0, rank = 0;
        //处理新增的数据中的displayName数据
        installerCommonService.handleDisplayName(installerContext, configList, insertMap, true);
        //按导入类型调整form_field的执行顺序
        configList.stream().forEach(config -> {
            if (StringUtils.equals(config.getEId(), "form_field") && StringUtils.equals(installerContext.getIetype(), "ebuilder")) {
                config.setiOrder("513");
            }
            if (StringUtils.equals(config.getEId(), "form_field") && StringUtils.equals(installerContext.getIetype(), "workflow")) {
                config.setiOrder("4360");
            }
        });
        // Sorting compares iOrder as a String, so order is lexicographic: "4360" sorts before
        // "513" because '4' < '5', and "1000" would sort before "513". The form_field overrides
        // above must run first so the sort sees them; a null iOrder here would throw.
        configList = configList.stream().sorted(Comparator.comparing(ExportConfig::getiOrder)).collect(Collectors.toList());
        //执行更新导入操作
        for (ExportConfig exportConfig : configList) {
            StringBuilder builder = new StringBuilder("");
            int successCount = 0;
            int failCount = 0;
            rank++;
            String progress = numberFormat.format((double) rank / totalTableNo);
            String eid = exportConfig.getEId();
            Integer optType = exportConfig.getOptType();
            List<EbuilderInstallerUpdateRecord> sqlRecord = new ArrayList<>();
            List<EbuilderInstallerUpdateRecordDt> sqlRecordDt = new ArrayList<>();
            EbuilderInstallerRecordDetail installerDetail = installerCommonService.buildInstallerDetail(installerContext, exportConfig, 0);
            // The new app id takes precedence; the new export id is used only when no app id is
            // set.
            String newExportId = (installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId()));
            Long taskId = installerContext.getTaskId();
            // Current update and insert data for this table are cached under the task id and
            // export or app id before any pre-table handling changes them.
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_curr_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, updateMap.get(eid));
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_curr_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, insertMap.get(eid));
            try {
                //执行表前置处理
                EbPreTableInstallerServiceContext preTableInstallerServiceContext = new EbPreTableInstallerServiceContext(
                        installerContext, Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()), exportConfig);
                // Counts the records before pre-table handling so a change in size can be logged
                // as a warning below.
                int beforeTotal = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                preTableInstallerServiceContext.setNotHandleRecord(notHandleRecord);
                preTableHandle(preTableInstallerServiceContext);
                // Pre-table handlers may replace the record lists and the not-handle map, so the
                // results are written back into the shared maps before anything reads them.
                notHandleRecord = preTableInstallerServiceContext.getNotHandleRecord();
                insertMap.put(eid, preTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, preTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, preTableInstallerServiceContext.getDeleteRecord());
                //执行不同的映射策略
                if (optType != null && !OptTypeEnum.match(optType, OptTypeEnum.DEFAULT_TYPE)) {
                    handleUpdateOptType(eid, optType);
                }
                int total = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                if (beforeTotal != total) {
                    logger.warn(" {} preTableHandle changed dataSize before:{} after:{} ", eid, beforeTotal, total);
                }
                //处理全局id替换
                globalIdReplaceHandle(exportConfig, eid);
                // Success and fail counts start at zero here. updateHandleImport adds to them for
                // each delete, insert and update batch.
                installerDetail.setTotalCount(total);
                installerDetail.setSuccessCount(successCount);
                installerDetail.setFailCount(failCount);
                updateHandleImport(builder, exportConfig, installerDetail, partitionHandle);
                EbPostTableInstallerServiceContext postTableInstallerServiceContext = new EbPostTableInstallerServiceContext(installerContext,
                        insertMap.get(eid), updateMap.get(eid), deleteMap.get(eid), exportConfig);
                ArrayList<Map<String, Object>> tableAllRecord = new ArrayList<>();
                // Insert, update and delete lists for eid are assumed non-null at this point,
                // since they were written back from the pre-table context.
                tableAllRecord.addAll(insertMap.get(eid));
                tableAllRecord.addAll(updateMap.get(eid));
                tableAllRecord.addAll(deleteMap.get(eid));
                postTableInstallerServiceContext.setRecords(tableAllRecord);
                postTableHandle(postTableInstallerServiceContext);
                insertMap.put(eid, postTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, postTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, postTableInstallerServiceContext.getDeleteRecord());
                // Any text appended to builder by the SQL steps marks the table as failed, but the
                // loop goes on to the next table.
                if (StringUtils.isBlank(builder.toString())) {
                    installerDetail.setResult("更新成功");
                } else {
                    installerDetail.setResult("更新异常");
                    installerDetail.setMessage(builder.toString());
                    logger.error("[ table {} update error ] , msg {} ", eid, builder.toString());
                    pass.setOk(Boolean.FALSE);
                }
                installerDetail.setSqlRecord(sqlRecord);
                installerDetail.setSqlRecordDt(sqlRecordDt);
                installerCommonService.updateProcessCache(installerContext, progress);
                successTableNO++;
            } catch (Exception e) {
                pass.setOk(Boolean.FALSE);
                logger.error("[table update error] msg: ", e);
                builder.append("[table import error], msg:").append(e);
                installerDetail.setResult("更新异常");
                installerDetail.setMessage(builder.toString());
                failTableNo++;
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
            }
            recordDetailList.add(installerDetail);
        }
        installerStatus.setDetails(recordDetailList);
        //检查所有表的公共记录是否处理完成
        installerCommonService.checkAllCommonRecordDone(String.valueOf(installerContext.getTaskId()), tableIsCommonRecord);
        return pass;
    }
    
    private void globalIdReplaceHandle(ExportConfig exportConfig, String eid) {
        String tableName = exportConfig.getTableName();
        // Replacement runs only when some replacement ids exist and this table has link
        // definitions. Delete records are never passed to the replacement service.
        if(MapUtils.isNotEmpty(linkReplaceIdMap) && linkIdMap.containsKey(tableName)){
            ArrayList<Map<String, Object>> recordList = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(insertMap.get(eid))){
                recordList.addAll(insertMap.get(eid));
            }
            if (CollectionUtils.isNotEmpty(updateMap.get(eid))){
                recordList.addAll(updateMap.get(eid));
            }
            if(CollectionUtils.isEmpty(recordList)){
                return;
            }
            taskWatchStart("全局id替换，执行当前服务数据替换"+tableName);
            List<IeLinkIdDTO> lastLinks = globalIdReplaceService.replaceGlobalId(linkIdMap.get(tableName), linkReplaceIdMap, recordList, installerStatus);
            taskWatchStop();
            // Links the service could not replace pile up across tables in notReplaceLinkList.
            if(CollectionUtils.isNotEmpty(lastLinks)){
                notReplaceLinkList.addAll(lastLinks);
            }
        }
    }

    private void handleUpdateOptType(String eid, Integer optType) {
        // NOT_UPDATE, NOT_DELETE and NOT_UPDATE_DELETE each empty only their own lists. NOT_ALL
        // also empties inserts, so the table ends up with no SQL at all.
        if (OptTypeEnum.match(optType, OptTypeEnum.NOT_UPDATE)) {
            updateMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_DELETE)) {
            deleteMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_UPDATE_DELETE)) {
            updateMap.put(eid, new ArrayList<>());
            deleteMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_ALL)) {
            updateMap.put(eid, new ArrayList<>());
            deleteMap.put(eid, new ArrayList<>());
            insertMap.put(eid, new ArrayList<>());
        }
    }

    //处理增加删除更新
    private void updateHandleImport(StringBuilder failMsg,
                                      ExportConfig exportConfig,
                                      EbuilderInstallerRecordDetail installerDetail,
                                      UpdateDataPartitionHandle partitionHandle) {
        // The table's field metadata is queried once and shared by all three operations.
        List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        //1.处理删除
        assignDeleteSqlList(failMsg, installerDetail, exportConfig,fields);
        //2.处理新增
        insertDataImport(failMsg, installerDetail, exportConfig, fields);
        //3.处理更新
        assignUpdateSqlList(failMsg, installerDetail, exportConfig, fields, partitionHandle);
    }

    private List<Map<String, Object>> filterNoHandleRecord(List<Map<String, Object>> recordList, String eid) {
        // A table with no entry in notHandleRecord keeps every record. The "id" value goes through
        // null2String before comparison, so ids must be stored as strings to match.
        List<String> tableNoHandleRecord = Optional.ofNullable(notHandleRecord.get(eid)).orElse(new ArrayList<>());
        return recordList.stream().filter(record -> !tableNoHandleRecord.contains(Util.null2String(record.get("id")))).collect(Collectors.toList());
    }

    /**
     * 执行删除数据入库，跳过公共记录和不处理的记录，并记录当前表已处理的数据
     */
    private void assignDeleteSqlList(StringBuilder failMsg,
                                     EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig,
                                     List<Map<String, String>> fields) {
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        CommonRecordParams params = CommonRecordParams.builder().taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId).setCommonRecord(nowTableIsCommonRecord).eidAllRecordList(deleteMap.get(eId)).primaryKey(primaryKey).build();
        // Common records for this table are dropped first, then ids listed in notHandleRecord for
        // this eid. Both filters compare the record's "id" as a string.
        List<Map<String, Object>> deleteRecord = filterNoHandleRecord(installerCommonService.filterTableCommonRecord(params), eId);
        //备份配置开启中间字段时，满足条件的记录不删除；未配置条件时不执行删除
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig()
                != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) &&
                exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if(Objects.isNull(condition)){
                return;
            }
            deleteRecord = deleteRecord.stream()
                    .filter(record1 -> !EiSimpleConditionUtils.recordMeetCondition(record1, condition)).collect(Collectors.toList());
        }
        //记录当前表已处理的数据
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(deleteRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        tableHandleRecord.put(eId, nowTableHandleRecord);
        // An empty delete list still caches the table's common records, so
        // checkAllCommonRecordDone can see this table as processed.
        if (CollectionUtils.isEmpty(deleteRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        checkDataIsContainSql(deleteRecord, exportConfig, installerDetail);
        taskWatchStart(eId+":删除数据入库:size"+deleteRecord.size());
        //批处理模式 , 优先级 exportConfig > batchSqlConfig
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            List<List<Map<String, Object>>> deletePartition = Lists.partition(deleteRecord, batchNum);
            //并发执行
            if (batchSqlConfig.getConcurrent() && deletePartition.size() > 1) {
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                StringBuffer stringBuffer = new StringBuffer();
                // Each partition runs on installerSqlBatchPoolExecutor with the tenant key and
                // employee id passed along. Counters and the StringBuffer are shared across
                // threads, so they must stay atomic or synchronized types.
                List<CompletableFuture<Void>> completableFutures = deletePartition.stream().map(partition -> AsyncUtil.async(() -> {
                    try {
                        executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, partition);
                        successCountAtomic.getAndAdd(partition.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(partition.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                                installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor) ).collect(Collectors.toList());
                // Join every future before reading the counters; reading earlier would report
                // partial success and fail counts.
                completableFutures.forEach(CompletableFuture::join);
                // Counts are added to what the detail already holds, so delete results sit
                // alongside insert and update results for the same table.
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    failMsg.append("[sql-delete-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : deletePartition) {
                    try {
                        executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, partition);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("assignDeleteSqlList, table[{}] import batch delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                                installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            for (Map<String, Object> record : deleteRecord) {
                try {
                    executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignDeleteSqlList, table[{}] import delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                            installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Runs after every delete path, whether individual batches failed or not, so common-record
        // tracking does not depend on SQL success.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }

}
