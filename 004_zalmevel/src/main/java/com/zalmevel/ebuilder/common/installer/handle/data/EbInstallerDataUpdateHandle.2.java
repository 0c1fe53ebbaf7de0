package com.zalmevel.ebuilder.common.installer.handle.data;

import cn.hutool.core.convert.Convert;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.IeConflictRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportModuleConflict;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ConflictInfoDetail;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUniversalDto;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbRecordUpdateIdMapServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.service.business.extra.support.I18nDataHandleSupport;
import com.zalmevel.ebuilder.common.installer.utils.EiIdMapDataHandleUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Update-mode import handler. It splits the packaged rows of each table into insert, update and
 * delete sets against the target database, replaces foreign keys and ids, writes the data and then
 * records id mappings and caches for later steps.
 */
public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;

    BaseCache baseCache;

    InstallerExecuteSqlService executeSqlService;

    InstallerGlobalIdReplaceService globalIdReplaceService;

    ExecutorService updateDataExistsCheckExecutor;
    EiBindConfigDataUtil eiBindConfigDataUtil;

    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> deleteMap;
    //真实处理方式
    private String trueImportType;
    //动态物理表映射map
    private Map<String, String> dynamicTableMapping;

    private static final List<String> tableNameList = Arrays.asList("custom_outform", "custom_outform_detail", "custom_outform_table");
    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;
    private List<IeConflictRecord> currIeConflictRecord;
    private ExceptionLoggingTemplate exceptionLoggingTemplate;
    List<IeLinkIdDTO> notReplaceLinkList;
    Map<String, List<String>> notHandleRecord;
    Map<String,Map<Object,Object>> nowCrossServerTmpPkMap;

    private Map<String, String> updateTargetMap;

    @Override
    void dataHandle() {
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "datahandle开始");
        //提前处理需要在其他地方用到
        preHandleCusIdmData();
        EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext = new EbPrePrimaryKeyInstallerServiceContext(installerContext, dataMap, configList);
        if (!prePrimaryKeyHandle(prePrimaryKeyInstallerServiceContext)) {
            return;
        }
        //校验处理两条数据更新至同一条的情况 一个变更  一个成单独del才能变更  否则报错
        taskWatchStart("校验检查同时更新");
       checkUpdateSameTime(prePrimaryKeyInstallerServiceContext);
        taskWatchStop();
        // Conflict handling runs only when the same-target check recorded conflicts.
        if (CollectionUtils.isNotEmpty(currIeConflictRecord)) {
            dataConflictHandle();
        }
        //获取打包时标记的基准库类型
        String packingDatabaseId = Util.null2String(baseCache.get("ebuilder-installer", "packingDatabaseId:" + installerContext.getTaskId()));
        // The packing database type is read from the cache per task. If the entry is absent, an
        // empty string is passed on instead of null.
        EbPreInstallerServiceContext preInstallerServiceContext = new EbPreInstallerServiceContext(installerContext, dataMap, configList, idMap, packageIdMapping, currIdMapping, packingDatabaseId);
        if (!preHandle(preInstallerServiceContext)) {
            return;
        }
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新prehandle结束");
        //动态表映射，id不变
        Map<String, String> dynamicTableMap = Optional.ofNullable(preInstallerServiceContext.getDynamicTableMap()).orElse(new HashMap<>());
        //新增配置的处理
        newAddConfigHandle(preInstallerServiceContext);
        taskWatchStart("处理ecode导入");
        //ecode数据导入
        Map<Object, Object> ecodeIdMap = installerCommonService.handleEcodes(installerContext, idMap, new HashMap<>(), configList, new HashMap<>(dynamicTableMap), installerContext.getFileIdMap(), new HashMap<>(), EbuilderEcodeEnums.PRE_IMPORT_APP);
        taskWatchStop();
        taskWatchStart("i18n数据处理");
        I18nDataHandleSupport.handleData(installerContext, dataMap);
        taskWatchStop();
        // Outform tables are taken out of the current mapping before partitioning, so their rows
        // are not matched through existing mappings.
        for (String tmpWorkFlowTable : tableNameList) {
            currIdMapping.remove(tmpWorkFlowTable);
        }

        taskWatchStart("数据分区");
        // 数据分区
        UpdateDataPartitionHandle partitionHandle = UpdateDataPartitionHandle.builder().originalDataMap(dataMap)
                .packageIdMapping(packageIdMapping).currIdMapping(currIdMapping).pkListMap(tablePkList)
                .installerContext(installerContext)
                .executeSqlService(executeSqlService)
                .configList(configList)
                .customDataReplace(preInstallerServiceContext.getCustomDataReplace())
                .installerCommonService(installerCommonService)
                .dataSetService(dataSetService)
                .updateDataExistsCheckExecutor(updateDataExistsCheckExecutor)
                .exceptionLoggingTemplate(exceptionLoggingTemplate)
                .build();
        //有映射不需要考虑中间表结构
        partitionHandle.setNoMidField(true);
        // Case-insensitive, so table names that differ only in letter case resolve to the same
        // entry.
        partitionHandle.setUpdateCurrDataMap(new CaseInsensitiveMap<>());
        partitionHandle.dataPartition();
        updateTargetMap = partitionHandle.buildUpdateTargetMap();
        taskWatchStop();
        updateMap = partitionHandle.getUpdateMap();
        insertMap = partitionHandle.getInsertMap();
        deleteMap = partitionHandle.getDeleteMap();

        EbRecordUpdateIdMapServiceContext ebRecordUpdateIdMapServiceContext = new EbRecordUpdateIdMapServiceContext(installerContext, insertMap, updateMap, deleteMap, configList, packageIdMapping, currIdMapping);
        if (!preRecordUpdateIdMapHandle(ebRecordUpdateIdMapServiceContext)) {
            return;
        }
        // The hook may replace the maps, so the handler reads them back and works on whatever it
        // returns.
        insertMap = ebRecordUpdateIdMapServiceContext.getInsertMap();
        updateMap = ebRecordUpdateIdMapServiceContext.getUpdateMap();
        deleteMap = ebRecordUpdateIdMapServiceContext.getDeleteMap();
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新数据分区结束");
        // 预校验冲突中选择保留数据库数据的记录,不参与插入、更新和删除
        String serviceName = installerContext.getServiceName();
        ImportModuleConflict moduleConflicts = installerContext.getModuleConflicts();
        if (Objects.nonNull(moduleConflicts)) {
            taskWatchStart("处理" + serviceName + "预校验冲突事项");
            List<ModulePreCheckConflict> moduleConflictInfoList = moduleConflicts.getModuleConflictInfoList();
            // Conflicts with no chosen solution are skipped. Only the "database" group is used
            // below.
            Map<String, List<ModulePreCheckConflict>> conflictInfoMap = Optional.ofNullable(moduleConflictInfoList).orElse(new ArrayList<>()).stream().filter(v -> Objects.nonNull(v.getConflictSolution())).collect(Collectors.groupingBy(ModulePreCheckConflict::getConflictSolution));
            if (MapUtils.isNotEmpty(conflictInfoMap)) {
                List<ModulePreCheckConflict> database = conflictInfoMap.get("database");
                if (CollectionUtils.isNotEmpty(database)) {
                    List<ConflictInfoDetail> allConflictInfoDetailList = new ArrayList<>();
                    for (ModulePreCheckConflict modulePreCheckConflict : database) {
                        List<ConflictInfoDetail> conflictInfoList = modulePreCheckConflict.getConflictInfoList();
                        if (CollectionUtils.isNotEmpty(conflictInfoList)) {
                            allConflictInfoDetailList.addAll(conflictInfoList);
                        }
                    }
                    // groupingBy rejects a null key, so every conflict detail here must carry a
                    // table name.
                    Map<String, List<ConflictInfoDetail>> detailMap = allConflictInfoDetailList.stream().collect(Collectors.groupingBy(ConflictInfoDetail::getTableName));
                    for (String key : detailMap.keySet()) {
                        List<ConflictInfoDetail> conflictInfoDetailList = detailMap.get(key);
                        Set<String> idList = conflictInfoDetailList.stream().map(ConflictInfoDetail::getId).collect(Collectors.toSet());
                        //  先删除插入的数据
                        List<Map<String, Object>> insertList = insertMap.get(key);
                        if (CollectionUtils.isNotEmpty(insertList)) {
                            // Rows whose id the user chose to keep from the database are left out
                            // of insert, update and delete. Ids are compared as strings, so a
                            // numeric 42 in the row matches the string "42". A row with no "id"
                            // value is never filtered.
                            List<Map<String, Object>> newInsertList = insertList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            insertMap.put(key, newInsertList);
                        }
                        //  先删除修改的数据
                        if (CollectionUtils.isNotEmpty(updateMap.get(key))) {
                            List<Map<String, Object>> updateList = updateMap.get(key);
                            List<Map<String, Object>> newUpdateMapList = updateList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            updateMap.put(key, newUpdateMapList);
                        }
                        //  先删除的数据
                        if (CollectionUtils.isNotEmpty(deleteMap.get(key))) {
                            List<Map<String, Object>> deleteList = deleteMap.get(key);
                            List<Map<String, Object>> newDeleteMapList = deleteList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            deleteMap.put(key, newDeleteMapList);
                        }
                    }
                }
            }
            taskWatchStop();
        }
        // 同租户下公用数据处理
        taskWatchStart("同租户下公用数据处理");
        commonRecordPreHandle(partitionHandle);
        taskWatchStop();
        taskWatchStart("应用级配置");
        eiBindConfigDataUtil.bindDataSpecialCommonHandle(installerContext, configList, dataMap, null);
        taskWatchStop();
        taskWatchStart("生成数据idMap信息");
        //生成id映射信息
        recordUpdateIdMap();
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新生成数据idMap信息");
        taskWatchStop();
        taskWatchStart("非主键字段参与外键替换");
        //非主键字段参与外键替换的处理
        updateNotPriGenColumnHandle();
        taskWatchStop();
        //外键预处理
        EbUpdateBeforeKfInstallerServiceContext beforeKfInstallerServiceContext = new EbUpdateBeforeKfInstallerServiceContext(installerContext, insertMap, updateMap, deleteMap, idMap);
        // Rows the foreign key pre-handling could not process are carried on through pre-main and
        // post handling.
        updateBeforeFkHandle(beforeKfInstallerServiceContext);
        notHandleRecord = beforeKfInstallerServiceContext.getNotHandleRecord();
        installerCommonService.cacheOrgRelatedKey(installerContext,idMap,configList);
        //抽取维护动态表的IdMap
        taskWatchStart("抽取维护动态表的IdMap");
        EiIdMapDataHandleUtils.genDynamicTableIdMappingByUpdate(dynamicTableMap,idMap);
        taskWatchStop();
        // 去除无需处理的字段
        compareColumnsHandle(partitionHandle, true);
        //处理存在与目标服务器不需要导入的数据
        taskWatchStart("处理存在不迁入的数据,外键替换前");
        // The true flag marks the pass before foreign key replacement. The second call after
        // replacement passes false.
        existIgnoreInsertHandle(installerContext, insertMap, true);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新existIgnoreInsertHandle结束");
        taskWatchStop();
        //缓存映射信息
        installerCommonService.cacheExportIdMap(configList, installerStatus, idMap);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新缓存Idmap结束");
        Map<Object, Object> dynamicTableMapObj = new HashMap<>(dynamicTableMap);
        //当前的服务器下的缓存记录
        SystemEiEachServerContext nowServerEiCacheContext = installerCommonService.
                cacheSystemEiEachServerContext(
                        installerContext,
                        idMap,
                        dynamicTableMapObj,
                        new HashMap<>(),
                        this.nowCrossServerTmpPkMap
                );

       // toMap throws on two configs with the same eid, so eids must be unique within configList.
       EiCrossCtxParam ctxParam = EiCrossCtxParam.builder()
                .taskId(installerStatus.getTaskId())
                .newExportId(installerStatus.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId()))
                .nowServerName(installerStatus.getServiceName())
                .nowServerEiCacheContext(nowServerEiCacheContext)
                .nowServerConfigMap(configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item)))
                .idMap(idMap)
                .insertMap(insertMap)
                .updateMap(updateMap)
                .strMappingMap(installerContext.getStrMappingMap())
                .build();
        SystemEiCrossContext crossServerContext = installerCommonService.getCrossServerContext(ctxParam);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新getCrossServerContext结束");
        //跨服务器的id映射
        Map<String, Map<Object, Object>> mergeAllServerIdMap = crossServerContext.getAllServerIdMap();
        Map<String, Map<String, Map<Object, Object>>> allServerIdMap = crossServerContext.getServerIdMap();
        taskWatchStart("处理ecode导入");
        //ecode数据导入
        installerCommonService.handleEcodes(installerContext, idMap, mergeAllServerIdMap, configList, dynamicTableMapObj, installerContext.getFileIdMap(), ecodeIdMap,null);
        taskWatchStop();
        taskWatchStart("替换字段中的字符内容");
        installerCommonService.handleTableColumnContent(installerContext, crossServerContext, dataMap, configList);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "处理数据中包含表名的数据结束");
        taskWatchStop();
        //替换外键
        EbForeignKeyInstallerServiceContext foreignKeyContext = new EbForeignKeyInstallerServiceContext(installerContext, dataMap, configList, mergeAllServerIdMap, idMap, dynamicTableMap);
        foreignKeyContext.setFileIdMap(installerContext.getFileIdMap());
        foreignKeyContext.setInsertMap(insertMap);
        foreignKeyContext.setUpdateMap(updateMap);
        foreignKeyContext.setDeleteMap(deleteMap);
        foreignKeyHandle(foreignKeyContext);
        //最新的动态物理表映射
        dynamicTableMap.putAll(Optional.ofNullable(foreignKeyContext.getDynamicTableMap()).orElse(new HashMap<>()));
        taskWatchStart("检查分区后更新的数据是否真的存在");
        // The existence check runs after foreign key replacement, so it sees the replaced values.
        // It may move rows between sets, which is why all three maps are read back afterwards.
        partitionHandle.setUpdateMap(updateMap);
        partitionHandle.setInsertMap(insertMap);
        partitionHandle.setDeleteMap(deleteMap);
        partitionHandle.updateDataExistsCheck();
        insertMap = partitionHandle.getInsertMap();
        updateMap = partitionHandle.getUpdateMap();
        deleteMap = partitionHandle.getDeleteMap();
        taskWatchStop();
        taskWatchStart("外键替换");
        //分段导入时构建跨服务器id映射
        if (StringUtils.equals(installerContext.getSegmentType(), "segment")) {
            buildCrossServerIdMap(mergeAllServerIdMap);
        }
        //替换外键数据
        installerCommonService.handleForeignKey(updateMap, configList, installerContext, mergeAllServerIdMap, installerContext.getFileIdMap());
        installerCommonService.handleForeignKey(insertMap, configList, installerContext, mergeAllServerIdMap, installerContext.getFileIdMap());
        taskWatchStop();
        //处理同模块下的动态物理表id替换
        taskWatchStart("动态物理表ID替换");
        installerCommonService.updateProcessCache(installerContext,null,InstallerProcessI18nEnum.INSERT_HANDLE_DYNAMIC_TABLE);
        Map<Object, Object> copyDynamicTableMap = new HashMap<>();
        // Shares the same instance, so entries added to dynamicTableMap later, after pre-main
        // handling, also show up through dynamicTableMapping.
        dynamicTableMapping = dynamicTableMap;
        // Copied into an Object-keyed map because the dynamic table replacement takes Map<Object,
        // Object>.
        dynamicTableMap.forEach((k, v) -> copyDynamicTableMap.put(k, v));
        installerCommonService.handleDynamicTableForeignKey(updateMap, installerContext, mergeAllServerIdMap, copyDynamicTableMap);
        installerCommonService.handleDynamicTableForeignKey(insertMap, installerContext, mergeAllServerIdMap, copyDynamicTableMap);
        taskWatchStop();
        // 处理需要删除的建模数据
        deleteModelData(configList);
        // Second pass of column trimming, after foreign keys and dynamic tables are replaced.
        compareColumnsHandle(partitionHandle, false);
        taskWatchStart("二次外键替换");
        // Merges this server's idMap into the cross-server map table by table. putAll runs after
        // the existing entries are loaded, so on a key clash the local mapping wins over the other
        // servers' value.
        idMap.forEach((tbName, tbIdMap) -> {
            Map<Object, Object> trueIdMap = Optional.ofNullable(mergeAllServerIdMap.get(tbName)).orElse(new HashMap<>());
            trueIdMap.putAll(tbIdMap);
            mergeAllServerIdMap.put(tbName, trueIdMap);
        });
        // The second replacement pass only covers configs whose eid was recorded in
        // existsForeignUpdateRelEid. It uses the local idMap only, not the merged cross-server
        // map.
        List<ExportConfig> needHandlerConfigList = configList.stream().filter(s -> existsForeignUpdateRelEid.contains(s.getEId())).collect(Collectors.toList());
        logger.info(" taskId: {} 更新，二次外键替换 eid范围 is [{}]", installerContext.getTaskId(), JSONObject.toJSONString(existsForeignUpdateRelEid));
        installerCommonService.handleForeignKey(updateMap, needHandlerConfigList, installerContext, idMap, installerContext.getFileIdMap(), true);
        installerCommonService.handleForeignKey(insertMap, needHandlerConfigList, installerContext, idMap, installerContext.getFileIdMap(), true);
        taskWatchStop();

        //主动删除动态物理表的映射
        idMap.remove("system_ei_dynamic_table");
        //处理存在与目标服务器不需要导入的数据
        taskWatchStart("处理存在不迁入的数据,外键替换后");
        existIgnoreInsertHandle(installerContext, insertMap, false);
        taskWatchStop();

        // Keys and values are normalised with null2String. If two keys become equal, the first
        // value is kept, so toMap does not throw.
        Map<Object, Object> dynamicMapObject = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()),(e1,e2)->e1));
        EbPreMainInstallerServiceContext preMainInstallerServiceContext = new EbPreMainInstallerServiceContext(installerContext, dataMap, configList, idMap, installerContext.getFileIdMap(), insertMap, updateMap, deleteMap, packingDatabaseId,mergeAllServerIdMap,dynamicMapObject);
        preMainInstallerServiceContext.setAllServerIdMap(allServerIdMap);
        preMainInstallerServiceContext.setNotHandleRecord(notHandleRecord);
        if (!preMainHandle(preMainInstallerServiceContext)) {
            return;
        }
        // Uses the same normalisation and first-wins rule before merging into dynamicTableMap.
        // Existing entries are overwritten by the hook's values.
        Map<String, String> collect = preMainInstallerServiceContext.getDynamicTableMap().entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()),(e1,e2)->e1));
        dynamicTableMap.putAll(collect);
        notHandleRecord = preMainInstallerServiceContext.getNotHandleRecord();
        insertMap = preMainInstallerServiceContext.getInsertMap();
        updateMap = preMainInstallerServiceContext.getUpdateMap();
        deleteMap = preMainInstallerServiceContext.getDeleteMap();
        globalIdReplacePreProcess();
        String updateRange = installerContext.getUpdateRange();
        if (StringUtils.isNotEmpty(updateRange) && !updateRange.contains("delete")) {
            // Deletes are dropped only when an update range is given and it lacks "delete". An
            // empty or null range keeps every pending delete.
            deleteMap.clear();
        }
        filterSubSubTypeNoDelete();
        //数据更新
        EbuilderUniversalDto<String> pass = executeDataUpdateImport(partitionHandle);
        //后置处理
        EbPostInstallerServiceContext postServiceContext = new EbPostInstallerServiceContext(installerContext, dataMap, idMap, configList, dynamicTableMap);
        postServiceContext.setAllServerIdMap(allServerIdMap);
        postServiceContext.setUpdateMap(updateMap);
        postServiceContext.setInsertMap(insertMap);
        postServiceContext.setDeleteMap(deleteMap);
        postServiceContext.setNotHandleRecord(notHandleRecord);
        postHandle(postServiceContext);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新后置处理结束");
        notHandleRecord = postServiceContext.getNotHandleRecord();
        taskWatchStart("组装id更新后id链路信息");
        // 记录各表id更新后的id链路信息
        List<IdMappingRecordDTO> idMappingDTOList = new ArrayList<>();
        List<String> allTargetExportList = new ArrayList<>();
        // Built on success and on failure. The outcome flag is passed in so the records can
        // reflect it.
        buildIdMappingIeRecord(pass.isOk(),partitionHandle,  idMappingDTOList, allTargetExportList);
        taskWatchStop();
        installerCommonService.setStatusCache(installerContext, pass.isOk() ? "success" : "fail");

        // On failure the update caches are left in place.
        if (pass.isOk()) {
            // 只有导入成功了，才清除
            updateCacheClear();
        }

        installerStatus.setStatus(pass.isOk() ? "success" : "fail");
        // Set to 100% whether the import passed or failed.
        installerStatus.setProcess("100%");
        //history数据处理
        taskWatchStart("全局id替换历史数据处理");
        // Runs after the status is set and uses the final idMap, including ids produced by the
        // write.
        List<Map<String, Object>> replaceLinkList = globalIdReplaceService.replaceHistoryGlobalId(idMap, installerStatus);
        taskWatchStop();
        taskWatchStart("缓存当前无法处理的全局id替换数据,以及已经替换了的历史全局id替换数据");
        globalIdReplaceService.cacheGlobalIdReplaceConfig(notReplaceLinkList, replaceLinkList, idMap, installerStatus);
        taskWatchStop();
        taskWatchStart("批量全局id数据处理");
        globalIdReplaceService.cacheMultiGlobalIdReplaceConfig(installerContext, mergeAllServerIdMap);
        taskWatchStop();
        taskWatchStart("角色绑定人员");
        // If no role mappings were produced, an empty map is passed instead of null.
        Map<Object, Object> authRoleIdMap = Optional.ofNullable(idMap.get("auth_role")).orElse(new HashMap<>());
        installerOrgMappingHandleService.buildRoleEmpRelation(
                installerContext.getTaskId(),
                authRoleIdMap
        );
        taskWatchStop();
        setUpdateCacheInfo(idMappingDTOList, dynamicTableMap, allTargetExportList);
        installerStatus.setImportType(trueImportType);
        installerStatus.setTransferMap(installerContext.getTransferMap());
        installerStatus.setCustomParams(installerContext.getCustomParams());
        // Sent last, after the import type, transfer map and custom params are copied onto the
        // status.
        dynamicQueueService.sendInstallerResult(installerStatus);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新模块逻辑结束");
    }

}
