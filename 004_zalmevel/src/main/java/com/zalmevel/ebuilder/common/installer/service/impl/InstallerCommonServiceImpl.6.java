package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {
    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private LockUtil lockUtil;

    @RpcReference(timeout = 60 * 1000)
    private InstallerRpcService installerRpcService;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource(name = "EbuilderInstallerPoolExecutor")
    private ExecutorService ebuilderInstallerPoolExecutor;


    /**
     * Looks up which existing records of each table should be updated instead of inserted, and
     * marks those source ids in the cache as held by this task. A task whose source id another
     * task still holds waits, then fails.
     */
    private void commonRecordQuery(EbuilderInstallerStatus installerStatus, Map<String, List<String>> tableExistSourceIdMap, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, Map<String, String>> tableExistIdMap, boolean withExportId) {
        String taskId = installerStatus.getTaskId();
        String exportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String tenantKey = installerStatus.getTenantKey();
        String ietype = installerStatus.getIetype();

        String handleKey = "install_tenant_key_table_lock_key:" + tenantKey;
        // A failed tryLock does not stop the query; only a lock that was taken is released in the
        // finally block.
        boolean locked = lockUtil.tryLock(handleKey);

        try {
            int size = tableExistSourceIdMap.keySet().size();

            Map<String, List<String>> lockKeyMap = new HashMap<>(size);
            List<CompletableFuture<Map<String, Map<String, String>>>> taskList = new ArrayList<>(size);
            Map<String, Map<String, String>> tmpTableExistIdMap = new ConcurrentHashMap<>(size);

            tableExistSourceIdMap.forEach((eid, tableSourceIdList) -> {
                String tableLockKeyPrefix = handleKey + ":" + eid;
                Map<String, String> sourceIdToProcessingMap = getSourceIdMapByCache(tableLockKeyPrefix);

                List<String> tableLockKeyList = new ArrayList<>(tableSourceIdList.size());
                // 处理表内已经处理过的数据，或者未处理的数据情况，检查是否有其他任务正在处理表中数据
                for (String sourceId : tableSourceIdList) {
                    String tableDataLockKey = tableLockKeyPrefix + ":" + sourceId;
                    String processing = sourceIdToProcessingMap.getOrDefault(sourceId, null);
                    int waitCount = 0;
                    // Another task holds this source id when the cached value is non-empty; it is
                    // stored as "taskId:message", so the part before the first colon identifies
                    // the owner.
                    while (StringUtils.isNotEmpty(processing)) {
                        String[] split = processing.split(":");
                        String lockTaskId = split[0];
                        // A mark left by the same task does not block, so a retried or re-entered
                        // run of one task never waits on itself.
                        if (lockTaskId.equals(taskId)) {
                            break;
                        }
                        // Waiting is capped at five polls of six seconds each, about 30 seconds
                        // per source id, before the install fails with the holder's message.
                        if (waitCount >= 5) {
                            // The message drops the text after the last colon, so the reply shows
                            // the holder's task id and description but not the trailing id list.
                            String message = processing.substring(0, processing.lastIndexOf(":"));
                            throw new EbInstallerException(EbInstallerErrorEnum.INSTALL_UPDATE_HANDLE_CHECK_EXCEPTION.getCode(), message + ",请稍后重试...");
                        }
                        try {
                            Thread.sleep(1000 * 6L);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(" getExistUpdateIdMap " + eid + " sleep error ");
                        }
                        // The cache is read again after each sleep, so a mark that expired or was
                        // cleared ends the wait.
                        sourceIdToProcessingMap = getSourceIdMapByCache(tableLockKeyPrefix);
                        processing = sourceIdToProcessingMap.getOrDefault(sourceId, null);
                        waitCount++;
                    }
                    tableLockKeyList.add(tableDataLockKey);
                    // The same list object is put each time, so the map holds every lock key of
                    // this eid once its loop finishes.
                    lockKeyMap.put(eid, tableLockKeyList);
                }

                // One query per table runs on the installer pool, and all of them are joined below
                // before the method returns.
                taskList.add(AsyncUtil.async(() -> {
                    Map<String, Map<String, String>> eidExistSourceIdMap = new CaseInsensitiveMap();
                    Map<String, String> existSourceIdMap = new HashMap<>();
                    try {
                        // Pool imports skip the remote lookup, so their table gets an empty map
                        // and every record counts as new.
                        if (installerStatus.isPollImport()) {
                            logger.info("应用池迁入跳过公有数据链路查询,taskId:{},eid:{},pollImport:{},", taskId, eid, installerStatus.isPollImport());
                        } else {
                            WeaResult<Map<String, String>> mapWeaResult = withExportId ? installerRpcService.queryExistUpdateIdMapBySourceId(tenantKey, ietype, eid, tableSourceIdList, exportId) : installerRpcService.queryExistUpdateIdMapBySourceId(tenantKey, ietype, eid, tableSourceIdList);
                            if (mapWeaResult.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                                existSourceIdMap = mapWeaResult.getData();
                            } else {
                                logger.error("getExistUpdateIdMap.queryImportIdBySourceId end, taskId:{}, msg:{} ", taskId, mapWeaResult.getMsg(), new Exception());
                            }
                        }
                    } catch (Exception e) {
                        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "eid:" + eid + " com.zalmevel.ebuilder.common.installer.service.impl.InstallerCommonServiceImpl.commonRecordQuery", "com.zalmevel.ebuilder.common.installer.service.impl.InstallerCommonServiceImpl", e, "");
                        // The failure is logged for the task and then rethrown, so the combined
                        // future completes exceptionally and join throws.
                        throw e;
                    }
                    eidExistSourceIdMap.put(eid, existSourceIdMap);
                    return eidExistSourceIdMap;
                }, ebuilderInstallerPoolExecutor));
            });

            // 获取查询结果
            CompletableFuture.allOf(taskList.toArray(new CompletableFuture[0])).whenComplete((res, th) -> {
                taskList.forEach(taskResult -> {
                    // getNow is safe here because allOf has completed, so each future is already
                    // done.
                    Map<String, Map<String, String>> resItem = taskResult.getNow(new CaseInsensitiveMap());
                    Map<String, String> existIdMap = new HashMap<>();
                    resItem.forEach((tableName, existSourceIdMap) -> {
                        if (MapUtils.isNotEmpty(existSourceIdMap)) {
                            List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>());
                            Map<Object, List<IdMappingRecordDTO>> tableSourceIdMap = new HashMap<>();
                            tableIdMapping.forEach(item -> {
                                Object sourceId = item.getSourceId();
                                // Keys are built from String.valueOf on both sides, so a numeric
                                // source id in the package matches the string key from the remote
                                // call.
                                List<IdMappingRecordDTO> list = Optional.ofNullable(tableSourceIdMap.get(String.valueOf(sourceId))).orElse(new ArrayList<>());
                                list.add(item);
                                tableSourceIdMap.put(String.valueOf(sourceId), list);
                            });
                            existSourceIdMap.forEach((sourceId, importId) -> {
                                List<IdMappingRecordDTO> recordDTOList = Optional.ofNullable(tableSourceIdMap.get(String.valueOf(sourceId))).orElse(new ArrayList<>());
                                // Every package record sharing a source id is mapped by its own
                                // import id to the one existing id, e.g. import ids 11 and 12 with
                                // source 7 both map to the id found for 7.
                                recordDTOList.forEach(recordDTO -> existIdMap.put(Objects.isNull(recordDTO) ? sourceId : String.valueOf(recordDTO.getImportId()), importId));
                            });
                        }
                        // Every table gets an entry, even when nothing exists, so callers can tell
                        // a table with no hits from one that was never queried.
                        tmpTableExistIdMap.put(tableName, existIdMap);
                    });
                });
            }).join();

            tableExistIdMap.putAll(tmpTableExistIdMap);

            if (MapUtils.isNotEmpty(lockKeyMap)) {
                Map<String, List<String>> tableLockKeyToSourceIdsMap = new HashMap<>(64);

                lockKeyMap.forEach((tableName, tableLockList) -> {
                    tableLockList.forEach(tableLockKey -> {
                        // Splitting at the last colon gives back the per-table prefix and the
                        // source id, e.g. "...:tenant:eidA:42" becomes "...:tenant:eidA" and "42".
                        int index = tableLockKey.lastIndexOf(":");
                        String lockKey = tableLockKey.substring(0, index);
                        String sourceId = tableLockKey.substring(index + 1);
                        List<String> sourceIds = new ArrayList<>();
                        sourceIds.add(sourceId);
                        // putIfAbsent returns the earlier list, so later source ids are added to
                        // the list already stored under that prefix.
                        List<String> existingList = tableLockKeyToSourceIdsMap.putIfAbsent(lockKey, sourceIds);
                        if (CollectionUtils.isNotEmpty(existingList)) {
                            existingList.add(sourceId);
                        }
                    });

                    // This map is shared across tables and rewritten for each table, so entries
                    // already written may be written again with the current table name.
                    for (Map.Entry<String, List<String>> entry : tableLockKeyToSourceIdsMap.entrySet()) {
                        // The cached value begins with taskId followed by a colon, which is the
                        // format the wait loop above reads back. The mark expires after half an
                        // hour.
                        EiBaseCacheUtils.cacheValue("ebuilder-installer", entry.getKey(),
                                taskId + ":任务正在处理表{" + tableName + "}中数据:" + entry.getValue(),
                                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
                    }
                });
                List<String> cacheKey = new ArrayList<>(tableLockKeyToSourceIdsMap.keySet());
                String serverExistUpdateKey = "install_update_server_exist_update_keys:" + taskId + ":" + exportId + ":" + serviceName;
                // Lock keys from earlier calls of the same task, export and service are kept along
                // with the new ones, so the whole set can be found under one key.
                List<String> recordLockKeyList = (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverExistUpdateKey)).orElse(new ArrayList<>());
                cacheKey.addAll(recordLockKeyList);
                EiBaseCacheUtils.cacheValue("ebuilder-installer", serverExistUpdateKey, cacheKey, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            }
        } finally {
            if (locked) {
                lockUtil.unLock(handleKey);
            }
        }
    }

    /**
     * Splits each config's records into two groups: existing-update records go into
     * tableExistSourceIdMap, and once-common records go into tableOnceCommonIdMap, both keyed by
     * eid.
     */
    private static void preCommonRecordInfo(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, List<Object>> commonRecordIdMap, Map<String, List<String>> tableExistSourceIdMap, Map<String, List<String>> tableOnceCommonIdMap) {
        for (ExportConfig config : configList) {
            String eid = config.getEId();
            boolean tkCommon = StringUtils.isNotEmpty(config.getExistUpdate());
            boolean onceCommon = ImportUtils.judgeOnceCommon(config);
            // A config may use only one common mode, so having both is rejected.
            if (tkCommon && onceCommon) {
                throw new IllegalArgumentException("eid:{" + config.getEId() + "} with one more common config tkCommon:{" + tkCommon + "} onceCommon:{" + onceCommon + "}");
            }
            if (tkCommon) {
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                // If import ids are duplicated, the last mapping wins.
                Map<Object, IdMappingRecordDTO> tableImportIdMap = tableIdMapping.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
                List<Map<String, Object>> tableRecords = Optional.ofNullable(recordMap.get(eid)).orElse(new ArrayList<>());
                List<String> existUpdateSourceId = new ArrayList<>();
                tableRecords.forEach(record -> {
                    if (ImportUtils.judgeExistUpdate(record, config, commonRecordIdMap)) {
                        String recordPkValue = String.valueOf(record.get(config.getPrimaryKey()));
                        IdMappingRecordDTO recordIdMapping = tableImportIdMap.get(recordPkValue);
                        // Records with no package mapping fall back to their own primary key value
                        // as the source id.
                        existUpdateSourceId.add(Objects.isNull(recordIdMapping) ? recordPkValue : String.valueOf(recordIdMapping.getSourceId()));
                    }
                });
                if (CollectionUtils.isNotEmpty(existUpdateSourceId)) {
                    tableExistSourceIdMap.put(eid, existUpdateSourceId);
                }
            }
            if (onceCommon) {
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                Map<Object, IdMappingRecordDTO> tableImportIdMap = tableIdMapping.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
                List<Map<String, Object>> tableRecords = Optional.ofNullable(recordMap.get(eid)).orElse(new ArrayList<>());
                List<String> existUpdateSourceId = new ArrayList<>();
                // Once-common tables take every record, without the existing-update filter.
                tableRecords.forEach(record -> {
                    String recordPkValue = String.valueOf(record.get(config.getPrimaryKey()));
                    IdMappingRecordDTO recordIdMapping = tableImportIdMap.get(recordPkValue);
                    existUpdateSourceId.add(Objects.isNull(recordIdMapping) ? recordPkValue : String.valueOf(recordIdMapping.getSourceId()));
                });
                if (CollectionUtils.isNotEmpty(existUpdateSourceId)) {
                    tableOnceCommonIdMap.put(eid, existUpdateSourceId);
                }
            }
        }
    }


    @Override
    public void cacheSubModuleCommonRecord(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        // Null sets are stored as empty ones, so readers can tell "nothing common" apart from a
        // missing cache entry.
        EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverSubModuleCommonRecordKey, Optional.ofNullable(params.getSetCommonRecord()).orElse(new HashSet<>(0)), params.getTaskId());

        String serverTableSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName() + ":table";
        EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverTableSubModuleCommonRecordKey, Optional.ofNullable(params.getTableCommonRecordSet()).orElse(new CaseInsensitiveMap()), params.getTaskId());
    }


    @Override
    public List<String> getSupplementCommonRecord(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        // This reads the same key that cacheSubModuleCommonRecord writes as a Set, so the cast to
        // List matches only values stored as lists by other writers.
        return (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverSubModuleCommonRecordKey)).orElse(new ArrayList<>());
    }

    @Override
    public Set<String> getSupplementCommonRecordNew(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        return (Set<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverSubModuleCommonRecordKey)).orElse(new HashSet<>(0));
    }

    @Override
    public Map<String, Set<String>> getTableSupplementCommonRecord(CommonRecordParams params) {
        String serverTableSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName() + ":table";
        Object value = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverTableSubModuleCommonRecordKey);
        if (value == null) {
            // Null means nothing was cached for this task, export and module, which is different
            // from an empty map.
            return null;
        }
        return (Map<String, Set<String>>) value;
    }

    @Override
    public List<Map<String, Object>> filterTableCommonRecord(CommonRecordParams params) {
        // commonRecord must not be null; it is read without a null check.
        Set<String> commonRecord = params.getSetCommonRecord();
        List<Map<String, Object>> eidAllRecordList = Optional.ofNullable(params.getEidAllRecordList()).orElse(new ArrayList<>());
        String primaryKey = params.getPrimaryKey();
        List<Map<String, Object>> eidCommonRecordList = new ArrayList<>();
        List<Map<String, Object>> filterTableRecordList = new ArrayList<>();
        Set<String> handleTableRecord = new HashSet<>();
        eidAllRecordList.forEach(record -> {
            String strPkValue = Util.null2String(record.get(primaryKey));
            // Common records are set aside here and claimed under the lock below, so that
            // concurrent calls on the same eid cannot both take them.
            if (commonRecord.contains(strPkValue)) {
                eidCommonRecordList.add(record);
                return;
            }
            if (!handleTableRecord.contains(strPkValue)) {
                filterTableRecordList.add(record);
                handleTableRecord.add(strPkValue);
            }
        });
        List<String> executeCommonRecord = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(eidCommonRecordList)) {
            String lockKey = "install_update_same_eid_common_record_lock:" + params.getTaskId() + ":" + params.getEid();
            boolean locked = lockUtil.tryLock(lockKey);

            // Failing to get the lock throws rather than waiting, so the caller must retry.
            if (!locked) {
                throw new RuntimeException(" filterSameTaskCommonRecord table:{" + params.getEid() + "} lock error");
            }

            try {
                String existHandleCommonDataKey = "install_update_same_eid_common_record_key:" + params.getTaskId() + ":" + params.getEid();
                Set<String> existHandleCommonRecord = new HashSet<>((List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", existHandleCommonDataKey)).orElse(new ArrayList<>()));
                eidCommonRecordList.forEach(record -> {
                    String strPkVal = Util.null2String(record.get(primaryKey));
                    if (!handleTableRecord.contains(strPkVal) && !existHandleCommonRecord.contains(strPkVal)) {
                        filterTableRecordList.add(record);
                        existHandleCommonRecord.add(strPkVal);
                        handleTableRecord.add(strPkVal);
                        executeCommonRecord.add(strPkVal);
                    }
                });
                // The claimed set is written back while the lock is still held; the lock and the
                // key both use the task id and eid.
                EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", existHandleCommonDataKey, new ArrayList<>(existHandleCommonRecord), params.getTaskId());
            } finally {
                lockUtil.unLock(lockKey);
            }
        }
        params.setHandleTableRecord(new ArrayList<>(handleTableRecord));
        // Common ids with no matching row in this table are still reported as executed. The size
        // check is only a shortcut, because duplicate rows can make the sizes match even when some
        // ids are missing.
        if (eidCommonRecordList.size() != commonRecord.size()) {
            Set<String> needHandleCommonRecord = new HashSet<>(eidCommonRecordList.size());
            for (Map<String, Object> record : eidCommonRecordList) {
                needHandleCommonRecord.add(Util.null2String(record.get(primaryKey)));
            }
            for (String noExist : commonRecord) {
                if (!needHandleCommonRecord.contains(noExist)) {
                    executeCommonRecord.add(noExist);
                }
            }
        }
        params.setExecuteCommonRecord(executeCommonRecord);
        return filterTableRecordList;
    }

    @Override
    public void checkTaskWithLongTime(String taskId) {
        String baseInfoStr = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", "baseInfo:" + taskId));
        if (StringUtils.isBlank(baseInfoStr)) {
            throw new IllegalArgumentException(" baseInfoStr is empty, maybe task with long time");
        }
    }

    @Override
    public void cacheTableExecuteCommonRecord(CommonRecordParams params) {
        List<String> executeCommonRecord = Optional.ofNullable(params.getExecuteCommonRecord()).orElse(new ArrayList<>());
        String taskId = params.getTaskId();
        String eid = params.getEid();
        if (CollectionUtils.isNotEmpty(executeCommonRecord)) {
            String lockKey = "install_update_same_eid_handle_record_complete_lock:" + taskId;
            boolean locked = lockUtil.tryLock(lockKey);

            if (!locked) {
                throw new RuntimeException(" cacheTableExecuteCommonRecord lock error");
            }

            try {
                String executeCommonRecordKey = "install_update_same_eid_handle_record_complete_key:" + taskId;
                // The map is case-insensitive, so eids that differ only in letter case share one
                // list.
                Map<String, List<String>> existExecuteCommonRecord = (Map<String, List<String>>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", executeCommonRecordKey)).orElse(new CaseInsensitiveMap());
                List<String> existTableRecord = Optional.ofNullable(existExecuteCommonRecord.get(eid)).orElse(new ArrayList<>());
                existTableRecord.addAll(executeCommonRecord);
                existExecuteCommonRecord.put(eid, existTableRecord);
                EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", executeCommonRecordKey, existExecuteCommonRecord, taskId);
            } finally {
                lockUtil.unLock(lockKey);
            }
        }
    }


}
