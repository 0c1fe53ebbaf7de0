/*
 * Caches a per-task installer context for rollback and runs that rollback only after a
 * time-stamped lock in the shared cache is gone or stale. buildContext copies a task's rollback
 * map from the in-memory cacheMap into the context, marks it "rollBack-delete" and stores it in
 * the shared "ebuilder-installer" cache. lockUpdata writes the lock, unlockUpdata deletes it, and
 * rollBack polls the lock every five seconds before loading the stored context and passing it to
 * importData under the context's tenant and employee. An hourly timer evicts in-memory entries
 * older than an hour. Private helpers turn insert, update and delete data into row lists by
 * matching old and new ids, and DDL table names are also cached per task.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.RollBackContext;
import com.zalmevel.ebuilder.common.installer.service.RollBackService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 实现安装时RollBack功能 <br>
 * 服务层<br>
 */
@Deprecated
@Service("rollBackService")
public class RollBackServiceImpl implements RollBackService {

    private static final Logger logger = LoggerFactory.getLogger(RollBackServiceImpl.class);
    //回退重试调度线程
    private ScheduledExecutorService es = Executors.newScheduledThreadPool(4);
    /**
     * Service part of the DDL cache keys built in setDDLCache and getDDLCache.
     */
    private String serviceName = null;

    /**
     * 被注入的 bean
     */
    @Autowired
    InstallerPublicServiceImpl installerPublicService;

    @Autowired
    BaseCache baseCache;
    @Autowired
    private GeneralUtil generalUtil;
    // taskId -> 回退参数
    private final HashMap<String, Map<String, List<String>>> cacheMap = new HashMap<>();

    /**
     * Time in milliseconds recorded per task id; the hourly task compares it with the clock to
     * decide when the matching cacheMap entry is evicted.
     */
    private final HashMap<String, Long> timeMap = new HashMap<>();

    /**
     * One background thread that runs the eviction task scheduled in the instance initializer,
     * first one hour after construction and then every hour.
     */
    private final Timer timer = new Timer();

    {
        //每小时清理超过一小时的缓存
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeMap.size() > 0) {
                    timeMap.entrySet().forEach(e -> {
                        // Only keys present in both maps are checked; both entries are dropped
                        // once older than 3,600,000 ms. Example: recorded at t and checked at
                        // t+3,700,000, the difference exceeds one hour, so the entries are
                        // removed.
                        if (cacheMap.containsKey(e.getKey())) {
                            Long times = timeMap.get(e.getKey());
                            if (times != null) {
                                if (System.currentTimeMillis() - times > 3600000L) {
                                    cacheMap.remove(e.getKey());
                                    timeMap.remove(e.getKey());
                                }
                            }
                        }
                    });
                }
                logger.info("check cache over，cacheMap size: {} , timeMap size：{}", cacheMap.size(), timeMap.size());

            }
        }, 3600000L, 3600000L);
    }

    @Override
    public void buildContext(RollBackContext rollBackContext, String taskId) {
        EbuilderInstallerContext installerContext = rollBackContext.getInstallerContext();
        // Joins service name and task id, e.g. "svc" and 42 give "svc:EbuildInstallerQueue:42",
        // the same key doRollBack reads through getCacheKey.
        String localKey = getCacheKey(installerContext.getServiceName(),
                installerContext.getTaskId().toString());
        // If a context is already stored for this task, the method returns without overwriting it
        // or touching cacheMap.
        if (baseCache.containsKey("ebuilder-installer", localKey)) {
            logger.info("taskId：{} ,base catch is existing, key ：{}",
                    taskId, localKey);
            return;
        }
        // cacheMap is keyed by the task id as text; a null task id falls back to "0". The taskId
        // parameter is used only for logging.
        Map<String, List<String>> taskMap = cacheMap.get(Optional.ofNullable(installerContext.getTaskId()).orElse(0L).toString());

        //找不到缓存
        if(taskMap == null)
            logger.error("taskId: {}, cache map is null", installerContext.getTaskId());

        // Marks the context as a rollback deletion and carries the task's rollback map as a JSON
        // string inside the context for the import path.
        installerContext.setImportType("rollBack-delete");
        installerContext.setRollBackMap(JSON.toJSONString(taskMap));
        logger.info("localKey : {} , installerContext : {} ", localKey, installerContext);

        // Kept for ten times the ONE_HOUR constant, longer than the one-hour lock window that
        // doRollBack waits out.
        baseCache.add("ebuilder-installer",
                localKey, installerContext, GeneralUtil.getConstantValue(ConstantEnum.ONE_HOUR.getName()) * 10);
        // The in-memory entry is removed once it has been copied, so a later call for the same
        // task stops at the shared-cache check above.
        cacheMap.remove(Optional.ofNullable(installerContext.getTaskId()).orElse(0L).toString());

    }

    @Override
    public void rollBack(String serviceName, String taskId) {
        // Runs on the caller's thread until the lock check either schedules a retry or performs
        // the import.
        doRollBack(serviceName, taskId);
    }

    /**
     * 上锁
     */
    @Override
    public void lockUpdata(String serviceName, String taskId) {
        // The lock value is the current time in milliseconds as a string, which doRollBack parses
        // back with Long.parseLong. The write runs asynchronously, so it is not necessarily
        // visible when this method returns.
        String localKey = getLockKey(serviceName, taskId);
        Long time = System.currentTimeMillis();
        CompletableFuture.runAsync(
                () -> baseCache.add("ebuilder-installer", localKey, time.toString(), GeneralUtil.getConstantValue(ConstantEnum.ONE_HOUR.getName()))
        );
    }
    /**
     * 解锁
     */
    @Override
    public void unlockUpdata(String serviceName, String taskId) {
        // Deletes the lock asynchronously; once it is gone, the next doRollBack check goes
        // straight to the import.
        String localKey = getLockKey(serviceName, taskId);
        CompletableFuture.runAsync(
                () -> baseCache.del("ebuilder-installer", localKey)
        );
    }

    /**
     * 锁未过期时延迟重试，否则取缓存的上下文执行导入
     */
    public void doRollBack(String serviceName, String taskId) {

        String localKey = getLockKey(serviceName, taskId);

        Object values = baseCache.get("ebuilder-installer", localKey);
        // A missing lock yields null, which leads directly to the import branch.
        Long times = values != null ? Long.parseLong(values.toString()) : null;
        Long currentTime = System.currentTimeMillis();
        logger.info("doRollBack taskId:{} ,currentTime:{},saveTime:{}", taskId, currentTime, times);
        // A lock younger than 3600 seconds triggers a retry after 5 seconds on the scheduler pool,
        // which reads the lock again. Example: a lock written 10 minutes ago gives 600 < 3600, so
        // the call retries; a lock 61 minutes old is treated as stale and the import runs.
        if (times != null && (currentTime - times) / 1000 < 60 * 60) {
            es.schedule(() -> doRollBack(serviceName, taskId), 5, TimeUnit.SECONDS);
        } else {
            // Loads the context stored by buildContext under the same getCacheKey key.
            EbuilderInstallerContext catchContext = (EbuilderInstallerContext) baseCache.get("ebuilder-installer",
                    getCacheKey(serviceName,taskId));

            if (catchContext != null) {
                logger.info("baseCache Message ：{} , taskId ：{}",catchContext.toString(),taskId);
                try{
                    // Sets the tenant and employee context before the import; the finally block
                    // ends the report log and removes that context whether or not importData
                    // throws.
                    generalUtil.setTenantPpcUserContext(catchContext.getTenantKey(),
                            String.valueOf(catchContext.getEmployeeId()));
                    //设置本次安装的 UUID
                    EIReportUtil.setServiceUniqueKey(catchContext);
                    // Enables report writing for this thread from the context's
                    // EXPORT_REPORT_SWITCH flag.
                    EIReportUtil.setWriteReportThreadLocal(catchContext.getIeFuncSwitch(FunctionEnum.EXPORT_REPORT_SWITCH.name()));
                    installerPublicService.importData(catchContext);
                }finally {
                    EIReportUtil.endLog(taskId);
                    generalUtil.removeTenantRpcUserContext();
                }
            } else {
                logger.error("baseCache can't get RollBack Message , taskId ：{}",taskId);
            }
        }
    }

    /**
     * 根据新旧数据的匹配逻辑更新缓存的 id 密钥
     */
    private Map<String, List<Map<String, Object>>> buildUpdata(Map<String, List<Map<String, Object>>> updateMap,
            Map<String, List<Map<String, Object>>> oldDataMap, Map<String, Map<Object, Object>> eIdMap, Optional<Map<String, ExportConfig>> configMap) {
        Map<String, List<Map<String, Object>>> retMap = new HashMap<>();
        updateMap.keySet().forEach(eId -> {
            List<Map<String, Object>> updatas = updateMap.get(eId);
            Map<String, Object> reversalIDMap = new HashMap<>();
            // Inverts this entity's eIdMap entry so a new id, as text, maps back to its original
            // key. Example: {7 -> 1001} gives {"1001" -> 7}; null values are skipped.
            if (eIdMap != null && eIdMap.containsKey(eId)) eIdMap.get(eId).entrySet().stream().filter(e -> e.getValue() != null)
                    .forEach(entry -> reversalIDMap.put(entry.getValue().toString(), entry.getKey()));
            if (!oldDataMap.isEmpty() && oldDataMap.containsKey(eId)) {
                List<Map<String, Object>> oldData = oldDataMap.get(eId);
                Optional<ExportConfig> exportConfig = configMap.map(cm -> cm.get(eId));
                // Reads the primary key from the entity's ExportConfig, or from a new ExportConfig
                // when none is configured.
                String primaryKey = exportConfig.orElseGet(ExportConfig::new).getPrimaryKey();
                List<Map<String, Object>> newDatas = new ArrayList<>(updatas.size());
                // Indexes old rows by primary-key text; rows without that key are skipped, and
                // when keys repeat the later row wins.
                Map<String, Map<String, Object>> oldMap = oldData.stream().filter(m -> m.get(primaryKey) != null)
                        .collect(Collectors.toMap(m -> m.get(primaryKey).toString(), Function.identity(), (k1, k2) -> k2));
                updatas.forEach(u -> {
                    // A missing primary key becomes the empty string for the lookup below.
                    String newId = Optional.ofNullable(u.get(primaryKey)).orElse("").toString();
                    // Only updates with a matching old row are kept. The old row itself is
                    // returned and changed in place, with its key set back to the original id when
                    // a mapping exists.
                    if (oldMap.containsKey(newId)) {
                        Map<String, Object> addMap = oldMap.get(newId);
                        if (reversalIDMap.containsKey(newId)) addMap.put(primaryKey, reversalIDMap.get(newId));
                        newDatas.add(addMap);
                    }
                });
                // Entities absent from oldDataMap get no entry in the result.
                retMap.put(eId, newDatas);
            }
        });
        return retMap;
    }

    /**
     * 将已插入数据的 id 转为待删除的数据集合
     */
    private Map<String, List<Map<String, Object>>> insertToDelete(Map<String, List<Map<String, Object>>> insertMap,
                                                             Map<String, Map<Object, Object>> eIdMap, Optional<Map<String, ExportConfig>> configMap) {
        Map<String, List<Map<String, Object>>> retIdMap = new HashMap<>();
        // Each entity in eIdMap yields a delete list built from that entity's mapped values.
        eIdMap.keySet().forEach(eId -> {
            Map<Object, Object> idmap = eIdMap.get(eId);
            if (idmap != null) {
                List<Map<String, Object>> deleteList = new ArrayList<>(idmap.values().size());
                idmap.values().forEach(v -> {
                    Optional<ExportConfig> exportConfig = configMap.map(cm -> cm.get(eId));
                    String primaryKey = exportConfig.orElseGet(ExportConfig::new).getPrimaryKey();
                    // A blank primary key skips this value; the return only ends the current
                    // lambda call.
                    if (StringUtils.isBlank(primaryKey)) {
                        return;
                    }
                    // A Map value contributes only its primary-key field and is skipped when that
                    // field is null. Any other value, Long or not, becomes the key value itself.
                    // Example: 1001 with key "id" gives {"id": 1001}.
                    if (v instanceof Map) {
                        Map map = (Map) v;
                        if (map.get(primaryKey) != null) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put(primaryKey, map.get(primaryKey));
                            deleteList.add(temp);
                        }
                    } else if (v instanceof Long) {
                        Map<String, Object> temp = new HashMap<>();
                        temp.put(primaryKey, v);
                        deleteList.add(temp);
                    }
                    else {
                        Map<String, Object> temp = new HashMap<>();
                        temp.put(primaryKey, v);
                        deleteList.add(temp);
                    }
                });
                retIdMap.put(eId, deleteList);
            }
        });
        return retIdMap;
    }

    /**
     * 为每个实体返回空的数据集合
     */
    private Map<String, List<Map<String, Object>>> buildInsert(Map<String, List<Map<String, Object>>> insertMap,
                                                               Map<String, Map<Object, Object>> eIdMap, Optional<Map<String, ExportConfig>> configMap) {
        Map<String, List<Map<String, Object>>> retIdMap = new HashMap<>();
        //全部清空
        insertMap.keySet().forEach(eId -> {
            // Every entity in insertMap maps to an empty list, whatever eIdMap and configMap hold.
            retIdMap.put(eId, new ArrayList<>(1));
        });
        return retIdMap;
    }

    /**
     * 根据新旧数据的匹配逻辑更新缓存的 id 密钥
     */
    private Map<String, List<Map<String, Object>>> buildDelete(Map<String, List<Map<String, Object>>> deleteMap,
                                                               Map<String, List<Map<String, Object>>> oldDataMap, Map<String, Map<Object, Object>> eIdMap, Optional<Map<String, ExportConfig>> configMap) {
        Map<String, List<Map<String, Object>>> retMap = new HashMap<>();
        deleteMap.keySet().forEach(eId -> {
            List<Map<String, Object>> deletes = deleteMap.get(eId);
            Map<String, Object> reversalIDMap = new HashMap<>();
            // Without a mapping for this entity, an empty map is used, so the inversion below adds
            // nothing.
            Map<Object, Object> idMap = eIdMap != null && eIdMap.containsKey(eId) ? eIdMap.get(eId) : new HashMap<>();
            idMap.entrySet().stream().filter(e -> e.getValue() != null)
                    .forEach(entry -> reversalIDMap.put(entry.getValue().toString(), entry.getKey()));
            if (!oldDataMap.isEmpty() && oldDataMap.containsKey(eId)) {
                List<Map<String, Object>> oldData = oldDataMap.get(eId);
                Optional<ExportConfig> exportConfig = configMap.map(cm -> cm.get(eId));
                String primaryKey = exportConfig.orElseGet(ExportConfig::new).getPrimaryKey();
                List<Map<String, Object>> newDatas = new ArrayList<>(deletes.size());
                Map<String, Map<String, Object>> oldMap = oldData.stream().filter(m -> m.get(primaryKey) != null)
                        .collect(Collectors.toMap(m -> m.get(primaryKey).toString(), Function.identity(), (k1, k2) -> k2));
                //新生成的数据加入删除的数据集合
                deletes.forEach(d -> {
                    // The whole toString() text of the delete entry is the lookup key into the old
                    // rows.
                    String newId = d.toString();
                    if (oldMap.containsKey(newId)) {
                        Map<String, Object> addMap = oldMap.get(newId);
                        // When the id was remapped, the old row gets the original id back and that
                        // entry is removed from idMap. idMap is the map held in eIdMap, so the
                        // caller's eIdMap shrinks as well.
                        if (reversalIDMap.containsKey(newId)) {
                            addMap.put(primaryKey, reversalIDMap.get(newId));
                            idMap.remove(reversalIDMap.get(newId));
                        }
                        newDatas.add(addMap);
                    }
                });
                retMap.put(eId, newDatas);
            }
        });
        return retMap;
    }

    private String getPrimaryKey(ExportConfig exportConfig) {
        String primaryKey;
        // A null config or a blank key falls back to "id"; otherwise the key is trimmed, e.g. "
        // code " gives "code".
        if (Objects.isNull(exportConfig) || StringUtils.isBlank(exportConfig.getPrimaryKey())) {
            primaryKey = "id";
        } else {
            primaryKey = exportConfig.getPrimaryKey().trim();
        }
        return primaryKey;
    }

    /**
     * 同步数据更新缓存过程上锁
     */
    private String getLockKey(String serviceName, String taskId) {
        // Example: "svc" and "42" give "rollback_lock:svc:42", separate from the context key so
        // lock and context expire independently.
        return "rollback_lock:" + serviceName + ":" + taskId;
    }

    public static String getCacheKey(String serviceName, String taskId) {
        return serviceName + ":" + "EbuildInstallerQueue" + ":" + taskId;
    }

    public static String getDDLKey(String serviceName, String taskId) {
        // Example: "svc:ddl_cache:42", a namespace separate from the installer context key.
        return serviceName + ":" + "ddl_cache" + ":" + taskId;
    }

    @Override
    public void setDDLCache(List<String> tableNames, String taskId){
        String key = getDDLKey(serviceName, taskId);
        // Stores the table names asynchronously for the ONE_HOUR constant.
        CompletableFuture.runAsync(
                () -> baseCache.add("ebuilder-installer",key , tableNames,
                        GeneralUtil.getConstantValue(ConstantEnum.ONE_HOUR.getName()))
        );
    }

    @Override
    public List<String> getDDLCache(String taskId){
        String key = getDDLKey(serviceName, taskId);
        // Yields null when nothing is cached under the key; the cast assumes the value was written
        // by setDDLCache.
        return (List<String>)baseCache.get("ebuilder-installer", key );
    }
}
