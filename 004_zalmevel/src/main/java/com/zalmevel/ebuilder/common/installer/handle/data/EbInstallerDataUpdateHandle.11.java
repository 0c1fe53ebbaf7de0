package com.zalmevel.ebuilder.common.installer.handle.data;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;

    BaseCache baseCache;

    InstallerExecuteSqlService executeSqlService;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    /**
     * 存放更新和最新数据与当前环境公用
     * key 表名
     * value 给个表上旧的公用的主键
     */
    private Map<String, Set<String>> tableIsCommonRecord;

    /**
     * 存放旧数据与当前环境公用
     * key 表名
     * value 给个表上旧的公用的主键
     */
    private Map<String, Set<String>> tableIsCommonRecordOld;

    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    private Map<String, String> updateTargetMap;

    /**
     * 记录应用的迁入标记，同一应用正在迁入时阻止重复操作
     * @param prePrimaryKeyInstallerServiceContext
     */
    private void checkUpdateSameTime(EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext) {
        String cusOnlyCheckKey = prePrimaryKeyInstallerServiceContext.getCusOnlyCheckKey();
        if (StringUtils.isNotEmpty(cusOnlyCheckKey)) {
            installerStatus.setCusOnlyCheckKey(cusOnlyCheckKey);
            // update_only_check_key 放入缓存，后续有相同应用触达时阻断进行中
            String key = "install_update_only_check_key:" + installerStatus.getServiceName() + ":" + cusOnlyCheckKey;
            logger.info("taskId:{} checkUpdateSameTime key:{}", installerStatus.getTaskId(), key);
            String onlyCheckFlag = Util.null2String(baseCache.get("ebuilder-installer", key));
            String defaultMessage = SystemEnv.getHtmlLabelName(247314L, "当前应用正在迁入中，请勿重复操作");
            if (StringUtils.isNotEmpty(onlyCheckFlag)) {
                throw new EbInstallerException(EbInstallerErrorEnum.INSTALL_UPDATE_HANDLE_CHECK_EXCEPTION.getCode(), defaultMessage);
            }
            String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
            String serverCusOnlyCheckKey = "install_update_only_check_key:" + installerStatus.getTaskId() + ":" + newExportId + ":" + installerStatus.getServiceName();
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverCusOnlyCheckKey, cusOnlyCheckKey, installerStatus.getTaskId() + "");
            // 半小时
            baseCache.set("ebuilder-installer", key, "1", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
    }

    /**
     * 处理非主键生成列，为其重新生成或映射新值
     */
    private void updateNotPriGenColumnHandle() {

        String commonLockKey = null;
        boolean commonLocked = false;
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            Map<Object, Object> tableIdMap = (Map<Object, Object>) Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
            logger.info("taskId:{} updateNotPriGenColumnHandle tableName:{} notPriGenColumn:{} updateNotPriGenColumn:{} ",
                    installerContext.getTaskId(), tableName, notPriGenColumn, updateNotPriGenColumn);

            Map<String, String> tableCommonPackIdMap = new HashMap<>();
            Set<String> tableAllCommonOldPkVal =
                    Optional.ofNullable(tableIsCommonRecordOld.get(tableName)).orElse(new HashSet<>(0));
            if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                commonLockKey = "install_update_server_exist_update_keys:" + installerStatus.getTaskId() + ":"
                        + tableName;
                commonLocked =
                        lockUtil.tryLock(commonLockKey);
                if (commonLocked == false) {
                    throw new RuntimeException(" commonLock fail");
                }
                String paramKey = commonLockKey + ":update_exist_new";
                tableCommonPackIdMap = Optional.ofNullable((Map<String, String>)EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
            }


            Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(tableName)).orElse(new HashSet<>(0));
            // 获取表主键
            List<String> tablePkList = this.tablePkList.get(tableName);
            try {
                if (StringUtils.isNotEmpty(notPriGenColumn)) {
                    List<Map<String, Object>> insertList = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
                    tableNotPriGenColumnHandle(insertList, notPriGenColumn, nowTableIsCommonRecord, tablePkList, tableCommonPackIdMap, config, tableIdMap);
                    idMap.put(tableName, tableIdMap);
                }
                if (StringUtils.isNotEmpty(updateNotPriGenColumn)) {
                    List<Map<String, Object>> updateList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                    tableNotPriGenColumnHandle(updateList, updateNotPriGenColumn, nowTableIsCommonRecord, tablePkList, tableCommonPackIdMap, config, tableIdMap);
                    idMap.put(tableName, tableIdMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, installerStatus.getTaskId());
                }
            }catch(Exception e) {
                throw e;
            }finally {
                if (commonLocked) {
                    lockUtil.unLock(commonLockKey);
                    commonLocked = false;
                }
            }
        }
    }

    /**
     *
     * @param recordList 记录集合
     * @param notPriGenColumn 非主键生成类
     * @param tableAllCommonOldPkVal 当前表所有验重重复主键
     * @param tablePkList 当前表主键列表
     * @param tableCommonPackIdMap value: 新生成的主键（对端环境已存在的公用）
     * @param config 当前表配置
     * @param changeMap 当前表变化表
     */
    private void tableNotPriGenColumnHandle(List<Map<String, Object>> recordList, String notPriGenColumn,
                                            Set<String> tableAllCommonOldPkVal, List<String> tablePkList, Map<String, String> tableCommonPackIdMap,
                                            ExportConfig config, Map<Object, Object> changeMap) {
        List<String> noNewIdList = Objects.nonNull(config) ? Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId()).orElse(new ArrayList<>()) : new ArrayList<>();
        Map<String, String> packSourceMap = new HashMap<>();
        Map<String, String> currSourceMap = new HashMap<>();
        // 当前表字段更新需要使用本地环境的目标，获取实体迁移详情和本地对端环境索引关系
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String key = "ie_cus_idm\u0006" + config.getEId();
            List<IdMappingRecordDTO> packIdmList = Optional.ofNullable(packageIdMapping.get(key)).orElse(new ArrayList<>());
            List<IdMappingRecordDTO> currIdmList = Optional.ofNullable(currIdMapping.get(key)).orElse(new ArrayList<>());
            packIdmList.forEach(item -> packSourceMap.put(Util.null2String(item.getImportId()), Util.null2String(item.getSourceId())));
            currIdmList.forEach(item -> currSourceMap.put(Util.null2String(item.getSourceId()), Util.null2String(item.getImportId())));
        }
        if (CollectionUtils.isNotEmpty(recordList)) {
            for (Map<String, Object> record : recordList) {
                Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String strOldPkVal = Util.null2String(oldPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(strOldPkVal);
                Arrays.stream(notPriGenColumn.split(",")).filter(StringUtils::isNotBlank).forEach(x -> {
                    String rule = null;
                    String field;
                    if (x.contains("#")) {
                        String[] split = x.split("#");
                        field = split[0];
                        rule = split[1];
                    } else {
                        field = x;
                    }
                    Object oldValue = record.get(field);
                    if (Objects.nonNull(oldValue)) {
                        if (changeMap.containsKey(oldValue)) {
                            record.put(field, changeMap.get(oldValue));
                        } else {
                            // idMap中不存在 需要解析/生成并put
                            Object newValue = null;
                            // 新生成的主键是否从对端环境获取
                            if (noNewIdList.contains(field)) {
                                String sourceVal = packSourceMap.get(Util.null2String(oldValue));
                                String currVal = currSourceMap.get(sourceVal);
                                if (StringUtils.isNotBlank(currVal)) {
                                    newValue = ImportUtils.convertKey(currVal, oldValue.getClass());
                                }
                            }
                            // 若无法从对端环境获取
                            if (Objects.isNull(newValue)) {
                                newValue = ImportUtils.generateIdByRule(rule, oldValue, idMap, installerContext.getTenantKey());
                            }
                            // 若为两端环境的公用，需要保证两端环境该字段为一者
                            if (isCommon) {
                                String otherCommonNewId = tableCommonPackIdMap.get(Util.null2String(oldValue));
                                if (StringUtils.isNotBlank(otherCommonNewId)) {
                                    newValue = ImportUtils.convertKey(otherCommonNewId, newValue.getClass());
                                } else {
                                    tableCommonPackIdMap.put(Util.null2String(oldValue), String.valueOf(newValue));
                                }
                            }
                            changeMap.put(oldValue, newValue);
                            record.put(field, newValue);
                        }
                    }

                });

            }
        }
    }

    /**
     * 公用数据预处理
     * @param partitionHandle
     */
    private void commonRecordPreHandle(UpdateDataPartitionHandle partitionHandle) {
        Map<String, Map<String, String>> existUpdateIdMap =
                Optional.ofNullable(installerCommonService.getExistUpdateIdMap(installerStatus, configList, insertMap, packageIdMapping)).orElse(new HashMap<>());
        Map<String, ExportConfig> tableConfig =
                configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap<>();
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Set<String> supplementCommonRecord =
                installerCommonService.getSupplementCommonRecordNew(
                        CommonRecordParams.builder()
                                .taskId(String.valueOf(installerContext.getTaskId()))
                                .exportId(newExportId)
                                .moduleName(installerContext.getServiceName())
                                .build());

        Map<String, Set<String>> tableSupplementCommonRecord =
                installerCommonService.getTableSupplementCommonRecord(
                        CommonRecordParams.builder()
                                .taskId(String.valueOf(installerContext.getTaskId()))
                                .exportId(newExportId)
                                .moduleName(installerContext.getServiceName())
                                .build());

        tableConfig.forEach((eid, nowTableConfig) -> {
            Map<String, String> existIdMap = Optional.ofNullable(existUpdateIdMap.get(eid)).orElse(new HashMap<>());
            Set<String> trueSupplementCommonRecord = tableSupplementCommonRecord == null ? supplementCommonRecord : tableSupplementCommonRecord.getOrDefault(eid, new HashSet<>());
            String primaryKey = nowTableConfig.getPrimaryKey();
            List<String> pkList = tablePkList.get(eid);
            List<Object> targetUpdatePkValueList = Optional.ofNullable(partitionHandle.getTargetUpdatePkValueMap().get(eid)).orElse(new ArrayList<>());
            List<Object> trueDeletePkValueList = Optional.ofNullable(partitionHandle.getTargetDeletePkValueMap().get(eid)).orElse(new ArrayList<>());
            boolean onceCommon = ImportUtils.judgeOnceCommon(nowTableConfig);
            List<Map<String, Object>> trueInsertList = new ArrayList<>();
            List<Map<String, Object>> tableInsertList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>(0));
            List<Map<String, Object>> tableUpdateList = Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>(0));
            int dataSize = tableInsertList.size() + tableUpdateList.size();
            List<IdMappingRecordDTO> tableCurrIdMapping = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
            Map<Object, IdMappingRecordDTO> tablePackingImportIdMap =
                    Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>()).stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
            // 公用验重 存后续非主键字段处理
            for (Map<String, Object> updateRecord : tableUpdateList) {
                Object oldId = ImportUtils.convertObject(updateRecord.get(primaryKey));
                if (oldId == null) {
                    continue;
                }
                String strOldPkVal = String.valueOf(oldId);
                boolean tkCommon = ImportUtils.judgeExistUpdate(updateRecord, nowTableConfig, commonRecordIdMap);
                boolean supplementCommon = trueSupplementCommonRecord.contains(strOldPkVal);
                ImportUtils.judgeCommonOnly(nowTableConfig, tkCommon, supplementCommon, onceCommon);
                boolean isCommon = (tkCommon || onceCommon || supplementCommon) ? true : false;
                if (isCommon) {
                    tableIsCommonRecordOld.computeIfAbsent(eid, k -> new HashSet<>(dataSize)).add(strOldPkVal);
                }
            }
            for (Map<String, Object> insertRecord : tableInsertList) {
                Object oldId = ImportUtils.getPkValueMatchKey(pkList, insertRecord);
                if (oldId == null) {
                    continue;
                }
                String strOldPkVal = String.valueOf(oldId);
                boolean tkCommon = ImportUtils.judgeExistUpdate(insertRecord, nowTableConfig, commonRecordIdMap);
                boolean supplementCommon = trueSupplementCommonRecord.contains(strOldPkVal);
                ImportUtils.judgeCommonOnly(nowTableConfig, tkCommon, supplementCommon, onceCommon);
                boolean isCommon = (tkCommon || supplementCommon || onceCommon) ? true : false;
                if (isCommon) {
                    tableIsCommonRecordOld.computeIfAbsent(eid, k -> new HashSet<>(dataSize)).add(strOldPkVal);
                    if (MapUtils.isNotEmpty(existIdMap)) {
                        String newId = existIdMap.get(String.valueOf(oldId));
                        if (StringUtils.isEmpty(newId)) {
                            trueInsertList.add(insertRecord);
                        }
                        else {
                            tableUpdateList.add(insertRecord);
                            IdMappingRecordDTO packingRecordIdMapping = tablePackingImportIdMap.get(String.valueOf(oldId));
                            if (Objects.isNull(packingRecordIdMapping)) {
                                throw new RuntimeException(" table[" + eid + "] insert record[" + oldId + "] must has idMapping in packingList ");
                            }
                            IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                            updateInfoDTO.setExportId(String.valueOf(oldId));
                            updateInfoDTO.setImportId(newId);
                            updateInfoDTO.setSourceId(packingRecordIdMapping.getSourceId());
                            String oldExportId = packingRecordIdMapping.getImportTargetId();
                            updateInfoDTO.setImportTargetId(updateTargetMap.get(oldExportId));
                            tableCurrIdMapping.add(updateInfoDTO);
                            targetUpdatePkValueList.add(newId);
                        }
                        insertMap.put(eid, trueInsertList);
                        updateMap.put(eid, tableUpdateList);
                        currIdMapping.put(eid, tableCurrIdMapping);
                    }
                }
                else {
                    trueInsertList.add(insertRecord);
                }
            }
            if (onceCommon) {
                deleteMap.put(eid, new ArrayList<>());
            }

            // 公用表去掉删除
            if (StringUtils.isNotEmpty(nowTableConfig.getExistUpdate())) {
                if ("1".equals(nowTableConfig.getExistUpdate())) {
                    deleteMap.put(eid, new ArrayList<>());
                } else {
                    List<Object> needDeleteIdList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).stream().map(item -> item.get(primaryKey)).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(needDeleteIdList)) {
                        List<Map<String, Object>> nowTableDelateList = new ArrayList<>();
                        String tenantKeyColumn = nowTableConfig.getTenantKeyColumn();
                        String deleteTypeColumn = nowTableConfig.getDeleteTypeColumn();
                        //增加remove字段判断
                        if(StringUtils.isBlank(deleteTypeColumn)){
                            //默认为DELETE_TYPE
                            deleteTypeColumn = "delete_type";
                        }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                            //如果存在no,无需额外处理删除字段
                            deleteTypeColumn = null;
                        }

                        if (StringUtils.isBlank(tenantKeyColumn)) {
                            tenantKeyColumn = "tenant_key";
                        }

                        Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
                        ImportUtils.buildCacheField3(pkList, primaryKey, needDeleteIdList, whereContextMap, nowTableConfig);
                        Collection<List<String>> whereContextList = whereContextMap.values();
                        // 按每批30条分批查询
                        int bout = needDeleteIdList.size() / 30;
                        int boutVar = needDeleteIdList.size() % 30;
                        if (boutVar != 0) {
                            bout++;
                        }
                        for (int i = 0; i < bout; i++) {
                            List<String> whereContextItemList = new ArrayList<>();
                            int finalI = i;
                            whereContextList.forEach(item -> {
                                whereContextItemList.add(item.get(finalI));
                            });
                            String whereContext = String.join(" and ", whereContextItemList);

                            if (pkList.size() != 1 && !tenantKeyColumn.equalsIgnoreCase("no")) {
                                whereContext += " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "' ";
                            }
                            nowTableDelateList.addAll(executeSqlService.executeQueryDataSql(installerContext, nowTableConfig, whereContext));
                        }
                        nowTableDelateList = nowTableDelateList.stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
                        ArrayList<Object> noNeedDelete = new ArrayList<>();
                        nowTableDelateList.forEach(deleteRecord -> {
                            boolean existUpdate = ImportUtils.judgeExistUpdate(deleteRecord, nowTableConfig, commonRecordIdMap);
                            if (existUpdate) {
                                noNeedDelete.add(deleteRecord.get(primaryKey));
                            }
                        });
                        ArrayList<Map<String, Object>> tableTrueDeleteMap = new ArrayList<>();
                        deleteMap.get(eid).forEach(item -> {
                            Object needDeletePkValue = item.get(primaryKey);
                            if (!noNeedDelete.contains(needDeletePkValue)) {
                                trueDeletePkValueList.add(needDeletePkValue);
                                tableTrueDeleteMap.add(item);
                            }
                        });
                        deleteMap.put(eid, tableTrueDeleteMap);
                    }
                }
            }
            partitionHandle.getTargetDeletePkValueMap().put(eid, trueDeletePkValueList);
            partitionHandle.getTargetUpdatePkValueMap().put(eid, targetUpdatePkValueList);
        });
    }

    private void checkDataIsContainSql(List<Map<String, Object>> maps, ExportConfig exportConfig,
                                       EbuilderInstallerRecordDetail installerDetail) {
        sqlInjectionDetectorUtil.checkDataIsContainSql(maps, exportConfig, installerDetail.getServiceName(),
                installerDetail.getTaskId(), installerDetail.getTenantKey(), installerDetail.getCreator());
    }

    @Deprecated
    private void commonTableHandle(EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext) {
    }
}
