package com.zalmevel.ebuilder.common.installer.handle.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.sql.SqlMapperWrapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder>{

    Map<String, List<String>> tablePkList;

    InstallerExecuteSqlService executeSqlService;

    InstallerGlobalIdReplaceService globalIdReplaceService;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    Map<String, List<IeLinkIdDTO>> linkIdMap;

    Map<String, Map<Object, Object>> linkReplaceIdMap;

    List<IeLinkIdDTO> notReplaceLinkList;

    /**
     * Only the "org" and "personal_record" types are handled. The parameter insertMap is not used;
     * the field this.insertMap is passed on instead.
     */
    private void existIgnoreInsertHandle(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> insertMap, Boolean beforePk){
        if (StringUtils.equalsIgnoreCase(installerContext.getIetype(), "org") || StringUtils.equalsIgnoreCase(installerContext.getIetype(), "personal_record")) {
            installerCommonService.handleExistDataIdRelation(installerContext, configList, idMap, this.insertMap, tablePkList,beforePk,new HashMap<>(),new HashMap<>(), new ArrayList<>());
        }
    }

    private void deleteModelData(List<ExportConfig> configList) {
        try {
            // The app id takes priority over the export id whenever it is set.
            String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
            String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());

            configList.stream().filter(x -> {
                boolean result = x.getConfigDetailBean() != null
                        && x.getConfigDetailBean().getBackupConfig() != null
                        && StringUtils.isNotEmpty(x.getConfigDetailBean().getBackupConfig().getUpdateDataDelete());
                if (result) {
                    String deleteField = x.getConfigDetailBean().getBackupConfig().getUpdateDataDelete();
                    // A first entry of "&full&" in the delete setting means matching values from
                    // updated records are used as well, so the table is processed even with no
                    // inserts.
                    boolean withFull = "&full&".equals(deleteField.split(",")[0]);
                    result = withFull || CollectionUtils.isNotEmpty(insertMap.get(x.getTableName()));
                }
                return result;
            }).forEach(exportConfig -> {
                String tableName = exportConfig.getTableName();
                //获取插入数据
                List<Map<String, Object>> insertRecordLis = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
                List<Map<String, Object>> updateRecordList =  Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                String deleteField = exportConfig.getConfigDetailBean().getBackupConfig().getUpdateDataDelete();
                // Each entry is "type~field" or just "field"; a missing type means string. Numeric
                // values go through Long.parseLong, so a non-numeric value throws and ends the
                // whole pass in the catch below.
                String[] deleteFieldList = deleteField.split(",");
                boolean withFull = "&full&".equals(deleteField.split(",")[0]);

                StringBuilder sql = new StringBuilder("select * from " + tableName + " where ");
                boolean isWhereSql = false;
                for (String delete : deleteFieldList) {
                    String[] split = delete.split("~");
                    String fieldType = split.length > 1 ? split[0] : "string";
                    String fieldName = split.length > 1 ? split[1] : split[0];

                    //用于去重，全表更新配置可能和插入重复
                    Set<String> deleteValueSet = new HashSet<>();

                    for (Map<String, Object> data : insertRecordLis) {
                        String val = Util.null2String(data.get(fieldName));
                        if (StringUtils.isNotBlank(val)){
                            switch (fieldType){
                                case "number":
                                    deleteValueSet.add(SqlMapperWrapper.get().handleValue(Long.parseLong(val),null));
                                    break;
                                default:
                                    deleteValueSet.add(SqlMapperWrapper.get().handleValue(val,null));
                                    break;
                            }
                        }
                    }

                    if (withFull){
                        for (Map<String, Object> data : updateRecordList) {
                            String val = Util.null2String(data.get(fieldName));
                            if (StringUtils.isNotBlank(val)){
                                switch (fieldType){
                                    case "number":
                                        deleteValueSet.add(SqlMapperWrapper.get().handleValue(Long.parseLong(val),null));
                                        break;
                                    default:
                                        deleteValueSet.add(SqlMapperWrapper.get().handleValue(val,null));
                                        break;
                                }
                            }
                        }
                    }

                    // A field with no values adds no condition; if no field adds one, the query is
                    // skipped, so the select never runs with an empty where clause.
                    if (!deleteValueSet.isEmpty()){
                        String join = String.join(",", deleteValueSet);
                        sql.append(fieldName).append(" in(").append(join).append(")")
                                .append(" and ");
                        isWhereSql = true;
                    }
                }

                if (!isWhereSql){
                    return;
                }
                //替换掉最后一个and
                sql.delete(sql.length()-4,sql.length());

                String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
                if(StringUtils.isBlank(deleteTypeColumn)){
                    deleteTypeColumn = "delete_type";
                }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                    deleteTypeColumn = null;
                }

                // Only rows not marked deleted ('0') are picked up as candidates for removal.
                if (StringUtils.isNotBlank(deleteTypeColumn)){
                    sql.append(" and ").append(deleteTypeColumn).append(" ='0'");
                }

                List<Map<String, Object>> result = executeSqlService.executeQuerySql(sql.toString(), exportConfig.getServiceName(), installerContext.getPublishkitGroupKey());
                if (CollectionUtils.isEmpty(result)){
                    return;
                }


                // 生成当前更新包的导入id映射集合
                List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
                // Keyed by import id; when two entries share an id, the first is kept.
                Map<String, IdMappingRecordDTO> tableCurrIdmMap = tableCurrIdmList.stream().collect(Collectors.toMap(item -> Util.null2String(item.getImportId()), item -> item, (k1, k2) -> k1));

                // 生成更新包导出id与导入Id对应的mapping
                getPackTableImportIdMap(tableName);

                List<Map<String, Object>> tableDeleteMap = Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>());
                List<String> tableExistDeletePkList = tableDeleteMap.stream().map(record -> Util.null2String(record.get("id"))).collect(Collectors.toList());

                List<Map<String, Object>> tableUpdateMap = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                List<String> tableUpdatePkList = tableUpdateMap.stream().map(record -> Util.null2String(record.get("id"))).collect(Collectors.toList());


                for (Map<String, Object> item : result) {
                    // Copied into a case-insensitive map so that "id" matches whatever column-name
                    // case the database returns.
                    Map<String, Object> record = new CaseInsensitiveMap();
                    record.putAll(item);

                    Object objectId= record.get("id");
                    if (Objects.isNull(objectId)) {
                        continue;
                    }

                    String strPkVal = Util.null2String(objectId);
                    // Rows already queued for delete or present in the update list are skipped, so
                    // one row is never both deleted and updated, nor added twice.
                    if (tableExistDeletePkList.contains(strPkVal) || tableUpdatePkList.contains(strPkVal)) {
                        continue;
                    }

                    // A row that has no mapping in the current package gets one whose import and
                    // source id are its own id, so the delete can still be tracked.
                    if (!tableCurrIdmMap.containsKey(strPkVal)) {
                        IdMappingRecordDTO tmpCurrIdmItem = new IdMappingRecordDTO();
                        tmpCurrIdmItem.setImportId(String.valueOf(objectId));
                        tmpCurrIdmItem.setSourceId(String.valueOf(objectId));
                        tmpCurrIdmItem.setSourceTargetId(installerContext.getHomologyMarkerField());
                        tmpCurrIdmItem.setImportTargetId(normalNewExportId);
                        tmpCurrIdmItem.setIeType(installerContext.getIetype());
                        tmpCurrIdmItem.setTableName(tableName);
                        tmpCurrIdmItem.setServiceName(installerContext.getServiceName());
                        tableCurrIdmList.add(tmpCurrIdmItem);
                    }

                    // 添加删除数据
                    tableDeleteMap.add(record);
                }

                // The updated lists are put back because Optional.orElse may have produced new
                // lists that the maps do not hold yet.
                currIdMapping.put(tableName, tableCurrIdmList);

                // 设置删除数据
                deleteMap.put(tableName, tableDeleteMap);
            });

        } catch (Exception e) {
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "deleteModelData", "", e, "");
            logger.error("deleteModelData异常,{}", e.getMessage(), e);
        }
    }

    /**
     * Builds importId to "sourceId:importTargetId" for one table; its result is not used inside
     * deleteModelData.
     */
    private Map<String,String> getPackTableImportIdMap(String eid){
        List<IdMappingRecordDTO> packIdMappingRecordList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
        HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdMappingRecordList.size());
        packIdMappingRecordList.forEach(item -> {
            String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
            importTableIeImportIdMap.put(String.valueOf(item.getImportId()), sourceInfo);
        });
        return importTableIeImportIdMap;
    }

    private void globalIdReplacePreProcess(){
        // 全局id替换-数据整理
        taskWatchStart("全局id替换，获取缓存数据");
        // 获取缓存数据
        linkIdMap = globalIdReplaceService.getCacheLinkIdList(installerStatus,idMap);
        taskWatchStop();
        // 当不存在关联id的时候，应该不执行全局替换的逻辑
        boolean doGlobalIdReplace = MapUtils.isNotEmpty(linkIdMap);
        // 查询历史的导入id映射
        taskWatchStart("全局id替换，获取历史导入idMap");
        linkReplaceIdMap = doGlobalIdReplace? globalIdReplaceService.queryLinkIdReplaceIdMap(linkIdMap,installerStatus) : new HashMap<>();
        notReplaceLinkList = doGlobalIdReplace? new ArrayList<>() : globalIdReplaceService.queryFuzzyNotReplaceLinkConfig(installerStatus);
        taskWatchStop();
    }

    private void preHandleCusIdmData(){
        // toMap without a merge function throws if two configs share the same EId.
        Map<String, ExportConfig> tableConfig = configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));

        ((Map) Optional.ofNullable(dataMap).orElse(new HashMap<>())).forEach((BiConsumer<String, List>) (tableName, recordList) -> {
            ExportConfig config = tableConfig.get(tableName);
            String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
            Long taskId = installerContext.getTaskId();
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_pkg_data", String.valueOf(taskId) ,newExportId,installerStatus.getServiceName(),config,recordList);
        });
    }

    private void buildCrossServerIdMap(Map<String, Map<Object, Object>> mergeAllServerIdMap){
        // 构建跨服务关联数据
        String crossServerIdMapStr = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", "update_idmapping_key_import_segment:" + installerContext.getTaskId() + ":" + installerContext.getNewExportId()));
        logger.info("taskId:{},获取细粒度迁入的跨服务关联数据,crossServerIdMap:{}",installerContext.getTaskId(),crossServerIdMapStr);
        Map<String, Map<String, Map<Object, Object>>> crossServerIdMap = Optional.ofNullable(JSON.parseObject(crossServerIdMapStr, new TypeReference<Map<String, Map<String, Map<Object, Object>>>>() {}))
                .orElse(new HashMap<>());
        crossServerIdMap.forEach((serviceName, serverIdMap) -> {
            Optional.ofNullable(serverIdMap).orElse(new HashMap<>()).forEach((tableName, tableIdMap) -> {
                // A new table map is case-insensitive on its keys, while an existing one keeps
                // whatever map type it already had.
                Map<Object, Object> nowTableIdMap = Optional.ofNullable(mergeAllServerIdMap.get(tableName)).orElse(new CaseInsensitiveMap());
                Optional.ofNullable(tableIdMap).orElse(new HashMap<>()).forEach((oldKey, newKey) -> {
                    Object nowNewKey = nowTableIdMap.get(oldKey);
                    // Ids already present in mergeAllServerIdMap take priority; cross-service
                    // entries only fill in the gaps.
                    if (Objects.isNull(nowNewKey)){
                        nowTableIdMap.put(oldKey,newKey);
                    }
                });
                mergeAllServerIdMap.put(tableName,nowTableIdMap);
            });
        });
    }

    private void priKeyRuleConflict() {
        //拿到所有登记的表，然后判断关联的表的id规则
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            String rule = config.getPrimaryKeyRule();
            List<Map<String, Object>> tableInsertRecord = insertMap.get(tableName);
            if (ImportUtils.idRuleWithOtherTable(rule)
                    && CollectionUtils.isNotEmpty(tableInsertRecord)) {
                List<Map<String, Object>> trueInsertRecord = new ArrayList<>();
                List<Map<String, Object>> trueUpdateRecord = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                Map<Object, IdMappingRecordDTO> nowTablePackingIdMapping = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>())
                        .stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (k1, k2) -> k2));

                List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
                Map<Object, Object> nowTableRevIdMap = new HashMap<>();
                // Reverses idMap for this table (new id to old id) so a clashing new key can be
                // traced back to its exported id.
                Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>()).forEach((k, v) -> {
                    nowTableRevIdMap.put(v, k);
                });
                List<Map<String, Object>> nowTableExistRecord = new ArrayList<>();
                List<String> pkList = tablePkList.get(tableName);
                List<Object> lastTimeAllNewId = tableInsertRecord.stream()
                        .map(item -> ImportUtils.getPkValueMatchKey(pkList, item))
                        .filter(Objects::nonNull).collect(Collectors.toList());
                // A table whose insert records yield no primary key values needs no existence
                // check.
                if (CollectionUtils.isEmpty(lastTimeAllNewId)) {
                    continue;
                }

                String tenantKeyColumn = config.getTenantKeyColumn();
                String deleteTypeColumn = config.getDeleteTypeColumn();
                // A blank delete-type column falls back to "delete_type", and the value "no" means
                // the table has no such column.
                if(StringUtils.isBlank(deleteTypeColumn)){
                    deleteTypeColumn = "delete_type";
                }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                    deleteTypeColumn = null;
                }
                if (StringUtils.isBlank(tenantKeyColumn)) {
                    tenantKeyColumn = "tenant_key";
                }
                Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
                ImportUtils.buildCacheField3(pkList, config.getPrimaryKey(), lastTimeAllNewId, whereContextMap, config);
                Collection<List<String>> whereContextList = whereContextMap.values();
                // Records are checked 30 keys per query; e.g. 65 keys give 65/30 = 2 with
                // remainder 5, so bout becomes 3 rounds. Each list in whereContextMap is read at
                // the same index per round.
                int bout = lastTimeAllNewId.size() / 30;
                int boutVar = lastTimeAllNewId.size() % 30;
                if (boutVar != 0) {
                    bout++;
                }
                int i = 0;
                while (i < bout) {
                    List<String> whereContextItemList = new ArrayList<>();
                    int finalI = i;
                    whereContextList.forEach(item -> {
                        whereContextItemList.add(item.get(finalI));
                    });
                    String whereContext = String.join(" and ", whereContextItemList);
                    //复合主键且存在租户字段自动添加租户字段
                    if (pkList.size() != 1 && !tenantKeyColumn.equalsIgnoreCase("no")) {
                        whereContext = whereContext + " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "' ";
                    }
                    nowTableExistRecord.addAll(executeSqlService.executeQueryDataIdListSql(installerContext, config, whereContext));
                    i++;
                }
                nowTableExistRecord = nowTableExistRecord.stream().map(item -> new CaseInsensitiveMap<>(item)).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(nowTableExistRecord)) {
                    List<Object> nowTableExistId = nowTableExistRecord.stream()
                            .map(item -> ImportUtils.getPkValueMatchKey(pkList, item))
                            .filter(Objects::nonNull).collect(Collectors.toList());
                    tableInsertRecord.forEach(item -> {
                        Object itemNewId = ImportUtils.getPkValueMatchKey(pkList, item);
                        // An insert whose key already exists in the target table is moved to the
                        // update list, and a mapping from its old id, found through the reversed
                        // idMap, to the new id is recorded.
                        if (nowTableExistId.contains(itemNewId)) {
                            Object itemOldId = nowTableRevIdMap.get(itemNewId);
                            // The package mapping is keyed by import id with later duplicates
                            // winning; recordDTO is dereferenced directly, so every clashing key
                            // needs a package mapping entry.
                            IdMappingRecordDTO recordDTO = nowTablePackingIdMapping.get(Util.null2String(itemOldId));
                            IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                            idMappingRecordDTO.setSourceId(Util.null2String(recordDTO.getSourceId()));
                            idMappingRecordDTO.setExportId(Util.null2String(itemOldId));
                            idMappingRecordDTO.setImportId(Util.null2String(itemNewId));
                            tableIdMappingRecordList.add(idMappingRecordDTO);
                            trueUpdateRecord.add(item);
                        } else {
                            trueInsertRecord.add(item);
                        }
                    });
                    // The split lists replace the table's insert and update entries only when at
                    // least one existing record was found; otherwise the original insert list
                    // stays as it is.
                    insertMap.put(tableName, trueInsertRecord);
                    updateMap.put(tableName, trueUpdateRecord);
                    currIdMapping.put(tableName, tableIdMappingRecordList);
                }
            }
        }
    }

    private void setUpdateCacheInfo(List<IdMappingRecordDTO> idMappingDTOList, Map<String, String> dynamicTableMap, List<String> allTargetExportList) {
        // Nothing is cached when no installer status is set. All keys are scoped by task, new
        // export or app id, and service name, so parallel services and tasks do not overwrite each
        // other.
        if (Objects.nonNull(installerStatus)) {
            String taskId = installerStatus.getTaskId();
            String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
            String serverName = installerStatus.getServiceName();

            // 缓存自定义参数,应用,服务纬度的自定义参数
            String serverCustomParamsKey = "install_update_server_custom_params" + ":" + taskId + ":" + newExportId + ":" + serverName;
            Map<String, Object> serverCustomParams = Optional.ofNullable(installerStatus.getCustomParams()).orElse(new HashMap<>());
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverCustomParamsKey, JSON.toJSONString(serverCustomParams),taskId);

            // 缓存完整id对应集合,应用下所有登记表纬度的安装的idMapping集合
            String serverUpdateAllKeysKey = "install_update_server_all_keys" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverUpdateAllKeysKey, idMappingDTOList,taskId);

            /*缓存服务维度所有动态表数据*/
            String serverDynamicTableKey = "install_update_server_dynamic_table_map" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverDynamicTableKey, JSON.toJSONString(dynamicTableMap),taskId);

            //缓存当前安装节点全量的修改模块
            String serverAllExportIdMapKey = "install_server_all_export_id_map" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverAllExportIdMapKey, JSON.toJSONString(allTargetExportList),taskId);
        }
    }
}
