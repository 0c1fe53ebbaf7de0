package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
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
    private final static Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private InstallerExecuteSqlServiceImpl executeSqlService;

    /**
     * 判断对比字段中是否包含外键字段
     */
    private boolean compareColumnContainsFk(ExportConfig exportConfig) {
        if (Objects.isNull(exportConfig)) {
            return false;
        }
        String compareColumns = exportConfig.getCompareColumns();
        if (StringUtils.isBlank(compareColumns)) {
            return false;
        }
        if (StringUtils.isBlank(exportConfig.getForeignKey())) {
            return false;
        }
        if (StringUtils.isNotBlank(compareColumns) && compareColumns.contains("$before$;")) {
            compareColumns = compareColumns.replace("$before$;", "");
        }
        String foreignKey = exportConfig.getForeignKey().replaceAll(" ", "");
        return Arrays.stream(compareColumns.split(",")).filter(StringUtils::isNotBlank).map(String::trim)
                .anyMatch(x -> StringUtils.containsIgnoreCase(foreignKey, x + "=") || StringUtils.contains(x, "="));
    }

    /**
     * 当前表的对比字段 转换成sql 查出表中数据
     */
    @Override
    public Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext,
                                                                           List<ExportConfig> compareColumnQueryConfig,
                                                                           Map<String, Map<Object,Object>> tempIdMap,
                                                                           Map<String, List<Map<String, Object>>> dataMap,
                                                                           Map<String, List<String>> tablePkList) {
        return this.queryCurrentTableCompare(installerContext,compareColumnQueryConfig,tempIdMap,dataMap,tablePkList,null,null,null,null,null,null);
    }

     /**
     * 当前表的对比字段 转换成sql 查出表中数据
     */
    @Override
    public Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext,
                                                                           List<ExportConfig> compareColumnQueryConfig,
                                                                           Map<String, Map<Object,Object>> tempIdMap,
                                                                           Map<String, List<Map<String, Object>>> dataMap,
                                                                           Map<String, List<String>> tablePkList,Map<String, Map<Object,Object>> idMap,
                                                                          Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap,
                                                                          Map<String, List<Map<String, Object>>> compareNoHandleDataMap,
                                                                          Boolean beforeFkReplace,
                                                                          Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid) {

        Map<String, List<Map<String, Object>>> targetDataBaseRecords = new CaseInsensitiveMap<>();

        //前置处理列值比较
        Map<String, Map<String, String>> compareMap = new CaseInsensitiveMap<>();
        compareColumnQueryConfig.forEach(item -> compareMap.put(item.getEId(),ImportUtils.getPkMap(item.getCompareColumns())));
        // 按对比字段数量排序
        compareColumnQueryConfig = compareColumnQueryConfig.stream().sorted(Comparator.comparingInt(config -> {
            Map<String, String> pkMap = compareMap.get(config.getEId());
            return pkMap.values().size();
        })).collect(Collectors.toList());

        if(logger.isInfoEnabled()){
            logger.info("对比字段关系维护 为 {}", JSONObject.toJSONString(compareMap));
        }

        for (ExportConfig exportConfig : compareColumnQueryConfig) {
            String eId = exportConfig.getEId();
            logger.info(eId+"表开始进行对比字段处理");

            List<Map<String, Object>> tableDataList = dataMap.get(eId);
            if (CollectionUtils.isEmpty(tableDataList)) {
                continue;
            }

            List<String> pkList = tablePkList.get(eId);
            String compareColumns = exportConfig.getCompareColumns();
            String tableName = exportConfig.getTableName();

            // 转成集合
            List<String> compareColumnList = new ArrayList<>(compareMap.get(eId).keySet());

            // 找出 对比字段的外键表关系
            String foreignKey = Util.null2String(exportConfig.getForeignKey()).replaceAll(" ", "");
            //fkTableMap当前配置：fkField:targetTable
            Map<String, List<String>> fkTableMap = buildForeignTableMap(foreignKey);

            // 存在唯一自循环对比字段时按层级逐层对比
            List<String> selfLoopFieldList = new ArrayList<>();

            // 若是对比字段在外键 且外键表名是自循环表名
            for (String fkField : fkTableMap.keySet()) {
                if (compareColumnList.contains(fkField)) {
                    List<String> tmpList = fkTableMap.get(fkField);
                    if (tmpList.size() == 1 && tmpList.get(0).equalsIgnoreCase(tableName)) {
                        selfLoopFieldList.add(fkField);
                    }
                }
            }
            Set<Object> removeIds = new HashSet<>();
            if (selfLoopFieldList.size() == 1) {

                compareSelfLoop(installerContext,exportConfig,tableDataList,selfLoopFieldList.get(0),pkList,"insert",(levelTableDataList,levelTargetTableList) -> {


                    targetDataBaseRecords.put(eId, levelTargetTableList);

                    Map<Object, Map<String, Object>> userData = levelTableDataList.stream().collect(Collectors.toMap(item -> ImportUtils.getCompareColumnValueMatchKey(compareColumnList, item), item -> item, (k1, k2) -> k1));
                    Map<Object, Map<String, Object>> targetData = levelTargetTableList.stream().collect(Collectors.toMap(item -> ImportUtils.getCompareColumnValueMatchKey(compareColumnList, item), item -> item, (k1, k2) -> k1));
                    Map<Object, Object> tempTableIdMap = Optional.ofNullable(tempIdMap.get(tableName)).orElse(new CaseInsensitiveMap<>());
                    Map<Object, Object> reverseIdMap = Util.reverseKeyValue(idMap.get(eId));
                    //按对比字段匹配用户数据与系统数据
                    for (Object match : userData.keySet()) {
                        Map<String, Object> tempTargetData = targetData.get(match);
                        Map<String, Object> tempUserData = userData.get(match);
                        if (MapUtils.isNotEmpty(tempTargetData)) {
                            //如果当前匹配的表数据的对比字段关联字段有$before$;处理，用户的数据则不需要插入，下次也不需要对对比字段关联字段处理
                            if (compareColumns.contains("$before$;") && MapUtils.isNotEmpty(idMap)) {
                                logger.info("对比字段匹配成功-前置处理 match is [{}] , eid is [{}]", match, eId);
                                tempTableIdMap.put(reverseIdMap.get(ImportUtils.getPkValueMatchKey(pkList, tempUserData)), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                                Map<Object, Object> map = idMap.get(eId);
                                map.put(reverseIdMap.get(ImportUtils.getPkValueMatchKey(pkList, tempUserData)), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                                dataMap.get(eId).removeIf(x -> ImportUtils.getPkValueMatchKey(pkList, tempUserData).equals(x.get(tablePkList.get(eId).get(0))));
                                continue;
                            }
                            logger.info("对比字段匹配成功 match is [{}] , eid is [{}]", match, eId);
                            // userEid tempId -> log tempId-> currEid id
                            tempTableIdMap.put(ImportUtils.getPkValueMatchKey(pkList, tempUserData), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                        } else {
                            logger.info("对比字段匹配失败 match is [{}] , eid is [{}]", match, eId);
                        }
                    }
                    tempIdMap.put(eId, tempTableIdMap);

                    Map<Object, Object> tmpIdMap = new HashMap<>();
                    Map<String, List<Map<String, Object>>> paramDataMap = new CaseInsensitiveMap<>();
                    paramDataMap.put(eId, levelTableDataList);

                    existDataHandle(installerContext, idMap, paramDataMap, exportConfig, tempIdMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap,existsForeignUpdateRelEid,removeIds,tmpIdMap);
                    return tmpIdMap;
                });

            } else {

                boolean containOr = false;

                // 应对fk场景
                compareUseFkFieldTableWithFkCompare(beforeFkReplace,eId,compareColumnList,fkTableMap,tableDataList,existsForeignUpdateRelEid,idMap);

                List<Map<String, Object>> targetTableList = new ArrayList<>();


                // 和表中的数据 进行比较 处理对比字段
                String tenantKeyColumn = exportConfig.getTenantKeyColumn();
                String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
                if (StringUtils.isBlank(deleteTypeColumn)){
                    deleteTypeColumn = "delete_type";
                } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
                    deleteTypeColumn = null;
                }

                // 拿到拼接后的where 语句块: 每30个值一次查询
                Map<String ,List<String>> whereContextMap = new CaseInsensitiveMap<>();

                Set<Object> allCompareValue = new HashSet<>();
                tableDataList.forEach(item -> allCompareValue.add(ImportUtils.getCompareNewPk(compareMap.get(eId), item, tempIdMap)));

                // 单对比字段不用拆分
                String singleFiled=compareColumnList.size() ==1 ?compareColumnList.get(0):null;
                if (StringUtils.equals(eId, "user_info")){
                    containOr=true;
                }
                ImportUtils.buildWhereContext(compareColumnList,singleFiled,new ArrayList<>(allCompareValue),whereContextMap,exportConfig,containOr);

                Collection<List<String>> whereContextList = whereContextMap.values();
                // 删除 可能存在的空值
                allCompareValue.removeIf(Objects::isNull);
                int bout = allCompareValue.size() / 30;
                int boutVar = allCompareValue.size() % 30;
                if (boutVar != 0) bout = bout + 1;
                logger.info(eId + "表,bout值：{}", bout);

                for (int i = 0; i < bout; i++) {

                    List<String>  whereContextItemList = new ArrayList<>();
                    int finalI = i;
                    whereContextList.forEach(item -> {
                        int size = item.size();
                        String whereItem = "";
                        if(finalI < size){
                            whereItem = item.get(finalI);
                        }
                        if(StringUtils.isNotEmpty(whereItem)){
                            whereContextItemList.add(whereItem);
                        }

                    });
                    String whereContext ;
                    if(!containOr){
                        whereContext = String.join(" and ",whereContextItemList);
                    }else {
                        whereContext = String.join(" or ",whereContextItemList);
                    }
                    if (!tenantKeyColumn.equalsIgnoreCase("no")){
                        whereContext =whereContext+" and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'";
                    }
                    if (StringUtils.isNotBlank(deleteTypeColumn)){
                        whereContext =whereContext+" and " + deleteTypeColumn + " ='0'";
                    }




                    // 取一部分数据
                    List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, exportConfig, whereContext);

                    if (logger.isInfoEnabled()) {
                        logger.info("对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", eId, whereContext, JSONObject.toJSONString(tempData));
                    }

                    targetTableList.addAll(tempData);
                }
                // 找到了系统中已经存在的数据
                targetDataBaseRecords.put(eId, targetTableList);

                Map<Object, Map<String, Object>> userData = tableDataList.stream().collect(Collectors.toMap(item -> ImportUtils.getCompareColumnValueMatchKey(compareColumnList, item), item -> item, (k1, k2) -> k1));
                Map<Object, Map<String, Object>> targetData = targetTableList.stream().collect(Collectors.toMap(item -> ImportUtils.getCompareColumnValueMatchKey(compareColumnList, item), item -> item, (k1, k2) -> k1));

                Map<Object, Object> tempTableIdMap = Optional.ofNullable(tempIdMap.get(tableName)).orElse(new CaseInsensitiveMap<>());
                Map<Object, Object> reverseIdMap = Util.reverseKeyValue(idMap.get(eId));

                //按对比字段匹配用户数据与系统数据
                for (Object match : userData.keySet()) {


                    Map<String, Object> tempUserData = userData.get(match);

                    if(containOr){
                        match = getContainOrMatch(match,targetData.keySet());
                    }

                    Map<String, Object> tempTargetData = targetData.get(match);

                    if (MapUtils.isNotEmpty(tempTargetData)) {
                        //如果当前匹配的表数据的对比字段关联字段有$before$;处理，用户的数据则不需要插入，下次也不需要对对比字段关联字段处理
                        if (compareColumns.contains("$before$;") && MapUtils.isNotEmpty(idMap)) {
                            logger.info("对比字段匹配成功-前置处理 match is [{}] , eid is [{}]", match, eId);
                            tempTableIdMap.put(reverseIdMap.get(ImportUtils.getPkValueMatchKey(pkList, tempUserData)), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                            Map<Object, Object> map = idMap.get(eId);
                            map.put(reverseIdMap.get(ImportUtils.getPkValueMatchKey(pkList, tempUserData)), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                            dataMap.get(eId).removeIf(x -> ImportUtils.getPkValueMatchKey(pkList, tempUserData).equals(x.get(tablePkList.get(eId).get(0))));
                            continue;
                        }
                        logger.info("对比字段匹配成功 match is [{}] , eid is [{}]", match, eId);
                        // userEid tempId -> log tempId-> currEid id
                        tempTableIdMap.put(ImportUtils.getPkValueMatchKey(pkList, tempUserData), ImportUtils.getPkValueMatchKey(pkList, tempTargetData));
                    } else {
                        logger.info("对比字段匹配失败 match is [{}] , eid is [{}]", match, eId);
                    }
                }

                // 根节点字段处理
                String rootColumnConfigs = exportConfig.getRootColumn();
                if (StringUtils.isNotEmpty(rootColumnConfigs)) {
                    String[] rootColumnArray = rootColumnConfigs.split("#");
                    for (String rootColumnConfig : rootColumnArray) {

                        String whereContext = ImportUtils.buildRootWhereContext(rootColumnConfig, exportConfig, installerContext);
                        logger.info("buildRootWhereContext,taskId:{},tableName:{},tenantKeyColumn:{},deleteColumn:{},whereContext:{}",
                                installerContext.getTaskId(), exportConfig.getTableName(),
                                exportConfig.getTenantKeyColumn(), exportConfig.getDeleteTypeColumn(), whereContext);

                        List<Map<String, Object>> rootTargetDatas = Optional.ofNullable(executeSqlService.executeQueryDataSql(installerContext, exportConfig, whereContext)).orElse(new ArrayList<>());

                        if (logger.isInfoEnabled()) {
                            logger.info("根节点查询结果 eid is [{}] , where is [{}] , result is [{}]", eId, whereContext, JSONObject.toJSONString(rootTargetDatas));
                        }

                        List<String> rootColumnList = new ArrayList<>();
                        String[] rootColumns = rootColumnConfig.split(",");
                        for (String rootColumnItem : rootColumns) {
                            String[] split = rootColumnItem.split(":");
                            String field = split[0];
                            rootColumnList.add(field);
                        }

                        Map<String, Map<String, Object>> targetRootColumnsMap = rootTargetDatas.stream().collect(Collectors.toMap(item -> Util.null2String(ImportUtils.getPkValueMatchKey(rootColumnList, item)), item -> item, (k1, k2) -> k2));
                        // 处理根节点数据的id对照关系
                        tableDataList.stream().forEach(rootPackageData -> {
                            String packageRootColumnsValue = Util.null2String(ImportUtils.getPkValueMatchKey(rootColumnList, rootPackageData));
                            Map<String, Object> rootTargetData = targetRootColumnsMap.get(packageRootColumnsValue);
                            if (Objects.nonNull(rootTargetData)) {
                                tempTableIdMap.put(ImportUtils.getPkValueMatchKey(pkList,rootPackageData), ImportUtils.getPkValueMatchKey(pkList,rootTargetData));
                            }
                        });


                    }

                }

                tempIdMap.put(eId, tempTableIdMap);

                logger.info(eId+"对比字段处理完成");
                existDataHandle(installerContext, idMap, dataMap, exportConfig, tempIdMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap,existsForeignUpdateRelEid,removeIds,new HashMap<>());
            }
            dataMap.get(eId).removeIf(x-> removeIds.contains(x.get(exportConfig.getPrimaryKey())));

        }
        return targetDataBaseRecords;
    }


    private Object getContainOrMatch(Object userValue, Set<Object> targetValues) {
        String userText = Util.null2String(userValue);

        for (Object targetValue : targetValues) {
            String targetText = Util.null2String(targetValue);

            if (StringUtils.contains(userText, "##") && StringUtils.contains(targetText, "##")) {
                String[] userSplit = userText.split("##");
                String[] targetSplit = targetText.split("##");

                if (userSplit.length == targetSplit.length) {
                    for (int i = 0; i < userSplit.length; i++) {
                        String userFieldValue = userSplit[i];
                        String targetFieldValue = targetSplit[i];

                        if (!StringUtils.equalsAny(userFieldValue, "@null@", "@empty@") && !StringUtils.equalsAny(targetFieldValue, "@null@", "@empty@")
                                && StringUtils.equals(userFieldValue, targetFieldValue)) {
                            return targetValue;
                        }

                    }
                }

            }
        }

        return "@dismatch@";
    }

    /**
     * 自循环比较
     * @param installerContext 安装上下文
     * @param config 表导出配置
     * @param tableNeedCompareData 待比较数据
     * @param selfLoopField 自循环字段
     */
    @Override
    public void compareSelfLoop(EbuilderInstallerContext installerContext,
                                ExportConfig config,
                                List<Map<String, Object>> tableNeedCompareData,
                                String selfLoopField,
                                List<String> pkList,
                                String importType,
                                BiFunction<List<Map<String, Object>>, List<Map<String, Object>>, Map<Object, Object>> function
    ) {
        Map<String, Map<String, Map<String, Object>>> tableNeedCompareDataMap = new HashMap<>();
        for (Map<String, Object> record : tableNeedCompareData) {
            // 按自循环字段值分组，空值归入0
            String selfLoopFieldValue = Util.null2String(record.get(selfLoopField),"0");
            String strPkValue = String.valueOf(ImportUtils.getPkValueMatchKey(pkList,record));
            tableNeedCompareDataMap.computeIfAbsent(selfLoopFieldValue,k -> new HashMap<>()).put(strPkValue, record);
        }
        compareSelfLoop(installerContext, config, tableNeedCompareDataMap, selfLoopField,pkList,importType,
                Collections.singletonList("0"), new HashMap<>(), function);

    }

}
