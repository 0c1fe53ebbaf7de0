package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.CompareConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.ThresholdUtils;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private LockUtil lockUtil;

    @Resource
    private BaseCache baseCache;

    @Resource
    ThresholdUtils thresholdUtils;

    @Value("${installer.get.all.count:100}")
    private  Integer allCount;

    @Override
    public void cacheMultiModuleDataMap(EbuilderInstallerContext installerContext,
                                        Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        Long taskId = installerContext.getTaskId();
        // The application id, when present, takes precedence over the export id in the cache key.
        String newExportId = Objects.nonNull(installerContext.getNewAppId()) ? String.valueOf(installerContext.getNewAppId()) : installerContext.getNewExportId();
        String cacheDataMapKey = "MULTI_MODULE_DATA_MAP_CACHE_KEY:" + taskId + ":" + newExportId + ":" + installerContext.getServiceName();
        Map<String, List<Map<String, Object>>> readingCacheDataMap = new CaseInsensitiveMap<>();
        for (ExportConfig config : configList) {
            String eid = config.getEId();
            // Only configs with a multi foreign key are cached; a config that has data but no such
            // key is logged and skipped.
            if (StringUtils.isBlank(config.getMultiForeignKey())) {
                logger.error("TaskId:{},InstallerCommonService-->cacheMultiModuleDataMap eid:{},config.getMultiForeignKey() is null", taskId, eid);
                continue;
            }
            // A config with no data still adds its eid with a null value, so the map is not empty
            // and is cached.
            readingCacheDataMap.put(eid, dataMap.get(eid));
        }
        if (MapUtils.isNotEmpty(readingCacheDataMap)) {
            logger.info("TaskId:{},,InstallerCommonService-->cacheMultiModuleDataMap-->readingCacheDataMap is not null,readingCacheDataMap keySet is :{}", taskId, readingCacheDataMap.keySet());
            EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", cacheDataMapKey, readingCacheDataMap, taskId.toString());
        } else {
            logger.error("TaskId:{},InstallerCommonService-->cacheMultiModuleDataMap-->readingCacheDataMap is null!", taskId);
        }
    }

    /**
     * 合并所有服务的上下文对象
     *
     * @param ctxParam 上下文所需参数对象
     * @param allServerContext 所有服务，按名称分组的上下文信息集合
     * @return EI跨服务上下文对象
     */
    private SystemEiCrossContext mergeAllServerContext(EiCrossCtxParam ctxParam, Map<String, SystemEiEachServerContext> allServerContext) {
        String taskId = ctxParam.getTaskId();
        Map<String, Object> customCrossServerMap = new HashMap<>();
        Map<String, String> dynamicTableNameMapping = new HashMap<>();
        Map<String, Map<Object, Object>> allServerIdMap = new CaseInsensitiveMap<>();
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = new CaseInsensitiveMap<>();
        Map<String, String> strMappingMap = new HashMap<>();
        String currServerName = ctxParam.getNowServerName();
        // 注意：先合并其它服务的数据，再最后合并当前服务的数据
        for (Map.Entry<String, SystemEiEachServerContext> contextEntry : allServerContext.entrySet()) {
            String serverName = contextEntry.getKey();
            SystemEiEachServerContext context = contextEntry.getValue();
            if (serverName.equals(currServerName)) {
                continue;
            }
            mergeAllServerContext(context, customCrossServerMap, dynamicTableNameMapping, allServerIdMap, taskId, serverName, serverIdMap, strMappingMap);
        }
        // If the current service has no context, only an error is logged and an empty id map is
        // recorded for it.
        mergeAllServerContext(allServerContext.get(currServerName), customCrossServerMap, dynamicTableNameMapping, allServerIdMap, taskId, currServerName, serverIdMap, strMappingMap);
        SystemEiCrossContext result = new SystemEiCrossContext(allServerIdMap, dynamicTableNameMapping, customCrossServerMap);
        result.setServerIdMap(serverIdMap);
        result.setStrMappingMap(strMappingMap);
        return result;
    }

    private static void mergeAllServerContext(SystemEiEachServerContext context, Map<String, Object> customCrossServerMap, Map<String, String> dynamicTableNameMapping, Map<String, Map<Object, Object>> allServerIdMap, String taskId, String serverName, Map<String, Map<String, Map<Object, Object>>> serverIdMap, Map<String, String> strMappingMap) {
        // The empty default means serverIdMap gets an entry for every service, including ones
        // whose context is null.
        Map<String, Map<Object, Object>> map = new CaseInsensitiveMap<>();
        if (Objects.nonNull(context)) {
            customCrossServerMap.putAll(context.getCustomCrossServerMap());
            dynamicTableNameMapping.putAll(context.getDynamicTableNameMapping());
            strMappingMap.putAll(Optional.ofNullable(context.getStrMappingMap()).orElse(new HashMap<>()));
            map = Optional.ofNullable(context.getIdMap()).orElse(new CaseInsensitiveMap<>());
            if (MapUtils.isNotEmpty(map)) {
                for (Map.Entry<String, Map<Object, Object>> mapEntry : map.entrySet()) {
                    String tableName = mapEntry.getKey();
                    Map<Object, Object> value = Optional.ofNullable(mapEntry.getValue()).orElse(new HashMap<>());
                    if (MapUtils.isNotEmpty(value)) {
                        // Per-table id maps from different services are combined into one; later
                        // services overwrite equal old ids. The first service's map object is
                        // stored as is and is then modified by later merges.
                        if (allServerIdMap.containsKey(tableName)) {
                            Map<Object, Object> targetMap = allServerIdMap.get(tableName);
                            targetMap.putAll(value);
                            allServerIdMap.put(tableName, targetMap);
                        } else {
                            allServerIdMap.put(tableName, value);
                        }
                    }
                }
            }
        } else {
            logger.error("TaskId:{},mergeAllServerContext SystemEiEachServerContext is Null,server is:{}", taskId, serverName);
        }
        serverIdMap.put(serverName, map);
    }

    private Map<String, SystemEiEachServerContext> multiServerExecute(EiCrossCtxParam ctxParam, String[] serviceArray) {
        int gatherServerCount = 0;
        int gatherCount = 0;
        String taskId = ctxParam.getTaskId();
        ArrayList<String> gatherServerList = new ArrayList<>();
        Map<String, SystemEiEachServerContext> allServerContext = new CaseInsensitiveMap<>();
        String redisKey = "SYSTEM_EI_CROSS_SERVER_INFO_CACHE_KEY:" + taskId + ":" + ctxParam.getNewExportId() + ":";
        String serviceWillTimeoutRedisKey = "service_will_timeout:" + taskId + ":" + ctxParam.getNewExportId();
        boolean flag = baseCache.containsKey("ebuilder-installer", serviceWillTimeoutRedisKey);
        Integer controller = allCount;
        // With the default allCount of 100 the timeout marker lives 3 * (100 - 10) = 270 seconds.
        // That is slightly less than 100 polls of 3 seconds, so the marker expires before the poll
        // budget is used up.
        int Time = 3 * (controller - 10);
        if (!flag) {
            baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
        }

        // Polls every 3 seconds until the number of services counted as done in one pass equals
        // the number of requested services. Each pass recounts from zero.
        while (!NumberUtil.equals(serviceArray.length, gatherServerCount)) {
            logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,gatherServerCount: {} ", taskId, ctxParam.getNowServerName(), gatherServerCount);
            String cache = getIsRenewAndErrorServiceCache(taskId, ctxParam.getNewExportId());
            Boolean isRenew = getIsRenewByCache(cache);
            String errorService = getErrorServiceByCache(cache);
            // 超时标记已失效且控制器要求续期时，增加可等待次数并重新设置超时标记
            flag = baseCache.containsKey("ebuilder-installer", serviceWillTimeoutRedisKey);
            // isRenew is three-state: true extends the wait only once the marker has expired,
            // false stops the whole import, and null means no decision has been made.
            if (!flag && ObjectUtil.isNotNull(isRenew) && isRenew) {
                controller = controller + allCount;
                baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
                logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,controller renew after is : {} ", taskId, ctxParam.getNowServerName(), controller);
            }
            if (ObjectUtil.isNotNull(isRenew) && !isRenew) {
                throw new EbInstallerException(EbInstallerErrorEnum.END_IMPORT_THREAD_ERROR, " end import by " + errorService + ", now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
            }
            // 控制器未给出结果时，达到次数后默认续期
            if (gatherCount >= controller && ObjectUtil.isNull(isRenew)) {
                controller = controller + allCount;
                baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
                logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,default renew after is : {} ", taskId, ctxParam.getNowServerName(), controller);
            }
            if (gatherCount >= thresholdUtils.getMultiServerFinalThresholdControl()) {
                throw new RuntimeException(" gather all server context with long time , now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
            }
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(" gather all server context sleep error ");
            }
            gatherServerList = new ArrayList<>();
            gatherServerCount = 0;
            gatherCount++;
            for (String serverName : serviceArray) {
                // 控制器返回值不为空且为false时，表示任务已被终止
                cache = getIsRenewAndErrorServiceCache(taskId, ctxParam.getNewExportId());
                isRenew = getIsRenewByCache(cache);
                errorService = getErrorServiceByCache(cache);
                if (ObjectUtil.isNotNull(isRenew) && !isRenew) {
                    throw new RuntimeException(" end import by " + errorService + ", now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
                }
                String status = Util.null2String(baseCache.get("ebuilder-installer", serverName + ":" + "installerStatus" + ":" + taskId + ":" + ctxParam.getNewExportId()));
                if (StringUtils.isNotEmpty(status) && "fail".equalsIgnoreCase(status)) {
                    throw new RuntimeException(" gather all server context with server:" + serverName + " fail ");
                }
                // A context already gathered is reused; otherwise it is read from the cache under
                // the per-service key.
                SystemEiEachServerContext serverContext = Optional.ofNullable(allServerContext.get(serverName))
                        .orElse((SystemEiEachServerContext) EiBaseCacheUtils.getCacheValue("ebuilder-installer", redisKey + serverName));
                logger.info("TaskId:{} getCrossServerContext server:{}, contextNoNull:{}", taskId, serverName, Objects.nonNull(serverContext));
                // 放宽一定的限制，只要上下文数据不为空即可
                if (Objects.nonNull(serverContext)) {
                    if (MapUtils.isNotEmpty(serverContext.getIdMap())) {
                        allServerContext.put(serverName, serverContext);
                    } else {
                        logger.error("TaskId:{},{} of serverContext is Null", taskId, serverName);
                    }
                    gatherServerCount++;
                    gatherServerList.add(serverName);
                } else if (StringUtils.isNotEmpty(status)) {
                    // 未收集到上下文但已有状态：失败则终止，否则视为该服务已完成
                    gatherServerList.add(serverName);
                    if ("fail".equalsIgnoreCase(status)) {
                        throw new RuntimeException(" gather all server context with server:" + serverName + " fail ");
                    } else {
                        gatherServerCount++;
                    }
                }
            }
        }
        return allServerContext;
    }


    /**
     * 处理已经存在数据的关联改变
     * @param installerContext     导入上下文对象
     * @param exportConfigs        导出配置列表
     * @param idMap                导入id映射map
     * @param dataMap              数据对象map
     * @param tablePkList          表主键列表
     * @param beforeFkReplace      是否在fk替换之前
     * @param compareNeedUpdateDataMap 需要更新的对象
     * @param compareNoHandleDataMap 忽略的非更新数据
     * @param existsForeignUpdateRelEid   关联关系被更新的模块集合
     */
    @Override
    public void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs,
                                          Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList,
                                          Boolean beforeFkReplace, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap,
                                          Map<String, List<Map<String, Object>>> compareNoHandleDataMap,
                                          List<String> existsForeignUpdateRelEid) {
        Map<String, List<String>> reverseForeignTableMap = new CaseInsensitiveMap<>(exportConfigs.size());
        List<ExportConfig> compareExportConfigs;
        // The phase before foreign-key replacement compares configs whose columns carry
        // "$before$;" or contain no foreign key. The phase after replacement handles the rest that
        // use foreign keys. The reverse foreign-table map is built only in the second phase.
        if (beforeFkReplace) {
            compareExportConfigs = exportConfigs.stream()
                    // 比较字段含$before$;或不含外键字段的配置
                    .filter(x -> StringUtils.isNotBlank(x.getCompareColumns()))
                    .filter(x -> x.getCompareColumns().contains("$before$;") || !compareColumnContainsFk(x))
                    .collect(Collectors.toList());
        } else {
            compareExportConfigs = exportConfigs.stream()
                    .filter(x -> {
                        String tableFkConfig = x.getForeignKey();
                        String tableName = x.getEId();
                        buildForeignTableMap(tableFkConfig);
                        buildReverseForeignTableMap(tableFkConfig, tableName, reverseForeignTableMap);
                        return StringUtils.isNotBlank(x.getCompareColumns());
                    })
                    // 比较字段含外键字段且不含$before$;的配置
                    .filter(this::compareColumnContainsFk)
                    .filter(s->!s.getCompareColumns().contains("$before$;"))
                    .collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(compareExportConfigs)) {
            String lockKey = "Installer_compare_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            // The compare runs under a per-tenant, per-import-type lock; when the lock is not
            // obtained the work still runs, and only a lock that was obtained is released.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                // 根据比较字段查询当前表存在数据
                Map<String, Map<Object, Object>> newIdMap = new CaseInsensitiveMap<>();
                queryCurrentTableCompare(installerContext, compareExportConfigs, newIdMap, dataMap, tablePkList, idMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap, existsForeignUpdateRelEid);
                existsForeignUpdateRelEid = existsForeignUpdateRelEid.stream().distinct().collect(Collectors.toList());
            } finally {
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        }
    }


    /**
     * 比较字段为外键字段且该表的关联关系已被更新时，用idMap中的新值替换记录中的比较字段值
     * @param compareColumnNoFkField 比较字段是否不是外键字段
     * @param eid 名称
     * @param compareColumnList 比较字段列表
     * @param fkTableMap 外键配置
     * @param tableNeedCompareData 当前表需比较的数据
     * @param existsForeignUpdateRelEid 关联关系被更新的模块集合
     * @param idMap 关联关系
     */
    @Override
    public void compareUseFkFieldTableWithFkCompare(boolean compareColumnNoFkField, String eid, List<String> compareColumnList,
                                                    Map<String, List<String>> fkTableMap, List<Map<String, Object>> tableNeedCompareData,
                                                    List<String> existsForeignUpdateRelEid, Map<String, Map<Object, Object>> idMap) {
        // Only applies when compare columns are foreign keys and a referenced table's ids were
        // remapped in this run. Each value is replaced by the first mapped id found among the
        // referenced tables, in list order. Values with no mapping are left as they are.
        if(!compareColumnNoFkField && existsForeignUpdateRelEid.contains(eid)) {
            for (String compareField : compareColumnList) {
                List<String> fkTable = Optional.ofNullable(fkTableMap.get(compareField)).orElse(new ArrayList<>());
                for (Map<String, Object> record : tableNeedCompareData) {
                    Object oldValue = record.get(compareField);
                    Object newValue = null;
                    for (String tableName : fkTable) {
                        Map<Object, Object> stringObjectMap = Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
                        newValue = stringObjectMap.get(oldValue);
                        if (Objects.nonNull(newValue)) {
                            break;
                        }
                    }
                    if (Objects.nonNull(newValue)) {
                        record.put(compareField, newValue);
                    }
                }
            }
        }
    }

    /**
     * 处理已经存在数据
     *
     * @param installerContext         导入上下文对象
     * @param idMap                    导入id映射map
     * @param dataMap                  数据对象map
     * @param compareExportConfigs     导出配置列表
     * @param newIdMap                 当前库已存在数据的ID映射map
     * @param beforeFkReplace          是否在fk替换之前
     * @param reverseForeignTableMap   反向外键表映射map
     * @param existsForeignUpdateRelEid 关联关系被更新的模块集合
     * @param compareNoHandleDataMap   不需要新增的数据集合
     * @param compareNeedUpdateDataMap 需要更新的数据集合
     */
    private void existDataHandle(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> compareExportConfigs, Map<String, Map<Object, Object>> newIdMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid) {
        for (ExportConfig compareExportConfig : compareExportConfigs) {
            existDataHandle(installerContext, idMap, dataMap, compareExportConfig, newIdMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap, existsForeignUpdateRelEid, new HashSet<>(), new HashMap<>());
        }
        existsForeignUpdateRelEid = existsForeignUpdateRelEid.stream().distinct().collect(Collectors.toList());
    }

    private void existDataHandle(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, ExportConfig compareExportConfig, Map<String, Map<Object, Object>> newIdMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid, Set<Object> removeIds, Map<Object, Object> tmpIdMap) {
        String eId = compareExportConfig.getEId();
        String primaryKey = compareExportConfig.getPrimaryKey();
        CompareConfig compareConfig = compareExportConfig.getConfigDetailBean().getCompareConfig();
        List<Map<String, Object>> recordList = dataMap.get(eId);
        if (CollectionUtils.isEmpty(recordList)) {
            return;
        }
        Map<Object, Object> idRelation = idMap.get(eId);
        Map<Object, Object> reverseIdRelation = Util.reverseKeyValue(idRelation);
        Map<Object, Object> tableNewIdMap = newIdMap.get(eId);
        for (Map<String, Object> record : recordList) {
            Object newId = record.get(primaryKey);
            // dbId为当前库中已存在数据的ID，oldId为原导出数据ID
            Object dbId = Optional.ofNullable(tableNewIdMap).map(x -> x.get(newId)).orElse(null);
            Object oldId = reverseIdRelation.get(newId);
            // Only a record that both matches an existing row (dbId) and has a recorded export id
            // (oldId) is treated as already present; otherwise the shared cache is consulted so
            // the same compare values within one task are inserted once.
            if (Objects.nonNull(dbId) && Objects.nonNull(oldId)) {
                // After foreign keys are replaced, idRelation is keyed by the new id: the oldId
                // entry is dropped and newId is mapped to dbId. Before replacement the export id
                // itself is remapped to dbId.
                if (!beforeFkReplace) {
                    idRelation.remove(oldId);
                    idRelation.put(newId, dbId);
                    // 被重新赋值更换关联关系
                    existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eId)).orElse(new ArrayList<>()));
                } else {
                    idRelation.put(oldId, dbId);
                }
                // tmpIdMap runs the other way, from the id used in the database back to the
                // record's id, and removeIds collects the database ids, so both are keyed by dbId.
                tmpIdMap.put(dbId, newId);
                logger.info("表[{}], 数据ID[{}->{}]在当前租户[{}]已存在，不进行新增", eId, oldId, dbId, installerContext.getTenantKey());
                removeIds.add(dbId);
                // 已存在时将主键改为库中的ID
                record.put(primaryKey, dbId);
                if ("update".equalsIgnoreCase(compareConfig.getImportMethod())) {
                    compareNeedUpdateDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
                }
                // An update-method record goes into both maps: update writes it, and the no-handle
                // map keeps it from being inserted as a new row.
                compareNoHandleDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
            } else {
                String compareColumns = compareExportConfig.getCompareColumns();
                // The "$before$;" marker only says when to compare, so it is stripped before the
                // columns are used in the cache key and value lookup.
                if (StringUtils.isNotBlank(compareColumns) && compareColumns.contains("$before$;")) {
                    compareColumns = compareColumns.replace("$before$;", "");
                }
                String compareValues;
                // Each entry may carry "=..." after the column name; only the part before "=" is
                // used. With several columns, null values are skipped before joining, so "a=x,b=y"
                // on a record with a=1 and b=null gives "1".
                if (compareColumns.contains(",")) {
                    List<String> compareColumnList = Arrays.stream(compareColumns.split(",")).map(item -> StringUtils.substringBefore(item, "=")).collect(Collectors.toList());
                    compareValues = compareColumnList.stream().filter(StringUtils::isNotBlank).map(record::get).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(","));
                } else {
                    String compareColumn = StringUtils.substringBefore(compareColumns, "=");
                    compareValues = Util.null2String(record.get(compareColumn));
                }
                // The key is eid, columns, values and taskId, so the entry is shared by every
                // service of the same task that sees equal compare values. The first record stores
                // its own newId at line 411, and later matching records reuse that id.
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer", eId + ":" + compareColumns + ":" + compareValues + ":" + installerContext.getTaskId()));
                if (StringUtils.isNotBlank(newCacheId)) {
                    Object trueNewId = newCacheId;
                    // Cached ids are strings; when the export id is numeric the cached id is
                    // turned back into a Long so idRelation keys and values keep the same type.
                    if (oldId instanceof Number) {
                        trueNewId = Long.valueOf(newCacheId);
                    }
                    if (!beforeFkReplace) {
                        idRelation.remove(oldId);
                        idRelation.put(newId, trueNewId);
                        // 被重新赋值更换关联关系
                        existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eId)).orElse(new ArrayList<>()));
                    } else {
                        idRelation.put(oldId, trueNewId);
                    }
                    tmpIdMap.put(trueNewId, newId);
                    logger.info("表[{}], 数据ID[{}->{}]在当前租户[{}]即将进行新增，不重复新增", eId, oldId, newCacheId, installerContext.getTenantKey());
                    removeIds.add(trueNewId);
                    record.put(primaryKey, trueNewId);
                    // 同一任务中已缓存的数据不重复新增
                    compareNoHandleDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
                } else {
                    // 缓存比较值对应的新ID
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", eId + ":" + compareColumns + ":" + compareValues + ":" + installerContext.getTaskId(), String.valueOf(newId), installerContext.getTaskId().toString());
                }
            }
        }
    }
}
