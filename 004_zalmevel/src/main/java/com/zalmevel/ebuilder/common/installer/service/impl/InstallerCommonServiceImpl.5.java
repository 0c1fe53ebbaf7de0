package com.zalmevel.ebuilder.common.installer.service.impl;
import cn.hutool.core.util.NumberUtil;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.map.execute.BaseCacheValueExecute;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StopWatch;

/**
 * Cache-backed ID mapping for installer services: storing and reading
 * customer-specific IDM data, gathering server ID maps, loading package
 * ID mappings, and resolving existing or shared record IDs during an update.
 */
@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private BaseCache baseCache;

    @Override
    public boolean cacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName, ExportConfig tableConfig, List<Map<String, Object>> originalRecordList) {
        Assert.notNull(taskId, "cacheOriginalCusIdmData taskId not allow null");
        Assert.notNull(newExportId, "cacheOriginalCusIdmData newExportId not allow null");
        Assert.notNull(serverName, "cacheOriginalCusIdmData serverName not allow null");
        if (Objects.nonNull(tableConfig)
                && Objects.nonNull(tableConfig.getConfigDetailBean())
                && Objects.nonNull(tableConfig.getConfigDetailBean().getCusIdmConfig())
                && StringUtils.isNotBlank(tableConfig.getConfigDetailBean().getCusIdmConfig().getIdmField())
                && CollectionUtils.isNotEmpty(originalRecordList)) {

            // The idm field config is a comma-separated list; names are used as split, without
            // trimming.
            List<String> cusIdmFieldList = Arrays.asList(tableConfig.getConfigDetailBean().getCusIdmConfig().getIdmField().split(","));
            // Merges into whatever is already cached under the same key, so repeated calls for
            // different tables accumulate into one entry instead of replacing it.
            Map<String, Map<String, Map<String, String>>> cusIdmDataMap = getCacheCusIdmDataMap(prefix, taskId, newExportId, serverName);
            String tableName = tableConfig.getEId();
            Map<String, String> pkMap = ImportUtils.getPkMap(tableConfig.getPrimaryKey());
            List<String> pkList = new ArrayList<>(pkMap.keySet());
            // Keys are case-insensitive so table names, primary key values and field names match
            // regardless of case.
            Map<String, Map<String, String>> tableCusIdmDataMap = Optional.ofNullable(cusIdmDataMap.get(tableName)).orElse(new CaseInsensitiveMap<>());

            originalRecordList.forEach(originalRecord -> {
                // A record whose key fields are all missing maps to an empty primary key string,
                // so such records overwrite one another.
                String pkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, originalRecord));
                CaseInsensitiveMap<String,String> cusFieldDataMap = new CaseInsensitiveMap<>();
                cusIdmFieldList.forEach(fieldName ->{
                    String cusIdmFieldValue = Util.null2String(originalRecord.get(fieldName));
                    if (StringUtils.isNotBlank(cusIdmFieldValue)){
                        cusFieldDataMap.put(fieldName, cusIdmFieldValue);
                    }
                });
                // Records with no non-blank custom field are skipped and leave any earlier entry
                // for the same key untouched.
                if(MapUtils.isNotEmpty(cusFieldDataMap)){
                    tableCusIdmDataMap.put(pkValue,cusFieldDataMap);
                }
            });
            cusIdmDataMap.put(tableName,tableCusIdmDataMap);
            String cusIdmKey = prefix + ":" + taskId + ":" + newExportId + ":" + serverName;
            BaseCacheValueExecute<Map<String, Map<String, String>>> valueExecute = new BaseCacheValueExecute<>();
            // The whole merged map is written back with a half-hour lifetime, restarting the
            // expiry of older tables too.
            return valueExecute.cacheValue("ebuilder-installer", cusIdmKey, cusIdmDataMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
        // Nothing to cache counts as success.
        return true;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getCacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName) {
        String originalCusIdmKey = prefix + ":" + taskId + ":" + newExportId + ":"+ serverName;
        BaseCacheValueExecute<Map<String, Map<String, String>>> valueExecute = new BaseCacheValueExecute<>();
        Object cacheValue = valueExecute.getCacheValue("ebuilder-installer", originalCusIdmKey);
        // A cache miss yields an empty, mutable, case-insensitive map, so callers can add to it
        // without a null check.
        Map<String, Map<String, Map<String, String>>> cusIdmDataMap = Objects.nonNull(cacheValue) ? (Map) cacheValue : new CaseInsensitiveMap<>();
        return cusIdmDataMap;
    }

    @Override
    public Map<String, Map<String, Map<Object,Object>>> getNowAllServerIdMap(EbuilderInstallerStatus installerStatus) {
        // A non-blank new app id takes precedence over the new export id in every cache key built
        // below.
        String exportId = StringUtils.isNotBlank(installerStatus.getNewAppId()) ? installerStatus.getNewAppId() : installerStatus.getNewExportId();
        //服务端id维护完整关系的idMap信息
        Map<String, Map<String, Map<Object,Object>>> allServerIdMap = new HashMap<>(); //最大的一个服务端总idMap 用此建立idMapping上下游的关系（我就是服务端）
        //服务端需要维护所有服务端idMap的serverlist
        String[] serviceArray = StringUtils.split(Util.null2String(baseCache.get("ebuilder-installer", "serviceList" + ":" + installerStatus.getTaskId() + ":" + exportId)), ",");
        logger.info("taskId:{} getNowAllServerIdMap relation server idMap: servicesListSize:{} servicesList:{}", installerStatus.getTaskId(), serviceArray.length, Arrays.stream(serviceArray).collect(Collectors.toList()));
        //需要等待所有服务端完成idMapping的回传，在这里卡死一下进度
        int gatherServerCount = 0;
        int gatherCount = 0;
        ArrayList<String> gatherServerList = new ArrayList<>();
        // An empty or missing service list would otherwise satisfy the loop condition at once and
        // return an empty map, hiding that no server was registered.
        if(serviceArray.length == 0){
            throw new IllegalArgumentException(" getNowAllServerIdMap with server arr is empty ");
        }
        if(serviceArray.length > 0){
            // Polls until every listed server has reported, either with an idMap or with an
            // installer status; each round recounts from zero, so a server counts only while its
            // entry is still in the cache.
            while (!NumberUtil.equals(serviceArray.length,gatherServerCount)) {
                logger.info("taskId:{} getNowAllServerIdMap gather all server idMap: {} ,gatherServerCount: {} ", installerStatus.getTaskId(), installerStatus.getServiceName(),gatherServerCount);
                // Fifty rounds of six seconds caps the wait at about five minutes before giving up
                // with the lists of servers that did and did not report.
                if (gatherCount >= 50) {
                    throw new RuntimeException(" gather all server idMap with long time , now success server: "+ gatherServerList.toString() + ", need all server " +Arrays.asList(serviceArray).toString());
                }
                //睡眠6s
                try {
                    // Sleeps before the first check as well, so even a fully ready set of servers
                    // costs at least six seconds.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    // The interrupt is turned into a RuntimeException and the thread's interrupt
                    // flag is not restored.
                    throw new RuntimeException(" gather all server idMap sleep error ");
                }
                gatherServerList = new ArrayList<>();
                gatherServerCount = 0;
                gatherCount++;
                for (String serverName : serviceArray) {
                    String serverIdMapKey = "idMapFlag" + ":" + installerStatus.getTaskId() + ":" + exportId + ":" + serverName;
                    Map<String,Map<Object,Object>> serverIdMap = (Map<String,Map<Object,Object>>)EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverIdMapKey);
                    if (!Objects.isNull(serverIdMap)) {
                        Map<String,Map<Object,Object>> convertOtherIdMap = new HashMap<>();
                        convertOtherIdMap = ImportUtils.format(serverIdMap);
                        allServerIdMap.put(serverName, convertOtherIdMap);
                        gatherServerCount++;
                        gatherServerList.add(serverName);
                    } else {
                        // A server with no idMap but some non-empty status counts as done, so it
                        // does not block the wait; a status of "fail" stops the whole gather at
                        // once.
                        String status = Util.null2String(baseCache.get("ebuilder-installer", serverName + ":" + "installerStatus" + ":" + installerStatus.getTaskId() + ":" + exportId));
                        if (StringUtils.isNotEmpty(status)) {
                            gatherServerList.add(serverName);
                            if("fail".equalsIgnoreCase(status)){
                                throw new RuntimeException(" gather all server idMap with server:"+serverName+" fail ");
                            }
                            gatherServerCount++;
                        }
                    }
                }
            }
        }
        return allServerIdMap;
    }

    @Override
    public Map<String, List<IdMappingRecordDTO>> getPackageIdMapping(EbuilderInstallerStatus installerStatus) {
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = new CaseInsensitiveMap<>();
        // Unlike getNowAllServerIdMap, this picks the app id whenever it is non-null, so an empty
        // app id is used as is.
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String taskId = installerStatus.getTaskId();
        // Records are read per server from the offline package cache; a miss yields an empty map
        // rather than null.
        String serverPackIdmKey = "updateIdMapperKeyImport" + ":" + taskId + ":" + newExportId + ":" + serviceName;
        List<IdMappingRecordDTO> packageIdMappingList =  new ArrayList<>();
        // 从缓存获取离线包中的id映射记录
        packageIdMappingList = Optional.ofNullable((List<IdMappingRecordDTO>) EiBaseCacheUtils.getCacheValueByKryo("ebuilder-installer", serverPackIdmKey, packageIdMappingList.getClass()))
                .orElse(new ArrayList<>());
        // Groups the flat record list by table name, keeping the cached order within each table.
        packageIdMappingList.forEach(item ->{
            String tableName = item.getTableName();
            List<IdMappingRecordDTO> mappingRecordDTOS = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>());
            mappingRecordDTOS.add(item);
            packageIdMapping.put(tableName, mappingRecordDTOS);
        });
        return packageIdMapping;
    }

    @Override
    public Map<String, Map<String, String>> getExistUpdateIdMap(EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap,Map<String, List<IdMappingRecordDTO>> packageIdMapping) {
        String taskId = installerStatus.getTaskId();
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",获取存在即更新IdMap,getExistUpdateIdMap 耗时统计:");
        Map<String, Map<String, String>> tableExistIdMap = new CaseInsensitiveMap<>();
        String exportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        installerStatus.getServiceName();
        installerStatus.getTenantKey();
        installerStatus.getIetype();

        stopWatch.start("获取离线包中的 id 链路信息");
        // An empty or null mapping passed in is reloaded from the cache, so callers may pass null
        // to trigger the lookup.
        packageIdMapping = MapUtils.isEmpty(packageIdMapping) ? getPackageIdMapping(installerStatus) :  packageIdMapping;
        stopWatch.stop();
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tableExistSourceIdMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tableOnceCommonIdMap = new CaseInsensitiveMap<>();
        stopWatch.start("离线包中的id链路数据处理");
        // Fills the three maps passed to it: existing source ids go to the first query, ids marked
        // once go to the second.
        preCommonRecordInfo(configList, recordMap, packageIdMapping, commonRecordIdMap, tableExistSourceIdMap,tableOnceCommonIdMap);
        stopWatch.stop();
        //1. 同租户公用，查询出数据，进行映射
        if (MapUtils.isNotEmpty(tableExistSourceIdMap)) {
            stopWatch.start("同租户公用数据处理001");
            // The final flag selects once-style handling; both passes write into the same result
            // map, so the second can override the first for the same table and id.
            commonRecordQuery(installerStatus, tableExistSourceIdMap, packageIdMapping, tableExistIdMap, false);
            stopWatch.stop();
        }
        //2. 同租户公用，按 once 方式查询并映射
        if (MapUtils.isNotEmpty(tableOnceCommonIdMap)) {
            stopWatch.start("同租户公用数据处理002");
            commonRecordQuery(installerStatus, tableOnceCommonIdMap, packageIdMapping, tableExistIdMap, true);
            stopWatch.stop();
        }
        logger.info(stopWatch.prettyPrint());
        return tableExistIdMap;
    }
    
}
