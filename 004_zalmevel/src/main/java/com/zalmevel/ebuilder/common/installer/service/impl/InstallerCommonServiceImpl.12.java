package com.zalmevel.ebuilder.common.installer.service.impl;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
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
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringEscapeUtils;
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
    private BaseCache baseCache;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private InstallerExecuteSqlServiceImpl executeSqlService;

    @Resource(name = "EbuilderInstallerPoolExecutor")
    private ExecutorService ebuilderInstallerPoolExecutor;

    /**
     * 比对自关联
     * 采用递归比较, 找到第一层数据后, 比较第二层, 一级一级比较下去
     * @param installerContext 上下文
     * @param config 导入配置
     * @param tableNeedCompareDataMap 按上级id分组的待处理数据
     * @param selfLoopField 自关联字段名
     * @param pkList 主键列表
     * @param importType 导入类型
     * @param pIdList 用于递归处理每一级的上级id
     * @param pIdMap 上级旧id映射
     * @param function 比较函数
     */
    private void compareSelfLoop(EbuilderInstallerContext installerContext, ExportConfig config
            , Map<String, Map<String, Map<String, Object>>> tableNeedCompareDataMap, String selfLoopField, List<String> pkList, String importType
            , List<String> pIdList, Map<Object, Object> pIdMap
            , BiFunction<List<Map<String, Object>>, List<Map<String, Object>>, Map<Object, Object>> function) {
        List<Map<String, Object>> tableNeedCompareData = new ArrayList<>();

        List<String> childPidList = new ArrayList<>();
        for (String pId : pIdList) {
            Map<String, Map<String, Object>> tmpMap = Optional.ofNullable(tableNeedCompareDataMap.get(pId)).orElse(new HashMap<>());
            for (String pkVal : tmpMap.keySet()) {
                Map<String, Object> record = tmpMap.get(pkVal);
                childPidList.add(pkVal);
                if (!"0".equals(pId)) {
                    //递归加工父子关系
                    Object pOldVal = record.get(selfLoopField);
                    Object pNewVal = pIdMap.get(pOldVal);
                    record.put(selfLoopField, Objects.nonNull(pNewVal) ? pNewVal : pOldVal);
                }
                tableNeedCompareData.add(record);
            }
        }
        if (tableNeedCompareData.isEmpty()) {
            return;
        }

        List<Map<String, Object>> result = new ArrayList<>();
        String compareColumns = importType.equalsIgnoreCase("insert") ? config.getCompareColumns() : config.getUpdateCompareColumn();
        String tenantKeyColumn = config.getTenantKeyColumn();
        String deleteTypeColumn = config.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn="delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(compareColumns);
        // 比较列的值
        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());
        tableNeedCompareData.forEach(item -> {
            Map<String, Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
            for (String key : compareColumnMap.keySet()) {
                Object value = item.get(key);
                String staticValue = compareColumnMap.get(key);
                if (StringUtils.isNotBlank(staticValue)) {
                    value = ImportUtils.convertKey(staticValue, value.getClass());
                }
                compareColumnValueMap.put(key, value);
            }
            compareColumnValueList.add(compareColumnValueMap);
        });

        // 比较列的值，每30条，都执行一次单独的sql
        int bout = compareColumnValueList.size() / 30;
        int boutVar = compareColumnValueList.size() % 30;
        if (boutVar != 0) {
            bout++;
        }
        for (int i = 0; i < bout; i++) {
            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * 30,
                    Math.min((i + 1) * 30, size));

            List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
            batchPkMapValueList.forEach(item -> {
                StringBuilder temp = new StringBuilder(" ( ");
                for (Map.Entry<String, Object> entry : item.entrySet()) {
                    if (entry.getValue() != null) {
                        String field = entry.getKey();
                        WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                        if (ObjectUtil.isNotNull(whereContextService)) {
                            field = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), field);
                        }

                        temp.append(field).append(" = ").append(ImportUtils.getRealValue(entry.getValue())).append(" and ");
                    }
                }
                if(temp.length() > 5){
                    temp = new StringBuilder(temp.substring(0, temp.length() - 5));
                    temp.append(" ) ");
                    whereContextItemList.add(temp.toString());
                }
            });

            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";

            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext += " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'";
            }

            if (StringUtils.isNotBlank(deleteTypeColumn)) {
                whereContext += " and " + deleteTypeColumn + " ='0'";
            }
            List<Map<String, Object>> itemResult = executeSqlService.executeQueryDataSql(installerContext, config, whereContext);
            result.addAll(itemResult);
        }

        Map<Object, Object> tmpIdMap = function.apply(tableNeedCompareData, result);
        //对比记录映射表：比对数据值是否存在-->待匹配id值
        Map<Object, Object> nowMarchIdMap = new HashMap<>();
        for (Map<String, Object> record : tableNeedCompareData) {
            Object newValue = ImportUtils.getPkValueMatchKey(pkList, record);
            Object oldValue = Optional.ofNullable(tmpIdMap.get(newValue)).orElse(newValue);
            nowMarchIdMap.put(oldValue, newValue);
        }
        compareSelfLoop(installerContext, config, tableNeedCompareDataMap, selfLoopField, pkList, importType, childPidList, nowMarchIdMap, function);
    }


    @Override
    public void cacheExistPKValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList) {
        // 缓存这次批量查询到的结果，便于后续批量insert sql判断是否包含
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "new_id_first_origin_redis_key:" + exportConfig.getServiceName() + ":" + exportConfig.getTableName() + ":" + taskId, JSON.toJSONString(existPkValueList), taskId.toString());
    }

    @Override
    public void addCachedExistPkValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList) {
    }

    @Override
    public List<String> getExistPkValueList(ExportConfig exportConfig, Long taskId) {
        String cachedExistPkValueListStr = Util.null2String(baseCache.get("ebuilder-installer", "new_id_first_origin_redis_key:" + exportConfig.getServiceName() + ":" + exportConfig.getTableName() + ":" + taskId));
        return Optional.ofNullable(JSON.parseObject(cachedExistPkValueListStr, new TypeReference<List<String>>() {
        })).orElse(new ArrayList<>());
    }


    /**
     * 批量查询数据是否存在
     */
    @Override
    public Map<String, List<String>> batchQueryExistPkValueList(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        logger.info("进入批量查询首次id是否存在方法");
        Map<String, List<String>> existPkValueListMap = new ConcurrentHashMap<>();
        CompletableFuture<Void>[] futures = configList.stream().map(exportConfig -> AsyncUtil.async(() -> {
            String eId = exportConfig.getEId();
            List<Map<String, Object>> recordList = Optional.ofNullable(dataMap.get(eId)).orElse(new ArrayList<>());
            logger.info("TaskId:{}, InstallerCommonService--->batchQueryExistPkValueList 当前正在查询{}表的id存在情况，recordList.size:{}", installerContext.getTaskId(), eId, recordList.size());
            List<String> existPkValueList = getExistPkValueList(exportConfig, installerContext, recordList);
            //Key:EId ;Value 当前所有的数据中已存在的主键id集合
            existPkValueListMap.put(eId, existPkValueList);
        }, ebuilderInstallerPoolExecutor).exceptionally(e -> {
            logger.error("TaskId:{}, InstallerCommonService--->batchQueryExistPkValueList 查询已存在id异常: ", installerContext.getTaskId(), AsyncUtil.extractRealException(e));
            return null;
        })).toArray(CompletableFuture[]::new);
        CompletableFuture<Void> allOf = CompletableFuture.allOf(futures);
        // 该方法异常不会抛出，所以无需catch
        allOf.join();

        //这里要通用化，用共同主键进行ID互引用的情况下的处理
        Map<String, List<String>> caseIgnoreExistPkValueListMap = new CaseInsensitiveMap();
        caseIgnoreExistPkValueListMap.putAll(existPkValueListMap);
        configList.stream().forEach(config -> {
            String eId = config.getEId();
            String primaryKeyRule = Util.null2String(config.getPrimaryKeyRule());
            if (primaryKeyRule.contains("$")) {
                int idx1 = primaryKeyRule.indexOf("$");
                int idx2 = primaryKeyRule.indexOf("$", idx1 + 1);
                String targetTableName = "";
                if (idx1 >= 0 && idx2 >= 0) {
                    targetTableName = primaryKeyRule.substring(idx1 + 1, idx2);
                }

                if (StringUtils.isNotEmpty(targetTableName)) {
                    logger.info("batchQueryExistPkValueList-targetTableName:{},eId:{}", targetTableName, eId);
                    List<String> targetTableExistIds = Optional.ofNullable(caseIgnoreExistPkValueListMap.get(targetTableName)).orElse(new ArrayList<>());
                    List<String> currentTableExistIds = Optional.ofNullable(caseIgnoreExistPkValueListMap.get(eId)).orElse(new ArrayList<>());
                    logger.info("batchQueryExistPkValueList-targetTableExistIds:{},currentTableExistIds:{}", targetTableExistIds, currentTableExistIds);
                    Set<String> existTableIds = new HashSet<>();
                    existTableIds.addAll(targetTableExistIds);
                    existTableIds.addAll(currentTableExistIds);
                    List<String> distinctTargetIds = new ArrayList<>(existTableIds);
                    caseIgnoreExistPkValueListMap.put(targetTableName, distinctTargetIds);
                    caseIgnoreExistPkValueListMap.put(eId, distinctTargetIds);
                }
            }
        });
        return caseIgnoreExistPkValueListMap;
    }

    @Override
    @Deprecated
    public void supplementCloudStorePaid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        logger.info("supplementCloudStorePaid=====");
    }

    @Override
    public void supplementCloudStorePaid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record)) {
            return;
        }
        String ebappidConig = exportConfig.getEbappid();
        String tableName = exportConfig.getTableName();
        //无应用id字段，即不是收费应用，无法处理
        if (StringUtils.isEmpty(ebappidConig)) {
            return;
        }

        String exportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        Object ispaidAppObj = EiBaseCacheUtils.getCacheValue("ebuilder-installer", "isPaidApp:" + taskId + ":" + exportId);
        if (Objects.nonNull(ispaidAppObj) && "ebda_app".equalsIgnoreCase(tableName) && StringUtils.isNotEmpty(Util.null2String(record.get("license_code")))) {
            record.put("paid", 1);
        }

        boolean isEbApp = false;

        Object cloudStoreObj = EiBaseCacheUtils.getCacheValue("ebuilder-installer", "cloudStore:" + taskId + ":" + exportId);
        if (Objects.isNull(cloudStoreObj)) {
            return;
        }
        try {
            Map cloudstoreMap = JSON.parseObject(JSON.toJSONString(cloudStoreObj), Map.class);
            if (Objects.nonNull(cloudstoreMap) && cloudstoreMap.size() > 0) {
                Integer sp = Util.getIntValue(Util.null2String(cloudstoreMap.get("sp")));
                // sp为0时标记为收费应用
                if (Objects.nonNull(sp) && sp == 0) {
                    isEbApp = true;
                }
            }
            // 应用id字段填充规则，格式如 {"ebappid":"字段名","rep_field":{...}}
            JSONObject jsonObject = JSONObject.parseObject(StringEscapeUtils.unescapeJava(ebappidConig));
            String ebappidField = jsonObject.getString("ebappid");
            String repField = jsonObject.getString("rep_field");
            String licenseCode = Util.null2String(cloudstoreMap.get("licenseMd"));
            // 当前配置数据包含应用id的字段，且licenseCode的值不为空时，才把原始的ebappid改成这个licenseCode
            if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                record.put(ebappidField, licenseCode);
            }
            if (StringUtils.isNotEmpty(repField)) {
                Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                if ("ebda_app".equalsIgnoreCase(tableName)) {
                    if (StringUtils.isNotEmpty(Util.null2String(record.get("license_code")))) {
                        map.put("paid", 1);
                    }
                    if (isEbApp) {
                        map.put("app_type", 1);
                    }
                }
                record.putAll(map);
            }
        } catch (Exception e) {
            logger.error("处理收费应用失败：{}", e.getMessage(), e);
        }
    }

    /**
     * 从缓存中获取“错误服务:isRenew”组合值
     */
    public String getIsRenewAndErrorServiceCache(String taskId, String exportId) {
        return (String) baseCache.get("ebuilder-installer", "service_is_renew", taskId + ":" + exportId);
    }

    public Boolean getIsRenewByCache(String cache) {
        if (StringUtils.isNotBlank(cache) && cache.indexOf(":") > 0) {
            String[] split = cache.split(":");
            return Boolean.valueOf(split[1]);
        }
        return null;
    }

    public String getErrorServiceByCache(String cache) {
        if (StringUtils.isNotBlank(cache) && cache.indexOf(":") > 0) {
            String[] split = cache.split(":");
            return split[0];
        }
        return "";
    }

    /**
     * 从缓存中获取源id与处理记录的映射，源id取记录中最后一个冒号后的部分
     */
    private Map<String, String> getSourceIdMapByCache(String tableLockKeyPrefix) {
        Map<String, String> sourceIdToProcessingMap = new HashMap<>(16);
        Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-installer", tableLockKeyPrefix);
        List<String> processingArrays = cacheValue instanceof List ? (List<String>) cacheValue : new ArrayList<>();
        for (String process : processingArrays) {
            String[] processArray = process.split(":");
            if (processArray.length > 0) {
                String sourceId = processArray[processArray.length - 1].trim();
                if (StringUtils.isNotBlank(sourceId)) {
                    sourceIdToProcessingMap.put(sourceId, process);
                }
            }
        }
        return sourceIdToProcessingMap;
    }

    @Override
    public Map<Object, Object> handleEcodes(EbuilderInstallerContext installerContext
            , Map<String, Map<Object, Object>> idMap
            , Map<String, Map<Object, Object>> allServerIdMap
            , List<ExportConfig> configList, Map<Object, Object> dynamicTableMap
            , Map fileIdMap
            , Map<Object, Object> ecodeIdMap
            , EbuilderEcodeEnums preImportApp) {
        List<String> ecodeConfigList = configList.stream().filter(config -> StringUtils.isNotEmpty(config.getEcodeId())).map(ExportConfig::getEId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ecodeConfigList) || MapUtils.isEmpty(installerContext.getModuleEcodeMap()) || MapUtils.isEmpty((Map) installerContext.getModuleEcodeMap().get(installerContext.getServiceName()))) {
            return new HashMap<>();
        }
        long start = System.currentTimeMillis();
        String oldExportId = StringUtils.isEmpty(installerContext.getOldExportId()) ? Util.null2String(installerContext.getOldAppId()) : installerContext.getOldExportId();
        String newExportId = StringUtils.isEmpty(installerContext.getNewExportId()) ? Util.null2String(installerContext.getNewAppId()) : installerContext.getNewExportId();
        List<String> ecodeConIdfigList = configList.stream().filter(config -> StringUtils.isNoneEmpty(config.getEcodeId()) && config.getEcodeId().equalsIgnoreCase("id")).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, String> ecodeMap = (Map) installerContext.getModuleEcodeMap().get(installerContext.getServiceName());
        Map<String, String> tplBindMap = idMap.entrySet().stream().filter(entry -> ecodeConIdfigList.contains(entry.getKey())).flatMap(entry -> entry.getValue().entrySet().stream()).collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
        Map<String, String> rplValueMap = getAllServerIdMap(installerContext, allServerIdMap, dynamicTableMap, fileIdMap);
        Map<String, String> ecodeAppMap = getEcodeAppIds(installerContext, oldExportId, ecodeMap);
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "ecodeParams", newExportId, "", JSON.toJSONString(installerContext.getAppBindDtos()), "");
        logger.error("start handle ecode, taskId:{}, exportid:{}, service:{},  other ecode:{}, app ecode:{}, ecodeAppMap:{}, allecode:{}, ecodeIdMap:{}", installerContext.getTaskId(), newExportId, installerContext.getServiceName(), JSON.toJSONString(installerContext.getAppBindDtos()), installerContext.getEcodeAppIds(), ecodeAppMap, ecodeMap, ecodeIdMap);
        Map<Object, Object> ecodeNewMap = new HashMap<>();
        handleEcode(installerContext, rplValueMap, tplBindMap, ecodeAppMap, ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.APP.getType(), preImportApp);
        handleEcode(installerContext, rplValueMap, tplBindMap, new HashMap<>(), ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.ECODE_COMPONET.getType(), preImportApp);
        handleEcode(installerContext, rplValueMap, tplBindMap, new HashMap<>(), ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.FORMULA.getType(), preImportApp);
        long end = System.currentTimeMillis();
        logger.error("end handle ecode, all_ecode:{},  cost_time:{}", ecodeNewMap, end - start);
        if (MapUtils.isNotEmpty(ecodeNewMap)) {
            idMap.put("ecode", ecodeNewMap);
            allServerIdMap.computeIfAbsent("ecode", k -> new HashMap<>()).putAll(ecodeNewMap);
        }
        return ecodeNewMap;
    }
}
