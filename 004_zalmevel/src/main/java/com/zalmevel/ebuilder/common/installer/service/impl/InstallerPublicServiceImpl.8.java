package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.utils.WeaverDubboSentinelUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;

    @Resource
    private LockUtil lockUtil;

    @Resource
    private InstallerCommonService installerCommonService;


    /**
     * 初始化表名对应id映射关系，通过新旧id生成相关应用下相关表id变更映射
     *
     * @param appMap            各表待处理的数据，表eid为key
     * @param configList        表格配置列表
     * @param installerContext  安装服务上下文
     * @param installerStatus   安装服务信息
     * @param tableIsCommonRecord   共用记录集合，表eid为key，新主键集合为值
     * @param nowCrossServerTmpPkMap 需要跨服务处理的主键映射，按表eid与主键规则分组
     * @return 各表旧主键到新主键的映射
     */
    private Map<String, Map<Object, Object>> initTableNewId(Map<String, List<Map<String, Object>>> appMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, Map<String, Set<String>> tableIsCommonRecord, Map<String, Map<Object, Object>> nowCrossServerTmpPkMap) {
        String oldExportId = installerContext.getNewAppId() == null ? installerContext.getOldExportId() : String.valueOf(installerContext.getOldAppId());
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        boolean FirstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",newExportId:" + newExportId + ",initTableNewId 耗时统计:");
        stopWatch.start("构建表集合");
        Set<String> keySet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        keySet.addAll(appMap.keySet());
        stopWatch.stop();
        // 定义最终的集合
        Map<String, Map<Object, Object>> idMap = new CaseInsensitiveMap();
        stopWatch.start("获取包内ID链路关系");
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = installerCommonService.getPackageIdMapping(installerStatus);
        stopWatch.stop();
        stopWatch.start("获取存在即更新的id映射关系");
        Map<String, Map<String, String>> existUpdateIdMap = installerCommonService.getExistUpdateIdMap(installerStatus, configList, appMap, packageIdMapping);
        stopWatch.stop();
        stopWatch.start("首次id不变查询当前环境id是否已存在");
        Map<String, List<String>> existPkValueListMap = new HashMap<>();
        if (FirstIdOrigin) {
            existPkValueListMap = installerCommonService.batchQueryExistPkValueList(configList, installerContext, appMap);
        }
        stopWatch.stop();
        // map<表名，Id>
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap();
        // 获取补充的共用记录信息，按表区分的结果为空时使用不区分表的结果
        Set<String> supplementCommonRecord = installerCommonService.getSupplementCommonRecordNew(CommonRecordParams.builder().taskId(String.valueOf(taskId)).exportId(newExportId).moduleName(installerContext.getServiceName()).build());
        Map<String, Set<String>> tableSupplementCommonRecord = installerCommonService.getTableSupplementCommonRecord(CommonRecordParams.builder().taskId(String.valueOf(taskId)).exportId(newExportId).moduleName(installerContext.getServiceName()).build());

        String initNewIdlockKey = null;
        boolean initNewIdLocked = false;
        String commonLockKey = null;
        boolean commonLocked = false;
        String enableIdDbMapKey = null;
        boolean enableIdDbMapLocked = false;
        stopWatch.start("获取redis缓存时间");
        GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName());
        stopWatch.stop();
        // 生成新id
        for (ExportConfig exportConfig : configList) {
            try {
                String eid = exportConfig.getEId();
                String tableName = exportConfig.getTableName();
                String serviceName = exportConfig.getServiceName();
                String notPriGenColumn = exportConfig.getNotPriGenColumn();
                if (FirstIdOrigin) {
                    stopWatch.start("首次id不变生成的id加锁获取锁耗时");
                    initNewIdlockKey = "new_id_first_origin_lock_key_" + serviceName + "_" + tableName + "_" + taskId;
                    initNewIdLocked = lockUtil.tryLock(initNewIdlockKey);
                    stopWatch.stop();
                }

                stopWatch.start(eid + "表生成主键总耗时");
                StopWatch insideStopWatch = new StopWatch("TaskId:" + taskId + ", " + eid + "表生成主键,执行主键生成逻辑");
                List<Map<String, Object>> recordList = Optional.ofNullable(appMap.get(eid)).orElse(new ArrayList<>());
                insideStopWatch.start(eid + "表存储自定义链路字段原始值情况");
                installerCommonService.cacheCusIdmDataMap("cus_id_mapping_pkg_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, recordList);
                logger.info("TaskId:" + taskId + ",newExportId:" + newExportId + "," + eid + "表处理主键,待处理的数据总量:" + recordList.size());
                insideStopWatch.stop();
                keySet.remove(eid);
                if (CollectionUtils.isEmpty(recordList)) {
                    logger.info("TaskId:{},newExportId:{},{}表待处理数据为空，跳过执行", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                //同租户下导入，基础数据无需处理
                if (installerContext.getTheSameTeam() && "1".equals(exportConfig.getIsBaseData())) {
                    logger.info("TaskId:{},newExportId:{},{}表同租户下导入，基础数据无需处理", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                // 用来存储旧id对应的新Id
                HashMap<Object, Object> changeMap = new HashMap<>();
                String primaryKey = StringUtils.isBlank(exportConfig.getPrimaryKey()) ? "id" : exportConfig.getPrimaryKey().trim();
                // 如果是中间表根据表格配置生成id记录
                if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                    EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                    // 中间表未配置条件则跳过该表
                    if (Objects.isNull(condition)) {
                        stopWatch.stop();
                        continue;
                    }
                    // 满足条件的记录沿用老id，不再生成新id
                    recordList = recordList.stream().filter(record -> {
                        if (!EiSimpleConditionUtils.recordMeetCondition(record, condition)) {
                            return true;
                        }
                        Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                        changeMap.put(oldId, oldId);
                        return false;
                    }).collect(Collectors.toList());
                }
                // 组合主键的表先跳过，后续再进行替换处理
                if (primaryKey.contains(",")) {
                    logger.info("TaskId:{},newExportId:{},{}表组合主键，放在后面进行替换处理", taskId, newExportId, eid);
                    stopWatch.stop();
                    continue;
                }
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                HashMap<String, String> tableImportIdMap = new HashMap<>();
                tableIdMapping.forEach(item -> tableImportIdMap.put(String.valueOf(item.getImportId()), String.valueOf(item.getSourceId())));
                int tableRecordSize = recordList.size();
                insideStopWatch.start(eid + "表查询数据 pkValue集合与oldId");
                Set<String> existPkValueList = null;
                if (FirstIdOrigin) {
                    List<String> existTablePkValueList = installerCommonService.getExistPkValueList(exportConfig, taskId);
                    existPkValueList = new HashSet<>(tableRecordSize + existTablePkValueList.size());
                    existPkValueList.addAll(existTablePkValueList);
                    existPkValueList.addAll(Optional.ofNullable(existPkValueListMap.get(exportConfig.getEId())).orElse(new ArrayList<>()));
                }
                insideStopWatch.stop();
                Map<String, String> tableCommonPackIdMap = new HashMap<>();
                Map<String, String> tableExistUpdateIdMap = new HashMap<>();
                List<String> tableAllCommonOldPkVal = new ArrayList<>();


                boolean onceCommon = ImportUtils.judgeOnceCommon(exportConfig);
                // 获取所有共用主键
                for (Map<String, Object> record : recordList) {
                    Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                    if (oldId == null) {
                        continue;
                    }
                    String strOldPkVal = String.valueOf(oldId);
                    boolean tkCommon = ImportUtils.judgeExistUpdate(record, exportConfig, commonRecordIdMap);
                    boolean supplementCommon = (tableSupplementCommonRecord == null ? supplementCommonRecord : tableSupplementCommonRecord.getOrDefault(tableName, new HashSet<>())).contains(strOldPkVal);
                    ImportUtils.judgeCommonOnly(exportConfig, tkCommon, supplementCommon, onceCommon);
                    boolean isCommon = tkCommon || onceCommon || supplementCommon;
                    if (isCommon) {
                        tableAllCommonOldPkVal.add(strOldPkVal);
                    }
                }
                if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                    commonLockKey = "install_update_server_exist_update_keys:" + taskId + ":" + eid;
                    commonLocked = lockUtil.tryLock(commonLockKey);
                    if (commonLocked) {
                        String paramKey = commonLockKey + ":update_exist_new";
                        tableCommonPackIdMap = Optional.ofNullable((Map<String, String>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
                        tableExistUpdateIdMap = Optional.ofNullable(existUpdateIdMap.get(eid)).orElse(new HashMap<>());
                    } else {
                        throw new RuntimeException(" commonLock fail");
                    }
                }

                boolean isEnableIdDb = "1".equals(exportConfig.getEnableIdDbMap());
                Map<String, String> enableIdMap = new HashMap<>(recordList.size());
                if (isEnableIdDb) {
                    enableIdDbMapKey = "Installer_new_map_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype() + "_" + eid;
                    enableIdDbMapLocked = lockUtil.tryLock(enableIdDbMapKey);
                    if (!enableIdDbMapLocked) {
                        throw new RuntimeException(" enableIdDbMapLock fail");
                    }
                }
                insideStopWatch.start(eid + "表生成主键,数据量:" + recordList.size());
                // 生成新id
                Set<String> tableSubRecordPkList = EiConfigHandleUtils.baseTableSubRecordPkList(exportConfig, installerContext.getIetype(), recordList);
                for (Map<String, Object> record : recordList) {
                    Object oldId = ImportUtils.convertObject(record.get(primaryKey));
                    if (oldId == null || changeMap.containsKey(oldId)) {
                        logger.info("TaskId:" + taskId + ",newExportId:" + newExportId + "," + eid + "表oldId为空，跳过执行");
                        continue;
                    }
                    boolean baseSubRecord = tableSubRecordPkList.contains(Util.null2String(oldId));
                    boolean isCommon = tableAllCommonOldPkVal.contains(String.valueOf(oldId));
                    // 判断配置是否使用应用id,且不是基础数据处理
                    if (!baseSubRecord && ImportUtils.containsCondition(exportConfig.getWhereCondition(), primaryKey + "=$appid$")) {
                        oldId = Util.getLongValue(oldId);
                        Long newId = Objects.isNull(installerContext.getNewAppId()) ? Long.parseLong(installerContext.getNewExportId()) : installerContext.getNewAppId();
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (baseSubRecord || !ImportUtils.containsCondition(exportConfig.getWhereCondition(), primaryKey + "=$exportid$")) {
                        boolean locked = false;
                        String lockKey = null;

                        try {
                            Object newPrimaryKey = null;
                            newPrimaryKey = getNewPrimaryKey(installerContext, idMap, exportConfig, eid, primaryKey, changeMap, record, oldId, tableImportIdMap, installerStatus, isCommon, existPkValueList, tableCommonPackIdMap, tableExistUpdateIdMap);
                            if (newPrimaryKey == null) {
                                continue;
                            }
                            logger.info("TaskId:{},普通主键生成结果，eid is :{},old id is :{},newId is :{}", taskId, eid, oldId, newPrimaryKey);
                            // 记录共用记录的新主键
                            if (isCommon) {
                                tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableRecordSize)).add(String.valueOf(newPrimaryKey));
                            }
                            if (isEnableIdDb) {
                                enableIdMap.put(String.valueOf(oldId), String.valueOf(newPrimaryKey));
                            }
                        } finally {
                            if (locked) {
                                lockUtil.unLock(lockKey);
                            }
                        }
                    } else if (oldId instanceof Integer || oldId instanceof Long) {
                        // 处理导出的id
                        Long newId = Util.getLongValue(installerContext.getNewExportId());
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (oldId instanceof String) {
                        String newId = installerContext.getNewExportId();
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else if (oldId instanceof BigDecimal) {
                        oldId = Util.getLongValue(oldId);
                        Long newId = Util.getLongValue(installerContext.getNewExportId());
                        changeMap.put(oldId, newId);
                        record.put(primaryKey, newId);
                    } else {
                        logger.error("TaskId:{},InstallerPublicService ==> rebuildIdMap, unknown id type, not number or string, check table:{}， id主键:{}， oldid:{}, oldClass:{}", taskId, eid, primaryKey, oldId, oldId.getClass().getName());
                    }
                    if (StringUtils.isNotBlank(notPriGenColumn)) {
                        Map<String, String> finalTableCommonPackIdMap = tableCommonPackIdMap;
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
                            // 获取老值
                            Object oldValue = ImportUtils.convertObject(record.get(field));
                            // 判断是否为空，不为空进行处理，否则不需要处理
                            if (Objects.nonNull(oldValue)) {
                                // 如果新映射表中存在老值则直接替换，否则需要生成数据
                                if (changeMap.containsKey(oldValue)) {
                                    record.put(field, changeMap.get(oldValue));
                                } else {
                                    Object newValue = ImportUtils.generateIdByRule(rule, oldValue, idMap, installerContext.getTenantKey());
                                    if (isCommon) {
                                        String otherCommonNewId = finalTableCommonPackIdMap.get(String.valueOf(oldValue));
                                        if (StringUtils.isNotBlank(otherCommonNewId)) {
                                            newValue = ImportUtils.convertKey(otherCommonNewId, oldValue.getClass());
                                        } else {
                                            finalTableCommonPackIdMap.put(String.valueOf(oldValue), String.valueOf(newValue));
                                        }
                                    }
                                    changeMap.put(oldValue, newValue);
                                    record.put(field, newValue);
                                }
                            }
                        });
                    }
                }
                insideStopWatch.stop();
                // 记录需要跨服务处理的主键映射，按规则分组
                if (MapUtils.isNotEmpty(changeMap) && ImportUtils.judgeOtherServerPkRule(exportConfig)) {
                    String primaryKeyRule = exportConfig.getPrimaryKeyRule();
                    nowCrossServerTmpPkMap.put(eid + '\u0006' + primaryKeyRule, changeMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, taskId.toString());
                }
                if (enableIdDbMapLocked) {
                    try {
                        logger.info("TaskId:{},installerRpcService.batchSaveNewMapRecord star:", taskId);
                        WeaResult<String> newMapRecord = installerRpcService.batchSaveNewMapRecord(installerContext.getEmployeeId(), installerContext.getTenantKey(), installerContext.getIetype(), eid, enableIdMap);
                        if (logger.isInfoEnabled()) {
                            logger.info("TaskId:{},installerRpcService.batchSaveNewMapRecord end, result:{}", taskId, JSON.toJSONString(newMapRecord));
                        }
                        if (newMapRecord.getCode() != WeaResultCodeEnum.SUCCESS.getCode()) {
                            logger.error("TaskId:{},installerRpcService.saveNewMapRecord end, rpc invoke failed.", taskId, new Exception());
                        }
                    } catch (Exception e) {
                        if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                            logger.error("TaskId:{},batchSaveNewMapRecord, 远程调用rpc失败：{}", taskId, e.getMessage(), e);
                        } else {
                            logger.error("TaskId:{},batchSaveNewMapRecord, Exception:{}", taskId, e.getMessage(), e);
                        }
                    }
                }
                // 将当前eid中所有主键映射放入总的映射集合中
                idMap.put(eid, changeMap);
                if (FirstIdOrigin) {
                    installerCommonService.cacheExistPKValueList(exportConfig, taskId, new ArrayList(existPkValueList));
                }
                logger.info(eid + "表处理主键,生成新主键的数据量:{}", changeMap.size());
                logger.info("taskId:{} insideStopWatch eid:{} recordSize:{} detail:{}", taskId, eid, recordList.size(), insideStopWatch.prettyPrint());
                stopWatch.stop();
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
                if (enableIdDbMapLocked) {
                    lockUtil.unLock(enableIdDbMapKey);
                    enableIdDbMapLocked = false;
                }
            }
        }
        logger.info(stopWatch.prettyPrint());
        return idMap;
    }
}
