package com.zalmevel.ebuilder.common.installer.service.impl;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.annotation.PassThrowingAop;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.ToResolveDataDto;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerUpdateConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.RetryDataDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private BaseCache baseCache;

    @RpcReference(timeout = 1000 * 60)
    private InstallerRpcService installerRpcService;

    @Resource
    private InstallerUpdateConfig installerUpdateConfig;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private InstallerExecuteSqlServiceImpl executeSqlService;

    /**
     * 权限字段数据处理
     * @param toResolveDataDto
     * @param maps 待处理数据记录
     * @param installerContext
     */
    private void analysisAuthDataHandler(ToResolveDataDto toResolveDataDto, List<Map<String, Object>> maps, EbuilderInstallerContext installerContext, List<Map<String, Object>> tableOrgConfigs) {
        String dataId = toResolveDataDto.getDataId();
        String optType = StringUtils.isNotBlank(toResolveDataDto.getOptType()) ? toResolveDataDto.getOptType() : "update";
        String newAuthId = toResolveDataDto.getNewAuthId();
        String authField = toResolveDataDto.getAuthField();
        tableOrgConfigs = (List<Map<String, Object>>)Optional.ofNullable(tableOrgConfigs).orElse(new ArrayList<>());
        for (Map<String, Object> fieldConfig : tableOrgConfigs) {
            String configField = Util.null2String(fieldConfig.get("authField"));
            if (!StringUtils.equals(configField, authField)) {
                continue;
            }
            Object disMatchRule = fieldConfig.getOrDefault("disMatchRule", "SETNULL");
            String delimiter = Util.null2String(fieldConfig.get("delimiter"));
            String authNameField = Util.null2String(fieldConfig.get("authName"));
            String currentAuthName = toResolveDataDto.getCurrentAuthName();
            String newAuthName = toResolveDataDto.getNewAuthName();
            String currentAuthId = toResolveDataDto.getCurrentAuthId();
            if (StringUtils.isEmpty(authField) || StringUtils.isEmpty(currentAuthId)) {
                logger.info("taskId:{},权限数据处理异常,tableName:{},authField:{},currentDataId:{},newDataId:{}",installerContext.getTaskId(),toResolveDataDto.getTableName(), authField, currentAuthId, newAuthId);
                return;
            }
            Iterator<Map<String, Object>> iterator = maps.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> map = iterator.next();
                String id = Util.null2String(map.get("id"));
                if (!id.equalsIgnoreCase(dataId)) {
                    continue;
                }
                switch (optType) {
                    case "update":
                        logger.info("taskId:{},权限数据更新处理,tableName:{},optType:{},,authField:{},currentDataId:{},newAuthId:{},disMatchRule:{}",installerContext.getTaskId(),toResolveDataDto.getTableName(),optType,authField, currentAuthId, newAuthId,disMatchRule);
                        Object originAuthData = map.get(authField);
                        if (Objects.nonNull(originAuthData)) {
                            String originAuthDataStr = Util.null2String(originAuthData);
                            logger.info("taskId:{},原字段值为:{}",installerContext.getTaskId(),originAuthDataStr);
                            if (StringUtils.isEmpty(newAuthId)) {
                                if (StringUtils.equals(disMatchRule.toString(), "dataDelete")) {
                                    iterator.remove();
                                    continue;
                                }else if (StringUtils.equals(disMatchRule.toString(), "IGNORE")){
                                    continue;
                                }
                                handleDisMatchByRule(delimiter, originAuthDataStr, currentAuthId, authField, map, disMatchRule);
                            } else {
                                String newAuthDataStr = StringUtils.replace(originAuthDataStr, currentAuthId, newAuthId);
                                map.put(authField, ImportUtils.convertKey(newAuthDataStr, originAuthData.getClass()));
                            }
                        }
                        if (StringUtils.isNotEmpty(authNameField)){
                            String originAuthName = Util.null2String(map.get(authNameField));
                            logger.info("taskId:{},开始替换authName,originAuthName:{},currentAuthName:{},newAuthName:{}",installerContext.getTaskId(),originAuthName,currentAuthName,newAuthName);
                            String newAuthDataStr = StringUtils.replace(originAuthName, currentAuthName, newAuthName);
                            map.put(authNameField, newAuthDataStr);
                        }
                    default:
                        break;
                }
            }
        }
    }

    public static void handleDisMatchByRule(String delimiter , String originAuthDataStr, String currentAuthId, String authField,Map<String, Object> record , Object disMatchRule){
        logger.info("newAuthId is null originAuthDataStr:{},currentAuthId:{},authField:{},disMatchRule:{}",originAuthDataStr,currentAuthId,authField, disMatchRule);
        if (ImportUtils.isJsonString(originAuthDataStr)){
            // 如果 权限字段是 json 格式的没法进行解析
            return ;
        }
        if (StringUtils.isNotEmpty(delimiter)) {
            // 多选
            String[] authIds = originAuthDataStr.split(delimiter);
            List<String> authIdList = new ArrayList<>(Arrays.asList(authIds));
            Iterator<String> iterator = authIdList.iterator();
            while (iterator.hasNext()){
                String originAuthId = iterator.next();
                if (StringUtils.equals(originAuthId,currentAuthId)){
                    iterator.remove();
                }
            }
            String handledAuthIds = String.join(delimiter, authIdList);
            record.put(authField,StringUtils.isNotEmpty(handledAuthIds) ? handledAuthIds : (StringUtils.equals("SETNULL", disMatchRule.toString()) ? null : disMatchRule));
        } else {
            if (StringUtils.equals("SETNULL", disMatchRule.toString())) {
                record.put(authField, null);
            } else {
                record.put(authField, disMatchRule);
            }
        }
    }

    @Deprecated
    private Map<String, Object> disableSetBigValue(Exception e) {
        HashMap<String, Object> result = new HashMap<>();
        String message = e.getMessage();
        // 正则:^Please do not set big value to redis, maxValueSize is ([1-9][0-9]*) byte, you value size is ([1-9][0-9]*)$
        String reg = "^Please do not set big value to redis, maxValueSize is ([1-9][0-9]*) byte, you value size is ([1-9][0-9]*)$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(message);
        result.put("disable", false);
        if (matcher.find() && matcher.groupCount() == 2) {
            String maxSize = matcher.group(1);
            String nowSize = matcher.group(2);
            result.put("disable", true);
            result.put("maxSize", maxSize);
            result.put("nowSize", nowSize);
        }
        return result;
    }

    @Deprecated
    private boolean cacheBigBizStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time) {
        boolean result = false;
        // 开启缓存大数据优化的情况下(使用时需要提升 common-installer 版本)
        if (parseSupport) {
            result = baseCache.set(moduleKey, key, value, time);
            logger.info("taskId:{} key:{} redis disable set big value,will zip", taskId, key);
        } else {
            throw new RuntimeException("cacheBigBizStringData redis disable set big value with key:{" + key + "} will not support parse zip data,Perhaps an upgrade is needed");
        }
        return result;
    }

    @Deprecated
    private boolean cacheBigSubStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time, Map<String, Object> disabled) {
        boolean result = false;
        // 开启缓存大数据优化的情况下(使用时需要提升 common-installer 版本)
        if (parseSupport) {
            String nowSize = String.valueOf(disabled.get("nowSize"));
            String maxSize = String.valueOf(disabled.get("maxSize"));
            // 我们这里的裁切大小给定的粗略一点,裁切份数为: 计算数值 +1
            double dataPartitionNumber = Math.ceil(((double)Long.parseLong(nowSize)) / Long.parseLong(maxSize)) + 1;
            double splitSize = Math.ceil(value.length() / dataPartitionNumber);
            String[] splitArr = StrUtil.cut(value, (int)splitSize);
            List<String> subKeys = new ArrayList<>();
            subKeys.add("subValueKey");
            for (int i = 0; i < splitArr.length; i++) {
                String subKey = key + ":" + i + 1;
                String subValue = splitArr[i];
                subKeys.add(subKey);
                result = baseCache.set(moduleKey, subKey, subValue, time);
            }
            if (result) {
                result = baseCache.set(moduleKey, key, String.join(String.valueOf('\u0006'), subKeys), time);
            }
            logger.info("taskId:{} key:{} redis disable set big value,will split valueSize:{} maxSize:{} splitNum:{} splitSize:{} splitArrSize:{} subKeys:{}", taskId, key, nowSize, maxSize, dataPartitionNumber, splitSize, splitArr.length, JSON.toJSONString(subKeys));
        }else {
            throw new RuntimeException("cacheBigSubStringData redis disable set big value with key:{" + key + "} will not support parse split data,Perhaps an upgrade is needed");
        }
        return result;
    }

    @Override
    @Deprecated
    public boolean cacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time) {
        return cacheBigData(taskId, parseSupport, moduleKey, key, value, time);
    }

    /**
     * 缓存数据,遇到redis大值限制时按配置进行压缩或切分后以字符串形式缓存
     * @param taskId 处理单号
     * @param parseSupport 开启缓存大数据优化的情况下(使用时需要提升 common-installer 版本)
     * @param key 缓存key
     * @param time 缓存时间
     * @param value 缓存数值,非字符串时转为json字符串
     * @return 是否存储成功
     */
    @Override
    @PassThrowingAop
    @Deprecated
    public boolean cacheBigData(String taskId, boolean parseSupport, String moduleKey, String key, Object value, int time) {
        boolean result = false;
        try {
            result = baseCache.set(moduleKey, key, value, time);
        } catch (Exception e1) {
            Map<String, Object> info1 = disableSetBigValue(e1);
            boolean disable1 = (boolean)info1.get("disable");
            if (!disable1) {
                exceptionLoggingTemplate.insertExceptionMessage(taskId, "common-installer", e1, "try_catch");
                throw e1;
            }else {
                String strValue = "";
                if (value instanceof String) {
                    strValue = (String) value;
                }else {
                    strValue = JSON.toJSONString(value);
                }
                // 可以开启大对象压缩处理或者大key数据切分处理
                if (installerUpdateConfig.isCacheBigBiz()) {
                    // 使用gzip进行压缩处理,以特殊标识位作为字符串的前缀
                    String zipValue = "zipValue" + String.valueOf('\u0006') + CompressUtils.gzip(strValue);
                    try {
                        result = cacheBigBizStringData(taskId, parseSupport, moduleKey, key, zipValue, time);
                    } catch (Exception e2) {
                        // 压缩缓存之后还报错的,查看是否配置了大key可以进行大key切分处理
                        if (installerUpdateConfig.isCacheBigSub()) {
                            Map<String, Object> info2 = disableSetBigValue(e2);
                            boolean disable2 = (boolean)info2.get("disable");
                            if (!disable2) {
                                exceptionLoggingTemplate.insertExceptionMessage(taskId, "common-installer", e2, "try_catch");
                                throw e2;
                            }else {
                                try {
                                    result = cacheBigSubStringData(taskId, parseSupport, moduleKey, key, zipValue, time, info2);
                                } catch (Exception e3) {
                                    exceptionLoggingTemplate.insertExceptionMessage(taskId, "common-installer", e3, "try_catch");
                                    throw new RuntimeException(e3);
                                }
                            }
                        }else {
                            exceptionLoggingTemplate.insertExceptionMessage(taskId, "common-installer", e2, "try_catch");
                            throw e2;
                        }
                    }
                }else {
                    // 不支持压缩的处理方式 +判断是否开启了大key处理优化
                    if (installerUpdateConfig.isCacheBigSub()) {
                        try {
                            result = cacheBigSubStringData(taskId, parseSupport, moduleKey, key, strValue, time, info1);
                        } catch (Exception e4) {
                            exceptionLoggingTemplate.insertExceptionMessage(taskId, "common-installer", e4, "try_catch");
                            throw new RuntimeException(e4);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key) {
        Object result = baseCache.get(moduleKey, key);
        if (Objects.nonNull(result)) {
            String strValue = String.valueOf(result);
            String[] split = strValue.split(String.valueOf('\u0006'));
            if (split.length<=1) {
                return result;
            }
            if ("subValueKey".equalsIgnoreCase(split[0])) {
                if (!parseSupport) {
                    throw new RuntimeException("getCacheBigStringData redis disable set big value with key:{" + key + "} will not support parse split data,Perhaps an upgrade is needed");
                }
                List<String> subValueList = new ArrayList<>();
                for (int i = 1; i < split.length; i++) {
                    String subKey = split[i];
                    String subValue = Util.null2String(baseCache.get(moduleKey, subKey));
                    subValueList.add(subValue);
                }
                // 开启了压缩的需要进行解压缩处理
                if (installerUpdateConfig.isCacheBigBiz()) {
                    String joined = String.join("", subValueList);
                    String newValue = joined.split(String.valueOf('\u0006'))[1];
                    result = CompressUtils.gunzip(newValue);
                }else {
                    result = String.join("", subValueList);
                }
            }
            if ("zipValue".equalsIgnoreCase(split[0])) {
                if (!parseSupport) {
                    throw new RuntimeException("getCacheBigStringData redis disable set big value with key:{" + key + "} will not support parse zip data,Perhaps an upgrade is needed");
                }
                result = CompressUtils.gunzip(split[1]);
            }
        }
        return result;
    }

    @Override
    @Deprecated
    public void cacheRedisKey(RetryDataDTO retryDataDTO) {
        try {
            installerRpcService.updateCacheForRetry(retryDataDTO);
        }catch (Exception e){
            logger.error("retry error, taskid:{}, error:{}", retryDataDTO.getTaskId(), e);
        }
    }


    @Override
    public List<String> getExistPkValueList(ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList) {
        List<String> existPkValueList = new ArrayList<>();
        boolean skipFirstId = StringUtils.equalsIgnoreCase(exportConfig.getTableType(), "dynamic")
                || StringUtils.equals(exportConfig.getConfigDetailBean().getFirstOriginIgnore(), "ignore");
        if (skipFirstId) {
            // 表类型为动态表或者 忽略第一识别,不执行任何新增之前的判断了
            return existPkValueList;
        }
        // 对待插入的值进行判断一次,查出主键值已存在的记录
        if (ImportUtils.pkChangeConfig(installerContext.getIdChange()) && CollectionUtils.isNotEmpty(recordList)) {
            Map<String, String> pkMap = ImportUtils.getPkMap(StringUtils.trim(exportConfig.getPrimaryKey()));
            List<String> pkList = new ArrayList<>(pkMap.keySet());
            List<Object> pkValList = new ArrayList<>();
            recordList.forEach(record -> {
                Object pkVal = ImportUtils.getPkValueMatchKey(pkList, record);
                pkValList.add(pkVal);
            });
            try {
                // 查询当前环境中存在的id
                Map<String, Map<String, Object>> nowTableDataList = this.queryDataByIds(exportConfig, pkList, pkValList, installerContext);
                if (MapUtils.isNotEmpty(nowTableDataList)) {
                    existPkValueList = new ArrayList<>(nowTableDataList.keySet());
                    logger.info("installer-firstIdOrigin-getExistPkValueList-success,taskId:{},tableName:{},existPkValueList:{}", installerContext.getTaskId(), exportConfig.getTableName(), existPkValueList);
                }
            } catch (Exception e) {
                logger.error("installer-firstIdOrigin-getExistPkValueList-exception,taskId:{},tableName:{},查询id执行异常:{}", installerContext.getTaskId(), exportConfig.getTableName(), e);
                // 查询异常时将pk全部放入表示全部id存在
                for (Object pkValue : pkValList) {
                    existPkValueList.add(pkValue.toString());
                }
            }
        }
        return existPkValueList;
    }

    @Deprecated
    @Override
    public List<String> getExistPkValueList(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList) {
        return null;
    }

    /**
     * 按主键值分批查询目标环境中已存在的数据
     * @param tableConfig
     * @param tablePkList
     * @param targetPkValueList 主键值,可能存在数值类型
     * @param installerContext
     * @return
     */
    @Override
    public Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext) {
        return queryDataByIds(tableConfig,tablePkList,targetPkValueList,installerContext,ComQueryByIdParams.builder().allDs(true).build());
    }

    @Override
    public Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext, ComQueryByIdParams params) {
        String tableName = tableConfig.getTableName();
        String serviceName = tableConfig.getServiceName().trim();
        String sqlTablePrefix = Util.getSqlTablePrefix(tableConfig.getSqlTablePrefix());
        Map<String, Map<String, Object>> nowTableDataList = new HashMap<>();
        List<List<Object>> pkValuePartition = Lists.partition(targetPkValueList, params.getSize()>0?params.getSize():100);
        boolean isComplexPk = tablePkList.size() != 1;
        for(List<Object> pkValueList : pkValuePartition){
            StringBuilder sql = new StringBuilder();
            String whereSql ="";
            if(isComplexPk){
                List<String> orConditionList = new ArrayList<>();
                pkValueList.forEach(pkValueItem -> {
                    String newPkItem = Util.null2String(pkValueItem);
                    StringBuilder andSql = new StringBuilder();
                    List<String> andConditionList = new ArrayList<>();
                    // 如果主键是联合主键，主键和主键值之间使用逗号隔开的
                    String[] split = newPkItem.split(",");
                    for(int i = 0 ; i < tablePkList.size();i++){
                        // 单引号转义,避免值拼接进sql时破坏语句
                        andConditionList.add(tablePkList.get(i)+"='"+split[i].replace("'", "''")+"'");
                    }
                    andSql.append("(").append(String.join(" and ",andConditionList)).append(")");
                    orConditionList.add(andSql.toString());
                });
                String orSql = String.join(" or ",orConditionList);
                whereSql = " where ("+orSql+") ";
            }else {
                String inValue = pkValueList.stream().map(String::valueOf).map(value -> value.replace("'", "''")).collect(Collectors.joining("','"));
                whereSql = " where " + tablePkList.get(0) + " in ('" + inValue + "') ";
            }
            String pks = params.isQueryAllKey()?"*":String.join(",", tablePkList);
            sql.append("select ")
                    .append(pks)
                    .append(" from ")
                    .append(StringUtils.isBlank(sqlTablePrefix) ? "" : sqlTablePrefix).append(tableName)
                    .append(whereSql);

            logger.info("installer-firstIdOrigin-queryDataByIds-sql,taskId:{},tableName:{},serviceName:{},sql:{}",installerContext.getTaskId(),tableName, serviceName,sql.toString());
            List<CaseInsensitiveMap<String, Object>> recordList = executeSqlService.executeQuerySqlWithCaseInsensitive(sql.toString(), serviceName, installerContext.getPublishkitGroupKey(),params.isAllDs());
            ((List<CaseInsensitiveMap<String, Object>>) Optional.ofNullable(recordList).orElse(new ArrayList<>())).forEach(new Consumer<CaseInsensitiveMap<String, Object>>() {
                @Override
                public void accept(CaseInsensitiveMap<String, Object> record) {
                    String key = String.valueOf(ImportUtils.getPkValueMatchKey(tablePkList,record));
                    nowTableDataList.put(key,record);
                }
            });
        }
        logger.info("installer-firstIdOrigin-queryDataByIds-result,taskId:{},tableName:{},serviceName:{},nowTableDataList:{}",installerContext.getTaskId(),tableName, serviceName,nowTableDataList.size());
        return nowTableDataList;
    }

}
