package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.util.ArrayUtil;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.consts.EiConst;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiEnWithDecryptUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EiDynamicTableMappingDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
    private BaseCache baseCache;
    
    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;
    
    @Resource(name = "SystemEiDynamicTableHandleThreadPool")
    private ExecutorService systemEiDynamicTableHandleThreadPool;
    
    @Resource(name = "EBuilderSystemEiReplaceColumnContentPoolExecutor")
    private ExecutorService eiReplaceColumnContentPoolExecutor;


    @Override
    public void handleDynamicTableForeignKey(Map<String, List<Map<String, Object>>> dataMapTmp, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicTable) {
        if (MapUtils.isEmpty(dynamicTable) || MapUtils.isEmpty(dataMapTmp)) {
            return;
        }
        List<String> ignoreFieldList = Arrays.asList(EiConst.IGNORE_FIELDS);
        Long taskId = installerContext.getTaskId();
        //动态表table_Name集合
        Set<String> newDynamicTableSet = dynamicTable.values().stream().map(String::valueOf).collect(Collectors.toSet());
        //dynamicTable,Map<oldTableName,newTableName>;
        Map<Object, Object> mapToOne = ImportUtils.mergeIdMapToOne(idMap);
        //异常标志符
        AtomicInteger exceptionCount = new AtomicInteger();
        Pattern pattern = Pattern.compile("[0-9]{19}|[0-9]{18}|[0-9]{16}|[0-9]{15}|[0-9]{13}");
        for (String tableName : newDynamicTableSet) {
            if (CollectionUtils.isEmpty(dataMapTmp.get(tableName))) {
                continue;
            }
            List<Map<String, Object>> maps = new CopyOnWriteArrayList<>(dataMapTmp.get(tableName));
            if (CollectionUtils.isNotEmpty(maps)) {
                CompletableFuture[] futures = maps.stream().map(data -> {
                    return AsyncUtil.async(() -> {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            //过滤系统字段
                            if (ImportUtils.containIgnoreCase(ignoreFieldList, key)) {
                                continue;
                            }
                            if (Objects.isNull(value)) {
                                continue;
                            }
                            Object targetObj = ImportUtils.getNewValue(mapToOne, value, null);
                            if (Objects.nonNull(targetObj)) {
                                data.put(key, targetObj);
                                logger.info("TaskId:{},动态表ID替换成功，表名:{},旧ID:{}，新ID:{}", taskId, tableName, value, targetObj);
                            } else {
                                if (Util.null2String(value).length() >= 20) {
                                    //当前只处理19/18/16/15/13
                                    Matcher matcher = pattern.matcher(value.toString());
                                    Set<Long> ids = new HashSet<>();
                                    while (matcher.find()) {
                                        try {
                                            ids.add(Long.parseLong(matcher.group()));
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (CollectionUtils.isNotEmpty(ids)) {
                                        for (Long id : ids) {
                                            Object targetNewId = mapToOne.get(id);
                                            if (Objects.nonNull(targetNewId)) {
                                                value = StringUtils.replace(Util.null2String(value), Util.null2String(id), Util.null2String(targetNewId));
                                                data.put(key, value);
                                            }
                                        }
                                    }
                                } else {
                                    logger.error("TaskId:{},动态表ID获取失败，表名:{},旧ID:{}，新ID:{}", taskId, tableName, value, targetObj);
                                }
                            }
                        }
                    }, systemEiDynamicTableHandleThreadPool).exceptionally(e -> {
                        exceptionCount.getAndIncrement();
                        logger.error("TaskId:{}, InstallerCommonService--->handleDynamicTableForeignKey 动态表id替换出现异常:", taskId, AsyncUtil.extractRealException(e));
                        return null;
                    });
                }).toArray(CompletableFuture[]::new);
                CompletableFuture<Void> allOf = CompletableFuture.allOf(futures);
                allOf.join();
                if (exceptionCount.get() != 0) {
                    throw new RuntimeException("Foreign key constraint handling failure in dynamic table processing thread - accumulated errors:" + exceptionCount.get());
                }
                //线程中修改值，原数据不直接生效，需手动替换
                dataMapTmp.put(tableName, maps);
            }
        }
    }

    @Override
    public SystemEiCrossContext getCrossServerContext(EiCrossCtxParam ctxParam) {
        String taskId = ctxParam.getTaskId();
        String exportId = ctxParam.getNewExportId();
        String redisKey = "serviceList:" + taskId + ":" + exportId;
        String servicesListStr = Util.null2String(baseCache.get("ebuilder-installer", redisKey));
        String[] serviceArray = StringUtils.split(servicesListStr, ",");
        logger.info("TaskId:{},newExportId:{},getCrossServerContext relation server context: servicesListSize:{} servicesList:{}", taskId, exportId, serviceArray.length, Arrays.stream(serviceArray).collect(Collectors.toList()));
        if (ArrayUtil.isEmpty(serviceArray)) {
            throw new IllegalArgumentException(" getCrossServerContext with server arr is empty ");
        }
        //allServerContext,Map<serviceName,systemEiEachServerContext>
        Map<String, SystemEiEachServerContext> allServerContext = new CaseInsensitiveMap<>();
        if (serviceArray.length > 1) {
            //多平台多线程调用
            allServerContext = multiServerExecute(ctxParam, serviceArray);
        } else {
            //单平台获取缓存上下文
            allServerContext.put(ctxParam.getNowServerName(), ctxParam.getNowServerEiCacheContext());
        }
        //处理 跨服务跨内外外键关联
        handleCrossPkRule(ctxParam, allServerContext);
        return mergeAllServerContext(ctxParam, allServerContext);
    }

    /**
     * 内外 外键特殊处理，a平台内外id，关联子表b平台的外键id，但b平台未开启内外导入直接非空预校验新增，需在主动记录值，然后进行更新 ID替换值供其他平台关联使用
     * 子表a平台初始化导入 外键id非空限制，未传外键id会存入默认值，导致以外建立的新id关联关系错误 会出现主表能找到初始化导入的数据id，子表不能
     */
    private void handleCrossPkRule(EiCrossCtxParam ctxParam, Map<String, SystemEiEachServerContext> allServerContext) {
        //获取当前服务id数据
        Map<String, Map<Object, Object>> nowServerIdMap = ctxParam.getIdMap();
        Map<String, List<Map<String, Object>>> nowServerDataMap = Optional.ofNullable(ctxParam.getDataMap()).orElse(new CaseInsensitiveMap<>());
        Map<String, List<Map<String, Object>>> nowServerInsertMap = Optional.ofNullable(ctxParam.getInsertMap()).orElse(new CaseInsensitiveMap<>());
        Map<String, List<Map<String, Object>>> nowServerUpdateMap = Optional.ofNullable(ctxParam.getUpdateMap()).orElse(new CaseInsensitiveMap<>());
        for (String serverName : allServerContext.keySet()) {
            //获取当前平台转换上下文
            SystemEiEachServerContext serverContext = allServerContext.get(serverName);
            //Map<eid+分隔符+规则,临时主键映射>
            Map<String, Map<Object, Object>> serverCrossTmpPkInfo = Optional.ofNullable(serverContext.getNowCrossServerTmpPkMap()).orElse(new HashMap<>());
            boolean isNowServer = serverName.equalsIgnoreCase(ctxParam.getNowServerName());
            for (String ruleInfo : serverCrossTmpPkInfo.keySet()) {
                String[] infoArr = ruleInfo.split(String.valueOf(new char[]{'\u0006'}));
                String eid = infoArr[0];
                String rule = infoArr[1];
                Map<Object, Object> tmpPkMap = serverCrossTmpPkInfo.get(ruleInfo);
                //规则格式: xxx:useServerName#usedTable
                String[] split = rule.split(":")[1].split("#");
                String useServerName = split[0];
                String useTable = split[1];
                SystemEiEachServerContext useServerContext = allServerContext.get(useServerName);
                if (Objects.isNull(useServerContext)) {
                    continue;
                }
                Map<String, Map<Object, Object>> useServerIdMap = Optional.ofNullable(useServerContext.getIdMap()).orElse(new HashMap<>());
                Map<Object, Object> useTableIdMap = Optional.ofNullable(useServerIdMap.get(useTable)).orElse(new HashMap<>());
                if (MapUtils.isEmpty(useTableIdMap)) {
                    continue;
                }
                if (isNowServer) {
                    Map<Object, Object> eidIdMap = Optional.ofNullable(nowServerIdMap.get(eid)).orElse(new HashMap<>());
                    List<Map<String, Object>> eidDataMap = Optional.ofNullable(nowServerDataMap.get(eid)).orElse(new ArrayList<>());
                    List<Map<String, Object>> eidInsertMap = Optional.ofNullable(nowServerInsertMap.get(eid)).orElse(new ArrayList<>());
                    List<Map<String, Object>> eidUpdateMap = Optional.ofNullable(nowServerUpdateMap.get(eid)).orElse(new ArrayList<>());
                    ExportConfig exportConfig = ctxParam.getNowServerConfigMap().get(eid);
                    String primaryKey = StringUtils.isBlank(exportConfig.getPrimaryKey()) ? "id" : exportConfig.getPrimaryKey().trim();
                    Map<Object, Map<String, Object>> eidDataPkMap = eidDataMap.stream().collect(Collectors.toMap(record -> ImportUtils.convertObject(record.get(primaryKey)), item -> item, (k1, k2) -> k1));
                    Map<Object, Map<String, Object>> eidInsertPkMap = eidInsertMap.stream().collect(Collectors.toMap(record -> ImportUtils.convertObject(record.get(primaryKey)), item -> item, (k1, k2) -> k1));
                    Map<Object, Map<String, Object>> eidUpdatePkMap = eidUpdateMap.stream().collect(Collectors.toMap(record -> ImportUtils.convertObject(record.get(primaryKey)), item -> item, (k1, k2) -> k1));
                    //当前平台，更改当前平台外键id，当前平台外键表id 放入跨平台跨表外键id map中
                    useTableIdMap.forEach((useOldPkVal, useNewPkVal) -> {
                        Object tmpNewPkVal = eidIdMap.get(useOldPkVal);
                        if (Objects.nonNull(tmpNewPkVal)) {
                            if (Objects.nonNull(eidDataPkMap.get(tmpNewPkVal))) {
                                eidDataPkMap.get(tmpNewPkVal).put(primaryKey, useNewPkVal);
                            }
                            if (Objects.nonNull(eidInsertPkMap.get(tmpNewPkVal))) {
                                eidInsertPkMap.get(tmpNewPkVal).put(primaryKey, useNewPkVal);
                            }
                            if (Objects.nonNull(eidUpdatePkMap.get(tmpNewPkVal))) {
                                eidUpdatePkMap.get(tmpNewPkVal).put(primaryKey, useNewPkVal);
                            }
                            eidIdMap.put(useOldPkVal, useNewPkVal);
                        }
                    });
                    Map<String, Map<Object, Object>> crossIdMap = serverContext.getIdMap();
                    if (Objects.nonNull(crossIdMap)) {
                        crossIdMap.put(eid, eidIdMap);
                    }
                } else {
                    Map<String, Map<Object, Object>> crossIdMap = serverContext.getIdMap();
                    if (Objects.nonNull(crossIdMap)) {
                        Map<Object, Object> eidIdMap = Optional.ofNullable(crossIdMap.get(eid)).orElse(new HashMap<>());
                        useTableIdMap.forEach((useOldPkVal, useNewPkVal) -> {
                            Object tmpNewPkVal = eidIdMap.get(useOldPkVal);
                            if (Objects.nonNull(tmpNewPkVal)) {
                                eidIdMap.put(useOldPkVal, useNewPkVal);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public SystemEiEachServerContext cacheSystemEiEachServerContext(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicObjTableMap,
                                                                    Map<String, Object> customMap, Map<String, Map<Object, Object>> nowCrossServerTmpPkMap) {
        Long taskId = installerContext.getTaskId();
        String newExportId = Objects.nonNull(installerContext.getNewAppId()) ? String.valueOf(installerContext.getNewAppId()) : installerContext.getNewExportId();
        SystemEiEachServerContext systemEiEachServerContext = new SystemEiEachServerContext();
        //set当前服务ID值
        systemEiEachServerContext.setIdMap(idMap);
        //set当前服务动态表集合
        Map<String, String> dynamicTableMap = new HashMap<>();
        dynamicObjTableMap.forEach((k, v) -> {
            String s = dynamicTableMap.put(Util.null2String(k), Util.null2String(v));
        });
        systemEiEachServerContext.setDynamicTableNameMapping(dynamicTableMap);
        // 自定义跨服务对象
        systemEiEachServerContext.setCustomCrossServerMap(customMap);
        //当前平台跨平台外键关联临时数据
        systemEiEachServerContext.setNowCrossServerTmpPkMap(nowCrossServerTmpPkMap);
        //字符串处理map
        systemEiEachServerContext.setStrMappingMap(installerContext.getStrMappingMap());

        //存储当前服务数据
        String redisKey = "SYSTEM_EI_CROSS_SERVER_INFO_CACHE_KEY:" + taskId + ":" + newExportId + ":" + installerContext.getServiceName();
        EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", redisKey, systemEiEachServerContext, taskId.toString());
        return systemEiEachServerContext;
    }

    @Override
    public void handleTableColumnContent(EbuilderInstallerContext installerContext, SystemEiCrossContext systemEiCrossContext, Map<String, List<Map<String, Object>>> dataMapTmp, List<ExportConfig> configList) {
        Long taskId = installerContext.getTaskId();
        Map<String, String> copyDynamicTableNameMapping = new HashMap<>();
        //分段场景查询当前服务导出id的 动态表对应关系
        if (StringUtils.equalsIgnoreCase(installerContext.getSegmentType(), "segment")) {
            WeaResult<List<EiDynamicTableMappingDTO>> weaResult = installerRpcService.queryDynamicTableMapping(installerContext.getNewExportId(), "", "", new HashMap<>());
            if (Objects.nonNull(weaResult)) {
                List<EiDynamicTableMappingDTO> data = Optional.ofNullable(weaResult.getData()).orElse(new ArrayList<>());
                Map<String, String> mappingMap = data.stream().filter(x -> !StringUtils.isAnyBlank(x.getNewTableName(), x.getOldTableName()))
                        .collect(Collectors.toMap(EiDynamicTableMappingDTO::getOldTableName, EiDynamicTableMappingDTO::getNewTableName, (k1, k2) -> k1));
                logger.info("handleTableNameByColumn-->installerRpcService.queryDynamicTableMappingByExportId-->mappingMap:{}", mappingMap);
                copyDynamicTableNameMapping.putAll(mappingMap);
            }
        }
        //systemEiCrossContext.getDynamicTableNameMapping():{key:oldTableName,value:newTableName}   分段 替换之前旧的表名称---> 替换之后 新的表名称
        copyDynamicTableNameMapping.putAll(Optional.ofNullable(systemEiCrossContext.getDynamicTableNameMapping()).orElse(new HashMap<>()));
        if (MapUtils.isEmpty(copyDynamicTableNameMapping)) {
            logger.error("TaskId:{},handleTableNameByColumn of copyDynamicTableNameMapping is null", taskId);
            return;
        }
        List<ExportConfig> filterConfigs = configList.stream().filter(x -> StringUtils.isNotBlank(x.getColumnContentReplace())).collect(Collectors.toList());

        //oldTableDynamicNameList---> newTableDynamicNameList
        List<String> searchList = new ArrayList<>(copyDynamicTableNameMapping.keySet());
        List<String> replaceMentList = new ArrayList<>(copyDynamicTableNameMapping.values());

        //替换之前其他跨平台映射的旧数据（字符串类型）---> 替换之后映射的新数据（字符串类型  与其他跨应用还是同参）
        List<String> anotherSearchList = new ArrayList<>(systemEiCrossContext.getStrMappingMap().keySet());
        List<String> anotherReplaceMentList = new ArrayList<>(systemEiCrossContext.getStrMappingMap().values());
        
        for (ExportConfig config : filterConfigs) {
            String eid = config.getEId();
            String columnContentReplace = config.getColumnContentReplace();
            List<Map<String, Object>> datas = dataMapTmp.get(eid);
            if (CollectionUtils.isEmpty(datas) || StringUtils.isBlank(columnContentReplace)) {
                logger.info("TaskId:{},handleTableNameByColumn method datas is null or columnContentReplace is null ,eid is :{},columnContentReplace is :{}", taskId, eid, columnContentReplace);
                continue;
            }
            String[] splitColumn = columnContentReplace.split(",");
            CopyOnWriteArrayList<Map<String, Object>> handleList = new CopyOnWriteArrayList<>(datas);
            if (ArrayUtil.isEmpty(splitColumn)) {
                logger.error("TaskId:{},handleTableNameByColumn eid:{},columnContentReplace is null", taskId, eid);
                continue;
            }
            AtomicInteger failCount = new AtomicInteger(0);
            List<CompletableFuture<Void>> allFutures = handleList.stream().map(data -> {
                return AsyncUtil.async(() -> {
                    for (String column : splitColumn) {
                        if (!column.contains(":")) {
                            String targetStr = Util.null2String(data.get(column));
                            logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->替换前:{}", taskId, eid, column, targetStr);
                            if (StringUtils.isNotBlank(targetStr)) {
                                //1.将内容中的\n,\t前面加个空格，避免与其他内容替换时拼接到一块
                                targetStr = targetStr.replace("\\t", "\\t ");
                                targetStr = targetStr.replace("\\n", "\\n ");
                                String replace = ImportUtils.replaceString(targetStr, searchList, replaceMentList);
                                logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->替换后:{}", taskId, eid, column, replace);
                                //仅在替换后内容有变化时回写
                                if (!StringUtils.equalsIgnoreCase(targetStr, replace)) {
                                    data.put(column, replace);
                                }
                            }
                        } else {
                            String[] columnAndRule = column.split(":");
                            String targetStr = Util.null2String(data.get(columnAndRule[0]));
                            if (StringUtils.isNotBlank(targetStr)) {
                                logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->解密前:{}", taskId, eid, column, targetStr);
                                String decryptString = EiEnWithDecryptUtils.decryptString(columnAndRule[1], targetStr, "");
                                //不记录解密后的明文，仅记录长度
                                logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->解密后长度:{}", taskId, eid, column, StringUtils.length(decryptString));
                                String replace;
                                if (StringUtils.equalsIgnoreCase(columnAndRule[1], "COMMON")) {
                                    replace = ImportUtils.replaceString(decryptString, anotherSearchList, anotherReplaceMentList);
                                } else {
                                    replace = ImportUtils.replaceString(decryptString, searchList, replaceMentList);
                                }
                                logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->替换后加密前长度:{}", taskId, eid, column, StringUtils.length(replace));
                                replace = EiEnWithDecryptUtils.encryptString(columnAndRule[1], replace, "");
                                logger.info("TaskId:{}, eid:{}, column is :{}, targetStr-->替换后加密后:{}", taskId, eid, column, replace);
                                data.put(columnAndRule[0], replace);
                            }
                        }
                    }
                }, eiReplaceColumnContentPoolExecutor).exceptionally(e -> {
                    failCount.getAndIncrement();
                    //异常信息抽取,重写异常信息
                    logger.error("TaskId:{},InstallerCommonService--->handleTableNameByColumn--->执行表名替换线程异常：", taskId, AsyncUtil.extractRealException(e));
                    return null;
                });
            }).collect(Collectors.toList());

            //等待全部执行完成
            CompletableFuture[] completableFutures = allFutures.toArray(new CompletableFuture[0]);
            CompletableFuture<Void> allOf = CompletableFuture.allOf(completableFutures);
            allOf.join();

            if (failCount.get() != 0) {
                throw new RuntimeException("TaskId:" + taskId + ",InstallerCommonService--->handleTableNameByColumn is error ,fail count is:" + failCount.get());
            }
            dataMapTmp.put(eid, new ArrayList<>(handleList));
        }
    }

}
