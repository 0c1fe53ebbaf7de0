package com.zalmevel.ebuilder.common.installer.handle.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    /**
     * 处理表和主键字段的映射
     */
    Map<String/*eid*/, List<String>/*主键字段集合*/> tablePkList;

    /**
     * 处理表和主键字段的映射
     */
    Map<String/*eid*/, Map<String, String>/*<主键字段，主键字段类型>*/> tablePkMap;

    /**
     * 需要修改的表，收集本次导入更新数据
     */
    private Map<String/*eid*/, List<Map<String, Object>/*更新数据集合*/>> updateMap;

    /**
     * 需要新增的表，收集本次导入新增数据
     */
    private Map<String/*eid*/, List<Map<String, Object>/*更新数据集合*/>> insertMap;

    /**
     * 需要删除的表，收集本次导入删除数据
     */
    private Map<String/*eid*/, List<Map<String, Object>/*更新数据集合*/>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    private Map<String/*eid*/, Set<String /*pk*/>> tableIsCommonRecord;

    private Map<String/*eid*/, Set<String /*pk*/>> tableIsCommonRecordOld;

    Map<String, Map<Object, Object>> nowCrossServerTmpPkMap;

    private Map<String, String> updateTargetMap;

    /** 记录需要更新的ID，原始主键和新ID的映射
     */
    private void recordUpdateIdMap() {
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = this.packageIdMapping;
        Map<String, List<IdMappingRecordDTO>> currIdMapping = this.currIdMapping;

        boolean firstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        Map<String, List<String>> existPkValueListMap = new HashMap<>();
        if(firstIdOrigin){
            existPkValueListMap = installerCommonService.batchQueryExistPkValueList(configList, installerContext, insertMap);
        }

        //需要修改的表，收集本次导入更新数据
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());

        for (ExportConfig config : configList) {
            String eid = config.getEId();

            List<Map<String, Object>/*更新数据集合*/> trueUpdateList = new ArrayList<>();

            // 需要修改的数据
            List<Map<String, Object>/*更新数据集合*/> updateList = new ArrayList<>();
            // 需要删除的数据
            List<Map<String, Object>/*更新数据集合*/> deleteList = new ArrayList<>();

            // 当前表已经执行安装
            Set<String> tableAllCommonOldPkVal = Optional.ofNullable(tableIsCommonRecordOld.get(eid)).orElse(new HashSet<>(0));
            // 当前表需要安装的所有id映射
            List<IdMappingRecordDTO> tablePackIdmList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
            int tablePackIdmSize = tablePackIdmList.size();
            //根据导入包信息，描述当前表目标id映射信息
            Map<String/*导入字段*/, String/*源和目标id*/> importTableIeImportIdInfoMap = new HashMap<>(tablePackIdmSize);

            tablePackIdmList.forEach(item -> {
                // 导入信息
                String itemImportSourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                // 数据导入infoMap
                importTableIeImportIdInfoMap.put(String.valueOf(item.getImportId()), itemImportSourceInfo);
            });

            List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
            int tableCurrIdmSize = tableCurrIdmList.size();
            Map<Object/*源和目标id*/, Object/*导入字段*/> currTableIeSourceInfoMap = new HashMap<>(tableCurrIdmSize);
            tableCurrIdmList.forEach(item -> {
                String itemCurrSourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                currTableIeSourceInfoMap.put(itemCurrSourceInfo, item.getImportId());
            });

            //需要处理表的主键字段和字段类型映射
            Map<String/*主键字段*/, String/*字段类型信息*/> tablePkMap = this.tablePkMap.get(eid);
            //需要处理表的主键字段映射
            List<String> tablePkList = this.tablePkList.get(eid);

            // 当前需要更新的表所有数据
            List<Map<String, Object>/*更新数据集合*/> orUpdateList = Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>(0));
            // 当前删除的表的所有数据
            List<Map<String, Object>/*更新数据集合*/> orDelateList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>(0));
            // 当前需要更新的所有表所有数据
            Map<Object, Object/*导入字段*/> tableIdMap = Optional.ofNullable(idMap.get(eid)).orElse(new HashMap<>(orUpdateList.size() + orDelateList.size()));

            // 如果需要安装中间表的数据，并且中间表配置了过滤条件
            if (config.getConfigDetailBean() != null && config.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(config.getConfigDetailBean().getBackupConfig().getMidField()) && config.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                EiSimpleConditionBean condition = config.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                if (Objects.isNull(condition)) {
                    continue;
                }
                EiSimpleConditionBean finalCondition = condition;
                // 判断当前更新的数据是否需要新增，
                // 1. 如果数据不符合过滤条件，说明是新增
                // 2. 如果数据符合过滤条件，说明是更新
                updateList = orUpdateList.stream().filter(record -> {
                    // 如果当前更新的数据不符合过滤条件，说明当前更新实际是新增
                    if (!EiSimpleConditionUtils.recordMeetCondition(record, finalCondition)) {
                        return true;
                    }
                    // 如果更新满足条件，怎获取之前的id
                    Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    // 之前的id信息 exportId=importId
                    String updateRecordPkSourceInfo = importTableIeImportIdInfoMap.get(Util.null2String(updateRecordPkValue));

                    // 当前需要更新的ID存在记录
                    if (Objects.nonNull(updateRecordPkSourceInfo)) {
                        // 获取之前的id
                        String updateRecordPkSourceId = updateRecordPkSourceInfo.split(":")[0];
                        // 当前需要更新的id的安装包Id
                        String oldExportId = updateRecordPkSourceInfo.split(":")[1];
                        // 获取新安装包id映射的当前系统安装包Id
                        String targetExportId = updateTargetMap.get(oldExportId);
                        // 当前需要更新的ID对应的新安装包和ID的信息映射
                        String targetSourceInfo = updateRecordPkSourceId + ":" + targetExportId;

                        // 获取更新ID（实际是新增id对应原始主键）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(targetSourceInfo), updateRecordPkValue.getClass());
                        // 更新主键存在，说明ID存在。
                        if (Objects.nonNull(updateRecordPkImportId)) {
                            tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        }
                    } else {
                        // 如果不存在原始记录，说明新安装包是新增
                        // 目前需要更新的ID信息
                        String currSourceInfo = String.valueOf(updateRecordPkValue) + ":" + updateTargetMap.get(newExportId);
                        // 获取当前更新ID（实际是新增ID）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(Util.null2String(currSourceInfo)), updateRecordPkValue.getClass());
                        if (Objects.nonNull(updateRecordPkImportId)) {
                            tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        }
                    }
                    return false;
                }).collect(Collectors.toList());

                // 获取原始数据中被删除的数据
                List<Object> deletePkList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).stream().map(record -> {
                    Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    return Util.null2String(updateRecordPkValue);
                }).collect(Collectors.toList());
                // 存在不符合过滤条件的数据
                if (CollectionUtils.isNotEmpty(deletePkList)) {
                    // 根据已经获取的pkList查询原始记录
                    Map<String/*主键值*/, Map<String/*字段名称*/, Object/*字段值*/>> dbDeleteRecordList = installerCommonService.queryDataByIds(config, tablePkList, deletePkList, installerContext);
                    // 将存在对应原始记录的数据作为删除数据
                    if (deleteMap.containsKey(eid)) {
                        deleteMap.put(eid, new ArrayList<>(dbDeleteRecordList.values()));
                    }
                }
                // 过滤后，删除数据是需要删除的数据
                deleteList = orDelateList.stream().filter(record -> {
                    return !EiSimpleConditionUtils.recordMeetCondition(record, finalCondition);
                }).collect(Collectors.toList());

                // 之前出现了配置条件引用之前更新数据中的ID变量。更新后需要处理下游的数据。
                String conditionStr = JSON.toJSONString(condition);
                for (Object key : tableIdMap.keySet()) {
                    conditionStr = conditionStr.replaceAll(String.valueOf(key), String.valueOf(tableIdMap.get(key)));
                }
                condition = JSONObject.parseObject(conditionStr, EiSimpleConditionBean.class);
                config.getConfigDetailBean().getBackupConfig().setMidFieldCondition(condition);
                updateList = orUpdateList;

            } else {
                updateList = orUpdateList;
                deleteList = orDelateList;
            }

            // 当前更新表不存在任何数据。
            int dataSize = updateList.size() + deleteList.size();
            if (dataSize == 0) {
                continue;
            }

            // 遍历所有更新的数据
            updateList.forEach(record -> {
                // 根据主键配置过滤获取当前主键值
                Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String updateRecordStrPkVal = Util.null2String(updateRecordPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(updateRecordStrPkVal);

                // 获取主键ID之前是否存在于对应的安装包中。
                String updateRecordPkSourceInfo = importTableIeImportIdInfoMap.get(Util.null2String(updateRecordPkValue));
                // 当前更新的主键值映射，存在从之前数据根据主键更新的映射
                if (Objects.nonNull(updateRecordPkSourceInfo)) {
                    String updateRecordPkSourceId = updateRecordPkSourceInfo.split(":")[0];
                    String oldExportId = updateRecordPkSourceInfo.split(":")[1];
                    // 获取新安装包id映射的当前系统安装包Id
                    String targetExportId = updateTargetMap.get(oldExportId);
                    // 当前需要更新的ID对应的新安装包和ID的信息映射
                    String targetSourceInfo = updateRecordPkSourceId + ":" + targetExportId;
                    // 之前存在对应的主键,获取对应主键ID
                    Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(targetSourceInfo), updateRecordPkValue.getClass());
                    // 更新的ID存在，说明实际是更新。
                    if (Objects.nonNull(updateRecordPkImportId)) {

                        // 整理现在更新的ID是
                        if (tablePkMap.size() == 1) {
                            String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                            record.put(pk, updateRecordPkImportId);
                        } else {
                            String[] split = updateRecordPkImportId.toString().split(",");
                            if (split.length == tablePkList.size()) {
                                for (int i = 0; i < tablePkList.size(); i++) {
                                    String updateRecordPkImportIdItem = split[i];
                                    record.put(tablePkList.get(i), ImportUtils.convertKey(updateRecordPkImportIdItem, updateRecordPkValue.getClass()));
                                }
                            }
                        }

                        tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        if (isCommon) {
                            tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(updateRecordPkImportId));
                        }
                    }
                } else {
                    // 目前需要更新的ID信息
                    String currSourceInfo = String.valueOf(updateRecordPkValue) + ":" + updateTargetMap.get(newExportId);
                    // 获取当前更新ID（实际是新增ID）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(Util.null2String(currSourceInfo)), updateRecordPkValue.getClass());

                    if (Objects.nonNull(updateRecordPkImportId)) {

                        // 整理现在更新的ID是
                        if (tablePkMap.size() == 1) {
                            String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                            record.put(pk, updateRecordPkImportId);
                        } else {
                            String[] split = updateRecordPkImportId.toString().split(",");
                            if (split.length == tablePkList.size()) {
                                for (int i = 0; i < tablePkList.size(); i++) {
                                    String updateRecordPkImportIdItem = split[i];
                                    record.put(tablePkList.get(i), ImportUtils.convertKey(updateRecordPkImportIdItem, updateRecordPkImportId.getClass()));
                                }
                            }
                        }

                        tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        if (isCommon) {
                            tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(updateRecordPkImportId));
                        }
                    }

                }
                trueUpdateList.add(record);
            });
            // 循环遍历所有删除的数据
            deleteList.forEach(record -> {
                // 获取ID
                Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String oldStrPkVal = Util.null2String(oldPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(oldStrPkVal);
                if (isCommon) {
                    tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(oldStrPkVal));
                }
                // 这里简单处理ID一直使用-1。如果原始数据存在记录不会删除，是更新与其无任何数据。
                tableIdMap.put(oldPkValue, ImportUtils.convertKey(-1, oldPkValue.getClass()));
            });

            // 更新原来的updateMap与idMap
            updateMap.put(eid, trueUpdateList);
            idMap.put(eid, tableIdMap);
        }


        /**
         * 初始化主键ID
         */
        // 获取禁用新安装包ID锁
        String initNewIdlockKey = null;
        Boolean initNewIdLocked = null;

        String commonLockKey = null;
        boolean commonLocked = false;

        // 获取需要安装的数据表
        for (ExportConfig config : configList) {
            String eid = config.getEId();

            // 批量导入所有主键ID，之前替换为新的ID
            // 根据当前表导入的ID映射配置，获取该表在所有ID中新映射的ID
            // （如果之前出现导入了其他安装包的ID，通过导入信息获取到被导入安装包生成的新ID。
            // 比如安装包a和b公用部分部门c，两个包有先后顺序，最后生成部门记录只剩下C的内容。A和B两个安装包安装后产生自己新ID，但是部门C引用A或者B中生成的新ID。最后则会全部指向被覆盖的新ID。）.

            String primaryKey = config.getPrimaryKey();
            //插入集合
            List<Map<String, Object>> insertList = new ArrayList<>();
            List<Map<String, Object>> trueInsertList = new ArrayList<>();
            //需要处理表的主键字段和字段类型映射
            Map<String, String> tablePkMap = this.tablePkMap.get(eid);
            //需要处理表的主键字段映射
            List<String> tablePkList = this.tablePkList.get(eid);
            // 判断当前新增的数据是否需要新增
            List<Map<String, Object>> orInsertRecordList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>(0));

            // 当前需要记录的所有新增的所有ID，实际数据插入在后面。
            Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(eid)).orElse(new HashMap<>(orInsertRecordList.size()));

            // 获取到需要安装的数据
            // 如果中间表配置了条件同时中间表需要安装，需要每条数据去比对数据是否满足条件。
            if (config.getConfigDetailBean() != null && config.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(config.getConfigDetailBean().getBackupConfig().getMidField()) && config.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                EiSimpleConditionBean condition = config.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                // 中间表未配置条件，直接结束该表数据安装
                if (Objects.isNull(condition)) {
                    continue;
                }
                insertList = orInsertRecordList.stream().filter(record -> {
                    // 当前记录不满足中间表的安装条件则过滤
                    if (!EiSimpleConditionUtils.recordMeetCondition(record, condition)) {
                        return true;
                    }
                    // 当前需要新增的数据，都作为新增id。
                    Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    tableIdMap.put(oldPkValue, oldPkValue);
                    trueInsertList.add(record);
                    return false;
                }).collect(Collectors.toList());
            } else {
                insertList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>());
            }

            try {
                // 获取禁用新安装包ID锁
                initNewIdlockKey = "new_id_first_origin_lock_key_" + config.getServiceName() + "_" + config.getTableName() + "_" + installerContext.getTaskId();
                initNewIdLocked = lockUtil.tryLock(initNewIdlockKey);

                // 指定服务的当前已经新增的数据
                Map<String, String> tableCommonPackIdMap = new HashMap<>();
                // 当前表已经执行安装
                Set<String> tableAllCommonOldPkVal = Optional.ofNullable(tableIsCommonRecordOld.get(eid)).orElse(new HashSet<>(0));
                // 多套安装，重复数据
                if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                    // 获取锁
                    commonLockKey = "install_update_server_exist_update_keys:" + installerStatus.getTaskId() + ":" + eid;
                    commonLocked = lockUtil.tryLock(commonLockKey);
                    if (!commonLocked) {
                        throw new RuntimeException(" commonLock fail");
                    }
                    // 获取当前服务曾经增加的数据
                    String paramKey = commonLockKey + ":update_exist_new";
                    tableCommonPackIdMap = Optional.ofNullable((Map<String, String>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
                }

                // 当前表需要安装的所有id映射
                List<IdMappingRecordDTO> tablePackIdmList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>(0));
                int tablePackIdmSize = tablePackIdmList.size();
                // 当前表已经安装的id映射
                Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eid)).orElse(new HashSet<>(tableAllCommonOldPkVal.size()));
                // 已存在的主键值集合
                Set<String> existPkValueList = new HashSet<>();
                if(firstIdOrigin){
                    List<String> existTablePkValueList = installerCommonService.getExistPkValueList(config, installerContext.getTaskId());
                    existPkValueList = new HashSet<>(insertList.size() + existTablePkValueList.size());
                    existPkValueList.addAll(existTablePkValueList);
                    existPkValueList.addAll(Optional.ofNullable(existPkValueListMap.get(config.getEId())).orElse(new ArrayList<>()));
                }
                Set<String> tableSubRecordPkList = null;
                tableSubRecordPkList = EiConfigHandleUtils.baseTableSubRecordPkList(config,
                        installerContext.getIetype(),
                        dataMap.get(eid));

                // 遍历所有新增数据
                for (final Map<String, Object> record : insertList) {
                    // 根据主键配置过滤获取当前主键值
                    Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    String strOldPkVal = Util.null2String(oldPkValue);
                    boolean isCommon = tableAllCommonOldPkVal.contains(strOldPkVal);

                    // 获取当前安装所有ID库中实际新增的ID
                    Object newPk = oldPkValue;
                    if ("update".equalsIgnoreCase((installerContext.getImportType()))) {
                        // 根据主键规则获取新主键值
                        newPk = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(), installerContext.getTenantKey(), tablePkMap, record, tableIdMap, idMap);
                    }

                    //保证原ID不存在时，不用生成新ID
                    boolean skipFirstId = StringUtils.equalsIgnoreCase(config.getTableType(), "dynamic") || StringUtils.equals(config.getConfigDetailBean().getFirstOriginIgnore(), "ignore");
                    if(firstIdOrigin && !skipFirstId ){
                        if (!existPkValueList.contains(String.valueOf(oldPkValue))){
                            if (logger.isInfoEnabled())
                                logger.info("recordUpdateIdMap ,firstIdOrigin:{}, eid:{}  oldId:{}  existPkValueList:{} ",firstIdOrigin, eid, oldPkValue, JSONObject.toJSONString(existPkValueList));
                            existPkValueList.add(oldPkValue.toString());
                            newPk = oldPkValue;
                        }
                    }

                    // 是否是当前主表中的附属表。如果是则不需要替换
                    boolean baseSubRecord = tableSubRecordPkList.contains(strOldPkVal);

                    // 判断如果收藏了appId相关字段。且非主表数据。需要将原来的appId替换为新的appId.
                    if (!baseSubRecord
                            && (
                            ImportUtils.containsCondition(config.getWhereCondition(), primaryKey + "=$appid$")
                                    || ImportUtils.containsCondition(config.getWhereCondition(), primaryKey + "=$exportid$")
                    )) {
                        newPk = ImportUtils.convertKey(newExportId, oldPkValue.getClass());
                    }

                    if (isCommon && Objects.nonNull(newPk)) {
                        String otherCommonNewId = tableCommonPackIdMap.get(Util.null2String(oldPkValue));
                        if (StringUtils.isNotBlank(otherCommonNewId)) {
                            newPk = ImportUtils.convertKey(otherCommonNewId, newPk.getClass());
                        } else {
                            tableCommonPackIdMap.put(Util.null2String(oldPkValue), String.valueOf(newPk));
                        }
                        String newPkStrVal = String.valueOf(newPk);
                        if (!nowTableIsCommonRecord.contains(newPkStrVal)) {
                            // 添加到实际新增数据列表中。
                            record.put(config.getPrimaryKey(), newPk);
                            trueInsertList.add(record);
                        }
                        nowTableIsCommonRecord.add(newPkStrVal);
                    } else {
                        // 添加到实际新增数据列表中。
                        record.put(config.getPrimaryKey(), newPk);
                        trueInsertList.add(record);
                    }

                    tableIdMap.put(oldPkValue, newPk);

                }
                if (MapUtils.isNotEmpty(tableIdMap) && ImportUtils.judgeOtherServerPkRule(config)) {
                    String primaryKeyRule = config.getPrimaryKeyRule();
                    nowCrossServerTmpPkMap.put(eid + String.valueOf('\u0006') + primaryKeyRule, tableIdMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, installerStatus.getTaskId());
                }
                //缓存当前最新ID
                tableIsCommonRecord.put(eid, nowTableIsCommonRecord);
                //更新原来的插入map。（过滤条件可能导致数据缺失）
                insertMap.put(eid, trueInsertList);
                //当前表的id映射过程
                idMap.put(eid, tableIdMap);

                if(firstIdOrigin){
                    installerCommonService.cacheExistPKValueList(config,installerContext.getTaskId(),new ArrayList<>(existPkValueList));
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (initNewIdLocked) {
                    lockUtil.unLock(initNewIdlockKey);
                }
                if (commonLocked) {
                    lockUtil.unLock(commonLockKey);
                    commonLocked = false;
                }
            }
        }
    }

}
