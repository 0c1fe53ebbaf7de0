package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallUpdateParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private LockUtil lockUtil;
    @Resource
    private BaseCache baseCache;

    @Override
    public void checkAllCommonRecordDone(String taskId, Map<String, Set<String>> commonRecord) {
        Set<String> existCommonTableSet = commonRecord.keySet();
        if (existCommonTableSet.isEmpty()) {
            return;
        }
        int tryNumber = 0;
        //common处理记录
        long notHandle = 0L;
        // The first pass runs with no pause. Each later pass sleeps first, and from the 30th retry
        // it throws with the count that was still pending.
        do {
            if (tryNumber != 0) {
                if (tryNumber >= 30) {
                    throw new RuntimeException(" checkAllCommonRecordDone with long time , notHandle count:{" + notHandle + "}");
                }
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(" checkAllCommonRecordDone sleep error ");
                }
            }
            // The count is reset on every pass, so only the latest snapshot of the completion list
            // decides whether to loop again.
            notHandle = 0;
            // The same per-task lock guards writers of the completion key, so the snapshot read
            // here is never half updated. If the lock cannot be taken, the method fails at once
            // rather than waiting.
            String lockKey = "install_update_same_eid_handle_record_complete_lock:" + taskId;
            boolean locked = lockUtil.tryLock(lockKey);
            if (!locked) {
                throw new RuntimeException(" cacheTableExecuteCommonRecord lock error");
            }
            try {
                String executeCommonRecordKey = "install_update_same_eid_handle_record_complete_key:" + taskId;
                // When nothing is cached yet, a case-insensitive empty map is used, so every
                // listed record counts as pending.
                Map<String, List<String>> executeCommonRecordMap = Optional.ofNullable((Map<String, List<String>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", executeCommonRecordKey)).orElse(new CaseInsensitiveMap<>());
                for (String eid : commonRecord.keySet()) {
                    Set<String> tableCommonRecord = commonRecord.get(eid);
                    Set<String> executeCommonRecord = new HashSet<>(Optional.ofNullable(executeCommonRecordMap.get(eid)).orElse(new ArrayList<>()));
                    // Adds the record ids of this eid that are not yet in the completion list. For
                    // example, records {a,b,c} with [a] completed adds 2.
                    notHandle += tableCommonRecord.stream().filter(item -> !executeCommonRecord.contains(item)).count();
                }
            } finally {
                lockUtil.unLock(lockKey);
            }
            tryNumber++;
        } while (notHandle > 0L);
    }

    @Override
    public Object getTaskExistUpdateNewId(String taskId, Object recordSourceId, Object recordId, Object newRecordId) {
        Object result = newRecordId;
        String lockKey = "install_update_server_exist_update_keys:" + taskId;
        boolean lock = lockUtil.tryLock(lockKey);
        try {
            String paramKey = lockKey + ":update_exist_new";
            String taskAddOnlyStr = Util.null2String(baseCache.get("ebuilder-installer", paramKey));
            // The mapping is kept as a JSON string of source id -> new id. An absent or blank
            // cache value yields an empty map.
            Map<String, String> taskAddOnlyMap = Optional.ofNullable(JSON.parseObject(taskAddOnlyStr, new TypeReference<Map<String, String>>() {
            })).orElse(new HashMap<>());
            String existNewRecordId = taskAddOnlyMap.get(String.valueOf(recordSourceId));
            if (StringUtils.isNotBlank(existNewRecordId)) {
                result = ImportUtils.convertKey(existNewRecordId, newRecordId.getClass());
            } else {
                taskAddOnlyMap.put(String.valueOf(recordSourceId), String.valueOf(newRecordId));
                // Only a first registration rewrites the cache entry, with a half-hour lifetime.
                baseCache.set("ebuilder-installer", paramKey,JSON.toJSONString(taskAddOnlyMap), GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            }
            return result;
        } finally {
            // The lock is released only when this call acquired it.
            if (lock) {
                lockUtil.unLock(lockKey);
            }
        }
    }

    @Override
    public EbuilderInstallUpdateParams getEbuilderInstallCacheParams(String[] serviceArray, EbuilderInstallerStatus installerStatus) {
        return this.getEbuilderInstallUpdateParams(serviceArray, installerStatus);
    }

    @Override
    public EbuilderInstallUpdateParams getEbuilderInstallUpdateParams(String[] serviceArray, EbuilderInstallerStatus installerStatus) {
        String taskId = installerStatus.getTaskId();
        // newAppId takes precedence over newExportId in every key built from it. The same rule is
        // repeated in the clear methods, so their keys match.
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        EbuilderInstallUpdateParams installCacheParams = new EbuilderInstallUpdateParams();
        Arrays.stream(serviceArray).forEach(serverName -> {
            //自定义updateAddOnly
            String serverCustomParamsKey = "install_update_server_custom_params:" + taskId + ":" + newExportId + ":" + serverName;
            String serverCustomParamsStr = Util.null2String(baseCache.get("ebuilder-installer", serverCustomParamsKey));
            Map<String, Object> serverCustomParams = Optional.ofNullable(JSON.parseObject(serverCustomParamsStr, new TypeReference<Map<String, Object>>() {
            })).orElse(new HashMap<>());
            // Each nested map is fetched from the result, or created, and then set back. This lets
            // all servers in the loop collect into the same map.
            Map<String, Map<String, Object>> serverCustomParamsMap = Optional.ofNullable(installCacheParams.getServerCustomParamsMap()).orElse(new HashMap<>());
            serverCustomParamsMap.put(serverName, serverCustomParams);
            installCacheParams.setServerCustomParamsMap(serverCustomParamsMap);

            String serverInsertAllKeysKey = "install_insert_server_all_keys:" + taskId + ":" + newExportId + ":" + serverName;
            Object cacheValueInsertAllKey = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverInsertAllKeysKey);
            Map<String, List<IdMappingRecordDTO>> serverUpdateIeRecordMap = Optional.ofNullable(installCacheParams.getServerUpdateIeRecordMap()).orElse(new HashMap<>());
            serverUpdateIeRecordMap.put(serverName, Optional.ofNullable((List<IdMappingRecordDTO>) cacheValueInsertAllKey).orElse(new ArrayList<>()));
            // Insert-all keys win over update-all keys. The update-all entry is read only when no
            // insert-all entry exists for this server. With neither, the server maps to an empty
            // list.
            if (Objects.nonNull(cacheValueInsertAllKey)) {
                installCacheParams.setServerUpdateIeRecordMap(serverUpdateIeRecordMap);
            } else {
                String serverUpdateAllKeysKey = "install_update_server_all_keys:" + taskId + ":" + newExportId + ":" + serverName;
                Object cacheValueUpdateAllKey = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverUpdateAllKeysKey);
                serverUpdateIeRecordMap = Optional.ofNullable(installCacheParams.getServerUpdateIeRecordMap()).orElse(new HashMap<>());
                serverUpdateIeRecordMap.put(serverName, Optional.ofNullable((List<IdMappingRecordDTO>) cacheValueUpdateAllKey).orElse(new ArrayList<>()));
                installCacheParams.setServerUpdateIeRecordMap(serverUpdateIeRecordMap);
            }
            //ieRecord缓存
            String currIdmKey = "updateIdMapperKeyCurr:" + taskId + ":" + newExportId + ":" + serverName;
            Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-installer", currIdmKey);
            List<IdMappingRecordDTO> currIdMapping = Optional.ofNullable((List<IdMappingRecordDTO>) cacheValue).orElse(new ArrayList<>());
            Map<String, List<IdMappingRecordDTO>> serverCurrIeRecordMap = Optional.ofNullable(installCacheParams.getServerCurrIeRecordMap()).orElse(new HashMap<>());
            serverCurrIeRecordMap.put(serverName, currIdMapping);
            installCacheParams.setServerCurrIeRecordMap(serverCurrIeRecordMap);
            //动表
            String serverDynamicTableKey = "install_update_server_dynamic_table_map:" + taskId + ":" + newExportId + ":" + serverName;
            String serverDynamicTableKeyStr = Util.null2String(baseCache.get("ebuilder-installer", serverDynamicTableKey));
            Map<String, String> dynamicTableMap = Optional.ofNullable(JSON.parseObject(serverDynamicTableKeyStr, new TypeReference<Map<String, String>>() {
            })).orElse(new HashMap<>());
            Map<String, Map<String, String>> serverDynamicTableMap = Optional.ofNullable(installCacheParams.getServerDynamicTableMap()).orElse(new HashMap<>());
            serverDynamicTableMap.put(serverName, dynamicTableMap);
            installCacheParams.setServerDynamicTableMap(serverDynamicTableMap);
            String serverAllExportIdMapKey = "install_server_all_export_id_map:" + taskId + ":" + newExportId + ":" + serverName;
            String serverAllExportIdStr = Util.null2String(baseCache.get("ebuilder-installer", serverAllExportIdMapKey));
            Map<String, List<String>> serverAllExportIdMap = Optional.ofNullable(installCacheParams.getServerAllExportIdInfoList()).orElse(new HashMap<>());
            // This cache value is a JSON array of export ids. It is stored under the server name.
            serverAllExportIdMap.put(serverName, Optional.ofNullable(JSON.parseObject(serverAllExportIdStr, new TypeReference<List<String>>() {
            })).orElse(new ArrayList<>()));
            installCacheParams.setServerAllExportIdInfoList(serverAllExportIdMap);
        });
        return installCacheParams;
    }

    @Override
    public void clearInstallCheckCacheClear(Long taskId, EbuilderInstallUpdateParams installUpdateParams) {
    }

    @Override
    public List<String> clearInstallCusOnlyCheckKeyMap(EbuilderInstallerStatus installerStatus) {
        List<String> clearItemList = new ArrayList<>();
        String taskId = installerStatus.getTaskId();
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String serverCusOnlyCheckKey = "install_update_only_check_key:" + taskId + ":" + newExportId + ":" + serviceName;
        String cusOnlyCheckKey = Util.null2String(baseCache.get("ebuilder-installer", serverCusOnlyCheckKey));
        if (StringUtils.isNotBlank(cusOnlyCheckKey)) {
            String key = "install_update_only_check_key:" + serviceName + ":" + cusOnlyCheckKey;
            boolean del = baseCache.del("ebuilder-installer", key);
            clearItemList.add("taskId:{" + taskId + "} clearInstallCusOnlyCheckKeyMap key:{" + key + "} del:{" + del + "}");
        }
        return clearItemList;
    }

    @Override
    public List<String> clearInstallUpdateExistRecordLock(EbuilderInstallerStatus installerStatus) {
        List<String> clearItemList = new ArrayList<>();
        String taskId = installerStatus.getTaskId();
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String serverExistUpdateKey = "install_update_server_exist_update_keys:" + taskId + ":" + newExportId + ":" + serviceName;
        List<String> recordLockKeyList = (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer",serverExistUpdateKey)).orElse(new ArrayList<>());
        recordLockKeyList.forEach(recordLockKey -> {
            boolean del = baseCache.del("ebuilder-installer", recordLockKey);
            clearItemList.add("taskId:{" + taskId + "} clearInstallUpdateExistRecordLock key:{" + recordLockKey + "} del:{" + del + "}");
        });
        return clearItemList;
    }

    @Override
    public void cacheMultiDataMap(EbuilderInstallerStatus installerStatus,Map<String, List<Map<String, Object>>> dataMap,List<ExportConfig> configList) {
        // Only configs whose multiForeignKey is non-empty and not "1" (compared
        // case-insensitively) are kept here. cacheMutiIdMap keeps "1" as well.
        List<String> multiConfig = configList.stream().filter(t -> StringUtils.isNotEmpty(t.getMultiForeignKey()) && !t.getMultiForeignKey().equalsIgnoreCase("1")).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, List<Map<String, Object>>> multiDataMap = dataMap.entrySet().stream().filter(entry -> multiConfig.contains(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(CollectionUtils.isEmpty(multiConfig) || MapUtils.isEmpty(multiDataMap)) { return;}
        String lockKey = "idMapFlag-dataLock:" + installerStatus.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try{
            Object cacheData = baseCache.get("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId());
            if(Objects.nonNull(cacheData)){
                Map<String, List<Map<String, Object>>> cacheDataMap = (Map<String, List<Map<String, Object>>>) cacheData;
                // Merging appends rows, so rows already cached for an eid are kept and the new
                // rows are added after them.
                multiDataMap.forEach((key, value) -> cacheDataMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(value));
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId(), cacheDataMap,installerStatus.getTaskId());
                logger.info("get datamap value1 is {}", cacheDataMap);
            }else{
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId(),multiDataMap, installerStatus.getTaskId());
                logger.info("get datamap value2 is {}", multiDataMap);
            }
        }finally {
            if(locked){lockUtil.unLock(lockKey);}
        }
    }

    @Override
    public void cacheMutiIdMap(EbuilderInstallerStatus installerStatus,Map<String, Map<Object, Object>> idMap,List<ExportConfig> configList) {
        // Every config with a non-empty multiForeignKey qualifies, including "1".
        List<String> multiConfig = configList.stream().filter(t -> StringUtils.isNotEmpty(t.getMultiForeignKey())).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, Map<Object, Object>> multiIdMap = idMap.entrySet().stream().filter(entry -> multiConfig.contains(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(CollectionUtils.isEmpty(multiConfig) || MapUtils.isEmpty(multiIdMap)) { return;}
        String lockKey = "idMapFlagidLock:" + installerStatus.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try{
            Object cacheId =baseCache.get("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId());
            if(Objects.nonNull(cacheId)){
                Map<String, Map<Object, Object>> cacheIdMap = (Map<String, Map<Object, Object>>) cacheId;
                // Merging uses putAll, so for an old id already cached, the mapping from this call
                // replaces the earlier one.
                multiIdMap.forEach((key, value) -> cacheIdMap.computeIfAbsent(key, k -> new HashMap<>()).putAll(value));
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId(),cacheIdMap, installerStatus.getTaskId());
                logger.info("get idmap value1 is {}", cacheIdMap);
            }else{
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId(),multiIdMap,installerStatus.getTaskId());
                logger.info("get idmap value2 is {}",multiIdMap);
            }
        }finally {
            if(locked){lockUtil.unLock(lockKey);}
        }
    }

    @Override
    public void cacheOrgRelatedKey(EbuilderInstallerContext installerContext,Map<String, Map<Object, Object>> idMap, List<ExportConfig> configList) {
        Map<String, Map<String, List<Object>>> foreignKeySkipCacheMap = Optional.ofNullable(getForeignKeySkipCache(installerContext)).orElse(new HashMap<>());
        List<ExportConfig> orgRelatedConfigList = Optional.ofNullable(configList).orElse(new ArrayList<>())
                .stream()
                .filter(config -> StringUtils.isNotEmpty(config.getOrgConfig()))
                .collect(Collectors.toList());

        // Only configs with an org config take part. Eids with no cached skip map are left
        // unchanged and are not added.
        Optional.ofNullable(orgRelatedConfigList).orElse(new ArrayList<>()).forEach(config -> {
            String eId = config.getEId();
            Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(eId)).orElse(new HashMap<>());
            Map<String, List<Object>> tableforeignKeySkipMap = Optional.ofNullable(foreignKeySkipCacheMap.get(eId)).orElse(new HashMap<>());
            tableforeignKeySkipMap.forEach((fieldName, olddataIds) -> {
                List<Object> newDataIds = new ArrayList<>();
                Optional.ofNullable(olddataIds).orElse(new ArrayList<>()).forEach(oldDataId -> {
                    Object newDataId = tableIdMap.get(oldDataId);
                    newDataIds.add(newDataId);
                });
                // Replacing the value of an existing key while iterating does not change the map's
                // structure.
                tableforeignKeySkipMap.put(fieldName, newDataIds);
            });
        });
        setForeignKeySkipCache(installerContext, foreignKeySkipCacheMap);
    }

    /**
     * Returns true only when the config has an org config and the record's primary key value is
     * listed for this field under the config's eid.
     */
    private boolean judgeForeignKeyDefaultSkip(ExportConfig config, Map<String, Object> record, String fieldName,Map<String, Map<String, List<Object>>> foreignKeySkipMap) {
        if (StringUtils.isEmpty(config.getOrgConfig())) {
            return false;
        }
        String primaryKey = config.getPrimaryKey();
        Object pkvalue = record.get(primaryKey);
        Map<String, List<Object>> tableForeignKeySkipMap = Optional.ofNullable(foreignKeySkipMap.get(config.getEId())).orElse(new HashMap<>());
        List<Object> foreignKeySkipIds = Optional.ofNullable(tableForeignKeySkipMap.get(fieldName)).orElse(new ArrayList<>());
        return foreignKeySkipIds.contains(pkvalue);
    }

    private Map<String, Map<String, List<Object>>> getForeignKeySkipCache(EbuilderInstallerContext installerContext) {
        // oldExportId is used when it is not blank, otherwise oldAppId. getForeignKeySkipCache and
        // setForeignKeySkipCache must build identical keys, so this rule and the key format must
        // change together in both.
        String exportId = StringUtils.isNotBlank(installerContext.getOldExportId()) ? installerContext.getOldExportId() : Util.null2String(installerContext.getOldAppId());
        // This cache lives in the "ebuilder" region, not "ebuilder-installer". A blank or missing
        // value parses to an empty map.
        String authFiledHandledCaches = Util.null2String(baseCache.get("ebuilder","auth_filed_handled_cache_key:" + installerContext.getServiceName() + ":" + exportId + ":" + installerContext.getTaskId()));
        Map<String, Map<String, List<Object>>> authFiledHandledCacheList = Optional.ofNullable(JSON.parseObject(authFiledHandledCaches, new TypeReference<Map<String, Map<String, List<Object>>>>() {
        })).orElse(new HashMap<>());
        return authFiledHandledCacheList;
    }

    private void setForeignKeySkipCache(EbuilderInstallerContext installerContext, Map<String, Map<String, List<Object>>> authFiledHandledCacheList) {
        String exportId = StringUtils.isNotBlank(installerContext.getOldExportId()) ? installerContext.getOldExportId() : Util.null2String(installerContext.getOldAppId());
        // The structure is stored as a JSON string, which is the form getForeignKeySkipCache
        // parses. The task id is passed on to the cache manager along with the value.
        EiBaseCacheUtils.installerCacheAndManage("ebuilder", "auth_filed_handled_cache_key:" + installerContext.getServiceName() + ":" + exportId + ":" + installerContext.getTaskId(), JSON.toJSONString(authFiledHandledCacheList), installerContext.getTaskId().toString());
    }
}
