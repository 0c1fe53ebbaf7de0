package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.utils.WeaverDubboSentinelUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @Resource
    private BaseCache baseCache;

    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;

    @Resource
    private LockUtil lockUtil;

    /**
     * 去除不需要的字段
     *
     * @param recordList   导出的Table数据
     * @param exportConfig exportConfig
     */
    private void removeExcludeName(List<Map<String, Object>> recordList, ExportConfig exportConfig) {
        // A blank setting means nothing is removed.
        if (StringUtils.isBlank(exportConfig.getExcludeColumn())) {
            return;
        }
        // 逗号分隔的需要去除的字段
        Set<String> keySet = Arrays.stream(exportConfig.getExcludeColumn().split(",")).collect(Collectors.toSet());
        for (String key : keySet) {
            for (Map<String, Object> map : recordList) {
                if (!map.containsKey(key)) {
                    continue;
                }
                map.remove(key);
            }
        }
    }

    /**
     * 构造旧值和新值的映射关系
     *
     * @param configList     configList
     * @param installerContext installerContext
     * @param dataMap dataMap
     */
    private Map<String, Map<Object, Object>> buildIdDbMap(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        List<ExportConfig> enableIdDbMapConfigList = configList.stream().filter(x -> "1".equals(x.getEnableIdDbMap())).collect(Collectors.toList());
        // Keys are eIds matched case-insensitively.
        Map<String, Map<Object, Object>> idDbMap = new CaseInsensitiveMap<>();
        String tenantKey = installerContext.getTenantKey();
        String ietype = installerContext.getIetype();
        for (ExportConfig config : enableIdDbMapConfigList) {
            Map<Object, Object> tableIdDbMap = new HashMap<>();
            String eid = config.getEId();
            List<Map<String, Object>> records = dataMap.get(eid);
            if (CollectionUtils.isEmpty(records)) {
                continue;
            }
            // The lock is per tenant, ietype and eId, so concurrent imports of the same table look
            // up the same mappings one at a time, while other tables run in parallel.
            String lockKey = "Installer_new_map_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype() + "_" + eid;
            // Work proceeds even when the lock is not acquired; only the unlock in finally depends
            // on the result.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                // A record without the primary key contributes null, which is sent as the string
                // "null".
                List<Object> allOldValue = records.stream().map(x -> x.get(config.getPrimaryKey())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(allOldValue)) {
                    try {
                        logger.info("installerRpcService.getNewMapRecord start, taskId:{}", installerContext.getTaskId());
                        // Ids are sent as strings, and the returned map is keyed by String.valueOf
                        // of each old id, so lookups below must use the same conversion.
                        WeaResult<Map<String, String>> newMapRecord = installerRpcService.batchGetNewMapRecord(tenantKey, ietype, eid, allOldValue.stream().map(String::valueOf).collect(Collectors.toList()));
                        logger.info("installerRpcService.getNewMapRecord end, taskId:{}, result:{}", installerContext.getTaskId(), JSON.toJSONString(newMapRecord));
                        if (newMapRecord.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                            Map<String, String> dbIdMap = newMapRecord.getData();
                            for (Object oldId : allOldValue) {
                                String strOldId = String.valueOf(oldId);
                                String dbId = dbIdMap.get(strOldId);
                                if (StringUtils.isNotBlank(dbId)) {
                                    // Numeric old ids get a Long new id so later lookups by the
                                    // record's original value type still match; a non-numeric dbId
                                    // here would throw NumberFormatException, which the
                                    // surrounding catch swallows.
                                    if (oldId instanceof Number) {
                                        tableIdDbMap.put(oldId, Long.valueOf(dbId));
                                    } else {
                                        tableIdDbMap.put(oldId, dbId);
                                    }
                                }
                            }
                        } else {
                            logger.error("installerRpcService.getNewMapRecord end, taskId:{}, rpc invoke failed.", installerContext.getTaskId(), new Exception());
                        }
                    } catch (Exception e) {
                        if (WeaverDubboSentinelUtil.isRpcNoProviderException(e)) {
                            logger.error("getNewMapRecord, 远程调用rpc失败：{}", e.getMessage(), e);
                        } else {
                            logger.error("getNewMapRecord, Exception:{}", e.getMessage(), e);
                        }
                    }
                }
                // The table's entry is stored even when the call failed or returned nothing, so
                // callers see an empty map for that eId rather than a missing key.
                idDbMap.put(eid, tableIdDbMap);
            } finally {
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        }
        return idDbMap;
    }

    /**
     * 标记删除的数据
     *
     * @param configList 标记删除的数据EId列表
     * @param dataMap    标记删除的数据相关信息
     */
    private void modifyDelFlag(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap, EbuilderInstallerContext installerContext) {
        if (CollectionUtils.isEmpty(configList)) {
            return;
        }
        // The new app id takes precedence; the new export id is used only when no app id is set.
        // This value is part of the cache key.
        String newExportId = Objects.isNull(installerContext.getNewAppId()) ? installerContext.getNewExportId() : installerContext.getNewAppId().toString();
        Map<String, String> removeDelFlagMap = new HashMap<>();
        // One lock per task serializes the read-merge-write of the shared cache entry below, so
        // parallel calls do not overwrite each other's ids.
        String lockKey = "Installer_modify_del_flag:" + installerContext.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try {
            // Ids gathered by earlier calls for this task are loaded first and appended to, so the
            // cache accumulates across batches.
            String removeDelFlagStr = Util.null2String(baseCache.get("ebuilder-installer", "remove_del_flag" + installerContext.getTaskId() + ":" + newExportId));
            if (StringUtils.isNotBlank(removeDelFlagStr)) {
                removeDelFlagMap = JSON.parseObject(removeDelFlagStr, new TypeReference<Map<String, String>>() {
                });
            }
            for (ExportConfig exportConfig : configList) {
                // Configs without a display field are skipped entirely: their records are neither
                // flagged nor recorded.
                if (StringUtils.isBlank(exportConfig.getDisplayField())) {
                    continue;
                }
                String eId = exportConfig.getEId();
                List<Map<String, Object>> recordList = dataMap.get(eId);
                if (CollectionUtils.isNotEmpty(recordList)) {
                    List<String> removeIds = new ArrayList<>();
                    recordList.forEach(x -> {
                        // The records are changed in place, so the caller's dataMap carries the
                        // delete flag "1" afterwards.
                        x.put(exportConfig.getDeleteTypeColumn(), "1");
                        removeIds.add(String.valueOf(x.get(exportConfig.getPrimaryKey())));
                    });

                    if (CollectionUtils.isNotEmpty(removeIds)) {
                        if (removeDelFlagMap.containsKey(eId)) {
                            // Ids are appended as a comma-joined string, e.g. "1,2" plus new ids 3
                            // and 4 gives "1,2,3,4"; duplicates are not removed.
                            removeDelFlagMap.put(eId, removeDelFlagMap.get(eId) + "," + String.join(",", removeIds));
                        } else {
                            removeDelFlagMap.put(eId, String.join(",", removeIds));
                        }
                    }
                }
            }
            // Nothing is written when no ids were collected and nothing was cached before.
            if (MapUtils.isNotEmpty(removeDelFlagMap)) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "remove_del_flag" + installerContext.getTaskId() + ":" + newExportId, JSON.toJSONString(removeDelFlagMap), ""+installerContext.getTaskId());
            }
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
        }
    }
}
