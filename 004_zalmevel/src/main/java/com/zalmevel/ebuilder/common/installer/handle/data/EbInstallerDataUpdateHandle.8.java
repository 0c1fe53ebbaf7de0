package com.zalmevel.ebuilder.common.installer.handle.data;

import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.EiPrimaryKeyUtils;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.IeConflictRecord;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {


    Map<String, List<String>> tablePkList;

    ExecutorService updateParseFinalDataMapExecutor;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private List<IeConflictRecord> currIeConflictRecord;

    /**
     * 补全各表id映射记录的保存域及导入导出标识
     */
    private void perfectAllIdm(Map<String, Map<String, List<Object>>> dataMapPkValueMap,
                               Map<String, List<IdMappingRecordDTO>> tmpCurrIeRecordDetailMap,
                               List<String> allTargetExportList,
                               Map<String, EiTableGroup> tableGroupMap,
                               List<IdMappingRecordDTO> currUpdateIeRecord) {
        // The old app id takes precedence over the old export id when present.
        String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
        // 本次ie流程主表保存域标识
        String normalHomologyMarkerField = installerContext.getHomologyMarkerField();
        // 本次ie流程子表保存域标识
        Map<String, Map<String, String>> subHomologyMarkerFieldMap = Optional.ofNullable(installerContext.getSubHomologyMarkerFieldMap())
                .orElse(new HashMap<>());
        String ieType = installerStatus.getIetype();
        String taskId = installerStatus.getTaskId();
        String serviceName = installerStatus.getServiceName();
        // This set is shared across every group and table in the loop. A mapping id or import id
        // is therefore added to currUpdateIeRecord at most once per call. Matching records in the
        // branch above bypass this check.
        Set<String> existIdmId = new HashSet<>();

        dataMapPkValueMap.forEach((moduleExportTag, pkValueMap) -> {
            // The key is split on the (char) 6 separator. Part 0 is the target export id and part
            // 1 is the group key. An optional part 2 is the old export id; with only two parts,
            // normalOldExportId is used instead.
            String[] tagArr = moduleExportTag.split(String.valueOf((char) 6));

            String trueTargetExportId = tagArr[0];

            String groupKey = tagArr[1];
            String trueOldExportId = tagArr.length == 3 ? tagArr[2] : normalOldExportId;
            // A group or old export id with no sub-table marker yields null here, which falls
            // through to the next rule below.
            String subHomologyMarkerField = Optional.ofNullable(subHomologyMarkerFieldMap.get(groupKey)).orElse(new HashMap<>()).get(trueOldExportId);

            EiTableGroup tableGroup = tableGroupMap.get(groupKey);
            String mainEid = tableGroup.getMainEid();
            Map<String, String> mainTbImportIdMap = new HashMap<>();
            // Maps import id to source id for the group's main table. Both are stringified, so a
            // null id becomes "null".
            Optional.ofNullable(packageIdMapping.get(mainEid)).orElse(new ArrayList<>()).stream()
                    .forEach(idmItem -> {
                        mainTbImportIdMap.put(String.valueOf(idmItem.getImportId()),
                                String.valueOf(idmItem.getSourceId()));
                    });
            // The marker field is chosen in priority order. First comes the sub-table marker when
            // it is not blank. Next is the main marker when the old export id matches the normal
            // one, ignoring case. Otherwise it is the source id that the main table's id mapping
            // gives for trueOldExportId, which may be null.
            String trueHomologyMarkerField = StringUtils.isNotBlank(subHomologyMarkerField) ? subHomologyMarkerField :
                    normalOldExportId.equalsIgnoreCase(trueOldExportId) ? normalHomologyMarkerField :
                            mainTbImportIdMap.get(trueOldExportId);

            // Each entry is joined with the same (char) 6 separator in a fixed order: old export
            // id, target export id, marker field, group key. Readers of allTargetExportList depend
            // on this order.
            allTargetExportList.add(trueOldExportId + (char) 6 + trueTargetExportId + (char) 6 + trueHomologyMarkerField + (char) 6 + groupKey);
            pkValueMap.forEach((eid, pkValueList) -> {
                String tableName = eid;
                // Custom id-mapping eids carry the real table name after the separator. The
                // mapping list is looked up by that name, while the records are stamped with the
                // full eid.
                boolean cusIdmData = eid.startsWith("ie_cus_idm");
                if (cusIdmData) {
                    tableName = eid.split(String.valueOf((char) 6))[1];
                }
                // A mapping list is expected for every table name that has key values here. The
                // following forEach does not allow for a missing entry.
                List<IdMappingRecordDTO> eidIdmList = tmpCurrIeRecordDetailMap.get(tableName);

                Set<String> pkStrValueList = pkValueList.stream().map(String::valueOf).collect(Collectors.toSet());
                List<String> allExistDataIdList = new ArrayList<>();
                // Records whose import id appears among the table's key values are stamped with
                // this group's marker field, export and import targets, type, table and task. They
                // are also marked not deleted (deleteType 0).
                eidIdmList.forEach(idmItem -> {
                    if (pkStrValueList.contains(String.valueOf(idmItem.getImportId()))) {
                        idmItem.setDeleteType(0);
                        idmItem.setSourceTargetId(trueHomologyMarkerField);
                        idmItem.setExportTargetId(trueOldExportId);
                        idmItem.setImportTargetId(trueTargetExportId);
                        idmItem.setIeType(ieType);
                        idmItem.setTableName(eid);
                        idmItem.setTaskId(taskId);
                        idmItem.setServiceName(serviceName);
                        currUpdateIeRecord.add(idmItem);
                    }else {
                        // Records not in this batch's key list are kept only when processMode is 2
                        // or -1. They get the current taskId but keep their other fields.
                        if(idmItem.getProcessMode()== 2|| idmItem.getProcessMode()== -1){
                            String idmId = Util.null2String(idmItem.getId());
                            //添加对应的taskId
                            idmItem.setTaskId(taskId);
                            // A record without an id is kept only when its import id equals its
                            // source id. It is then deduplicated by import id in the same set that
                            // holds real ids.
                            if(StringUtils.isBlank(idmId)){
                                if(Util.null2String(idmItem.getImportId()).equals(Util.null2String(idmItem.getSourceId()))){
                                    String importId =Util.null2String(idmItem.getImportId());
                                    if(!existIdmId.contains(importId)){
                                        existIdmId.add(importId);
                                        currUpdateIeRecord.add(idmItem);
                                    }
                                }
                            }else{
                                if(!existIdmId.contains(idmId)){
                                    existIdmId.add(idmId);
                                    currUpdateIeRecord.add(idmItem);
                                }
                            }

                        }

                    }
                });
            });
        });
    }

    /**
     * 过滤出不需要删除的子子表数据
     */
    private void filterSubSubTypeNoDelete() {
        // Case-insensitive maps let eid lookups match config ids regardless of letter case.
        Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
        Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
        configList.forEach(item -> {
            String eId = item.getEId();
            eiConfigDetailMap.put(eId, item.getConfigDetailBean());
            // An empty or blank primary key falls back to "id". Otherwise the value is trimmed.
            eidPkRule.put(eId, StringUtils.isBlank(item.getPrimaryKey()) ? "id" : item.getPrimaryKey().trim());
            eidFkRule.put(eId, item.getForeignKey());
            eidSupplementFkRule.put(eId, item.getExtraChainRelations());
            eidCacheColumnCovertRule.put(eId, item.getCacheColumnConvertRule());
        });

        String normalExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        // Sub-module handling is on only when a sub marker map exists. A missing EXPORT_SUB_MODULE
        // switch counts as enabled.
        boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
                Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);
        // revIdMap is a fresh empty map because delete filtering here uses no reverse id mapping.
        ParseSubExportParam param = ParseSubExportParam.builder()
                .mainExportId(normalExportId)
                .mainIeType(installerContext.getIetype())
                .dataMap(deleteMap)
                .eiConfigDetailMap(eiConfigDetailMap)
                .revIdMap(new HashMap<>())
                .eidPkRule(eidPkRule)
                .eidFkRule(eidFkRule)
                .eidSupplementFkRule(eidSupplementFkRule)
                .eidCacheColumnCovertRule(eidCacheColumnCovertRule)
                .useSubModule(useSubModule)
                .packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
                .build();

        // deleteMap is replaced with the filtered result, so later steps see only the retained
        // delete rows.
        deleteMap = EiSubTableUtils.filterSubSubTypeNoDelete(param);
    }

    private ParseSubExportParam buildDataMapPkValueParam(UpdateDataPartitionHandle partitionHandle,
                                                         Map<String, List<Object>> notHandleRecordPkMap,
                                                         Map<String, Map<Object, Object>> revTableIdMap) {
        Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
        Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
        Map<String, ExportConfig> configMap = new CaseInsensitiveMap<>();
        // Every configured eid gets an entry, even when it has no records.
        Map<String, List<Map<String, Object>>> finalDataMap = new CaseInsensitiveMap<>();
        configList.forEach(item -> {
            String eId = item.getEId();
            eiConfigDetailMap.put(eId, item.getConfigDetailBean());
            eidPkRule.put(eId, StringUtils.isBlank(item.getPrimaryKey()) ? "id" : item.getPrimaryKey().trim());
            eidFkRule.put(eId, item.getForeignKey());
            eidSupplementFkRule.put(eId, item.getExtraChainRelations());
            eidCacheColumnCovertRule.put(eId, item.getCacheColumnConvertRule());
            configMap.put(eId, item);

            List<Map<String, Object>> tableUpdateRecord = Optional.ofNullable(updateMap.get(eId)).orElse(new ArrayList<>());
            List<Map<String, Object>> tableInsertRecord = Optional.ofNullable(insertMap.get(eId)).orElse(new ArrayList<>());

            // Inserted rows come before updated rows in each table's list. A table with neither
            // still gets an empty list.
            List<Map<String, Object>> tbRecordList = new ArrayList<>(tableUpdateRecord.size() + tableInsertRecord.size());
            tbRecordList.addAll(tableInsertRecord);
            tbRecordList.addAll(tableUpdateRecord);
            finalDataMap.put(eId, tbRecordList);
        });

        String normalExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
                Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);
        return ParseSubExportParam.builder()
                .mainExportId(normalExportId)
                .mainIeType(installerContext.getIetype())
                .dataMap(finalDataMap)
                .eiConfigDetailMap(eiConfigDetailMap)
                .revIdMap(revTableIdMap)
                .eidPkRule(eidPkRule)
                .eidFkRule(eidFkRule)
                .eidSupplementFkRule(eidSupplementFkRule)
                .eidCacheColumnCovertRule(eidCacheColumnCovertRule)
                .useSubModule(useSubModule)
                .packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
                .eiConfigMap(configMap)
                .build();
    }

    /**
     * Unlike the method above, this one lists updated rows before inserted rows.
     */
    @Deprecated
    private CompletableFuture<Map<String, Object>> getFinalRecordListFuture(ExportConfig config, UpdateDataPartitionHandle partitionHandle, Map<String, List<Object>> notHandleRecordPkMap) {
        String taskId = String.valueOf(installerContext.getTaskId());
        String tenantKey = installerContext.getTenantKey();
        String employeeId = String.valueOf(installerContext.getEmployeeId());
        String eId = config.getEId();
        Map<String, String> pkMap = EiPrimaryKeyUtils.getPkMap(config.getPrimaryKey());
        List<String> pkFieldList = new ArrayList<>(pkMap.keySet());
        // Runs on updateParseFinalDataMapExecutor. The result map holds the eid under "table" and
        // the rows under "recordList".
        return CompletableFuture.supplyAsync(() -> {
            GeneralUtil generalUtil = new GeneralUtil();
            Map<String, Object> result = new HashMap<>();
            List<Map<String, Object>> tbRecordList = new ArrayList<>();
            tbRecordList.addAll(Optional.ofNullable(updateMap.get(eId)).orElse(new ArrayList<>()));
            tbRecordList.addAll(Optional.ofNullable(insertMap.get(eId)).orElse(new ArrayList<>()));
            // The worker thread sets its tenant and user context and logs it before and after.
            // Failures are logged with the table and rethrown, which fails the future.
            try {
                logger.info("taskId:{} getFinalRecordListFuture - setBefore,子线程租户上下文信息,tenantKey:{},employeeId:{}", taskId, TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
                generalUtil.setTenantPpcUserContext(tenantKey, employeeId);
                logger.info("taskId:{} getFinalRecordListFuture - setAfter,子线程租户上下文信息,tenantKey:{},employeeId:{}", taskId, TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
            } catch (Exception e) {
                logger.error(" taskId:{} table:{} 查询实际数据情况异常", taskId, eId, e);
                throw e;
            } finally {
                // The context is always cleared so the pooled executor thread does not carry this
                // tenant into later tasks.
                generalUtil.removeTenantRpcUserContext();
            }
            result.put("table", eId);
            result.put("recordList", tbRecordList);
            return result;
        }, updateParseFinalDataMapExecutor);
    }

    /**
     * 数据冲突处理
     */
    private void dataConflictHandle() {
        // groupingBy never creates empty lists, so any data id found below has at least one
        // conflict record.
        Map<String, List<IeConflictRecord>> ieConflictTypeMap = currIeConflictRecord.stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getConflictType));

        Map<String, List<IeConflictRecord>> insertIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("INSERT")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<IeConflictRecord>> updateIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("UPDATE")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<IeConflictRecord>> deleteIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("DELETE")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<Map<String, Object>>> tmpDataMap = new CaseInsensitiveMap<>();
        // Only tables that have a primary key list are copied into tmpDataMap. Tables without one
        // are dropped from dataMap entirely when it is replaced.
        dataMap.forEach((tableName, tableRecord) -> {
            List<String> tbPkList = tablePkList.get(tableName);
            if (Objects.nonNull(tbPkList)) {
                Map<String, List<IeConflictRecord>> tableInsertConflictDataIdMap = Optional.ofNullable(insertIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));

                Map<String, List<IeConflictRecord>> tableUpdateConflictDataIdMap = Optional.ofNullable(updateIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));

                Map<String, List<IeConflictRecord>> tableDeleteConflictDataIdMap = Optional.ofNullable(deleteIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));
                List<Map<String, Object>> tmpTableRecord = new ArrayList<>();
                // Every check uses pkValue.toString(), so conflict data ids must match the string
                // form of the key.
                for (Map<String, Object> record : tableRecord) {
                    // 获取主键值
                    Object pkValue = ImportUtils.getPkValueMatchKey(tbPkList, record);
                    // A record with an INSERT conflict is kept only if one of its conflict entries
                    // chose UPDATE. Otherwise it is skipped.
                    if (tableInsertConflictDataIdMap.containsKey(pkValue.toString())) {
                        List<String> recordConflictOperateType = Optional.ofNullable(tableInsertConflictDataIdMap.get(pkValue.toString()))
                                .orElse(new ArrayList<>())
                                .stream()
                                .map(IeConflictRecord::getOperateType)
                                .collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(recordConflictOperateType)) {
                            if (!recordConflictOperateType.contains("UPDATE")) {
                                continue;
                            }
                        }
                        tmpTableRecord.add(record);
                        logger.info("taskId:{} dataConflictHandle insert record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                    } else {
                        // A record with UPDATE conflicts is always kept. Only entries whose
                        // operate type is SAVE (ignoring case) overwrite a column with the target
                        // value.
                        if (tableUpdateConflictDataIdMap.containsKey(pkValue.toString())) {
                            List<IeConflictRecord> recordIeConflictList = Optional.ofNullable(tableUpdateConflictDataIdMap.get(pkValue.toString())).orElse(new ArrayList<>());
                            if (CollectionUtils.isEmpty(recordIeConflictList)) {
                                logger.info("taskId:{} dataConflictHandle update record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                            } else {
                                logger.info("taskId:{} dataConflictHandle update record confirm no recordPkValue:{}", installerContext.getTaskId(), pkValue);
                                recordIeConflictList.forEach(item -> {
                                    if ("SAVE".equalsIgnoreCase(item.getOperateType())) {
                                        String columnName = item.getColumnName();
                                        String targetData = item.getTargetData();
                                        Object sourceData = record.get(columnName);
                                        // The target value is converted to the runtime type of the
                                        // current column value. The column therefore needs a
                                        // non-null value in the record.
                                        record.put(columnName, ImportUtils.convertKey(targetData, sourceData.getClass()));
                                        logger.info("taskId:{} dataConflictHandle update record confirm no table:{} dataId:{} column:{} sourceValue:{} targetValue:{} ",
                                                installerContext.getTaskId(), item.getTableName(), item.getDataId(), item.getColumnName(), sourceData, targetData);
                                    }
                                });
                            }
                            tmpTableRecord.add(record);
                        } else {
                            // DELETE conflicts follow the same rule as INSERT: the record survives
                            // only when an UPDATE choice exists.
                            if (tableDeleteConflictDataIdMap.containsKey(pkValue.toString())) {
                                List<String> recordIeConflictList = Optional.ofNullable(tableDeleteConflictDataIdMap.get(pkValue.toString()))
                                        .orElse(new ArrayList<>())
                                        .stream()
                                        .map(IeConflictRecord::getOperateType)
                                        .collect(Collectors.toList());
                                if (!CollectionUtils.isEmpty(recordIeConflictList)) {
                                    if (!recordIeConflictList.contains("UPDATE")) {
                                        continue;
                                    }
                                }
                                logger.info("taskId:{} dataConflictHandle delete record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                                tmpTableRecord.add(record);
                            } else {
                                // Records with no conflict of any type pass through unchanged.
                                tmpTableRecord.add(record);
                            }
                        }
                    }
                }
                tmpDataMap.put(tableName, tmpTableRecord);
            }
        });
        // dataMap is replaced by a case-insensitive map holding only the filtered records.
        dataMap = tmpDataMap;
    }

    /**
     * Removes excluded columns from an update record. Nothing happens without a config or without
     * an exclude value.
     */
    private void updateExcludeColumnHandle(Map<String, Object> record, ExportConfig exportConfig) {
        if (Objects.isNull(exportConfig) || StringUtils.isEmpty(exportConfig.getUpdateExcludeColumn())) {
            return;
        }
        // The list is split on commas without trimming, so names must match column keys exactly,
        // with no spaces.
        String[] updateExcludeColumnList = exportConfig.getUpdateExcludeColumn().split(",");
        for (String updateExcludeColumn : updateExcludeColumnList) {
            record.remove(updateExcludeColumn);
        }
    }

}
