package com.zalmevel.ebuilder.common.installer.service.impl;

import com.google.common.collect.Lists;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbLogRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {
    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);
    @Resource
    private GeneralUtil generalUtil;
    @Resource
    private InstallerExecuteSqlService executeSqlService;
    @Resource
    private LockUtil lockUtil;
    @Resource
    private InstallerBatchSqlConfig batchSqlConfig;
    @Resource
    private InstallerCommonService installerCommonService;
    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;
    @Resource
    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    @Resource(name="InstallerSqlBatchPoolExecutor")
    private ExecutorService installerSqlBatchPoolExecutor;
    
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
    
    
}
