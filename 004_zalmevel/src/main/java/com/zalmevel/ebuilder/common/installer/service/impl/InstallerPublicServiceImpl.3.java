package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerGlobalIdUpdateHandle;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger=  LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @Resource
    private ImportDatasMapper importDatasMapper;

    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    @Resource
    private InstallerExecuteSqlService executeSqlService;

    private static ThreadLocal<Map<String ,Map<String ,String>>> tablePkMapLocal = ThreadLocal.withInitial(CaseInsensitiveMap::new);
    private static ThreadLocal<Map<String ,List<String>>> tablePkListLocal = ThreadLocal.withInitial(CaseInsensitiveMap::new);

    @Resource
    private PurchaseUtil purchaseUtil;

    @Resource
    private InstallerCommonService installerCommonService;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private EbInstallerGlobalIdUpdateHandle ebInstallerGlobalIdUpdateHandle;

    /**
     * 查询数据库中现有的对比字段的集合
     * dataMap 文件的结构：{table1:[{},{}]}
     */
    private Map<String , List<Map<String ,Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext ,List<ExportConfig> compareColumnQueryConfig,
                                                                             Map<String, Map<Object, Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap) {

        //存储按照表分组的数据库匹配到的数据
        Map<String ,List<Map<String ,Object>>> targetDataBaseRecords = new CaseInsensitiveMap<>();

        Map<String, List<String>> pkListLocal = tablePkListLocal.get();

        //首先需要整理对比字段的存储
        Map<String , Map<String ,String>> compareMap = new CaseInsensitiveMap<>();
        compareColumnQueryConfig.forEach(item -> compareMap.put(item.getEId() , ImportUtils.getPkMap(item.getCompareColumns())));
        compareColumnQueryConfig = compareColumnQueryConfig.stream().sorted(Comparator.comparingInt(var -> compareMap.get(var.getEId()).values().size())).collect(Collectors.toList());
        if(logger.isInfoEnabled()){
            logger.info("对比字段关系维护 为 {}", JSONObject.toJSONString(compareMap));
        }
        for (ExportConfig exportConfig : compareColumnQueryConfig){
            String eId = exportConfig.getEId();
            logger.info(eId + "表开始进行对比字段处理");
            List<Map<String ,Object>> tableDataList = dataMap.get(eId);
            if(CollectionUtils.isEmpty(tableDataList)){
                continue;
            }

            String rootColumn = exportConfig.getRootColumn();
            String[] split = null;
            if(StringUtils.isNotBlank(rootColumn)){
                split = rootColumn.split(":");
            }
            //获取主键字段
            List<String> pkList = pkListLocal.get(eId);
            //获取查询匹配字段
            String compareColumns = exportConfig.getCompareColumns();

            String tenantKeyColumn = exportConfig.getTenantKeyColumn();
            String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
            String tableName = exportConfig.getTableName();
            if(StringUtils.isBlank(deleteTypeColumn)){
                deleteTypeColumn = "delete_type";
            }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                deleteTypeColumn = null;
            }

            //按照对比字段查询数据进行匹配
            List<String> compareColumnList = new ArrayList<>(compareMap.get(eId).keySet());
            Map<String, List<String>> whereContextMap = new CaseInsensitiveMap<>();

            Set<Object> allCompareValue = new HashSet<>();
            tableDataList.forEach(item -> {
                allCompareValue.add(ImportUtils.getCompareNewPk(compareMap.get(eId),item,tempIdMap));
            });

            ImportUtils.buildCacheField3(compareColumnList, compareColumns, new ArrayList<>(allCompareValue), whereContextMap);
            Collection<List<String>> whereContextList = whereContextMap.values();

            allCompareValue.removeIf(Objects::isNull);
            //每批30个对比值
            int bout = allCompareValue.size() / 30;
            int boutVar = allCompareValue.size() % 30;

            if(boutVar != 0){
                bout ++;
            }

            List<Map<String, Object>> targetTableList = new ArrayList<>();
            logger.info(eId + "表,bout值：{}", bout);
            for (int i = 0; i < bout; i++) {

                //存储组装好的where条件内容
                List<String> whereContextItemList = new ArrayList<>();
                int finalI = i;
                whereContextList.forEach(item ->{
                    whereContextItemList.add(item.get(finalI));
                });

                String whereContext = String.join(" and ", whereContextItemList);

                //按照企业号进行隔离，不想过滤企业号和主键机主键含有租户信息设置为no
                if(!tenantKeyColumn.equalsIgnoreCase("no")){
                    whereContext += (" and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'");
                }

                if(StringUtils.isNotBlank(deleteTypeColumn)){
                    whereContext += (" and " + deleteTypeColumn + " ='0'");
                }

                List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, exportConfig, whereContext);
                if (logger.isInfoEnabled()) {
                    logger.info("对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", eId, whereContext, JSONObject.toJSONString(tempData));
                }
                targetTableList.addAll(tempData);
            }

            targetDataBaseRecords.put(eId , targetTableList);

            //填充新老id的映射关系
            //获取用户表的数据
            Map<Object , Map<String ,Object>> userData = tableDataList.stream().collect(Collectors.toMap(item -> ImportUtils.getPkValueMatchKey(compareColumnList , item), item -> item , (k1 , k2) -> k1));
            //获取数据库中的表的数据
            Map<Object , Map<String ,Object>> targetData = targetTableList.stream().collect(Collectors.toMap(item -> ImportUtils.getPkValueMatchKey(compareColumnList , item) , item -> item , (k1 , k2) -> k1));

            //获取该表中老id，和新的值的映射关系
            Map<Object, Object> tempTableIdMap = Optional.ofNullable(tempIdMap.get(tableName)).orElse(new CaseInsensitiveMap<>());
            for (Object match : userData.keySet()){
                Map<String, Object> tempTargetData = targetData.get(match);
                Map<String, Object> tempUserData = userData.get(match);

                //判断该条数据对比字段是否能够在数据库中找到
                if(MapUtils.isNotEmpty(tempTargetData)){
                    logger.info("对比字段匹配成功 match is [{}] , eid is [{}]", match, eId);

                    //把id映射关系放在map中
                    tempTableIdMap.put(ImportUtils.getPkValueMatchKey(pkList , tempUserData) , ImportUtils.getPkValueMatchKey(pkList , tempTargetData));

                }else{
                    logger.info("对比字段匹配失败 match is [{}] , eid is [{}]", match, eId);
                    if(StringUtils.isNotBlank(rootColumn)) {
                        //父级字段为空时终止导入
                        if(Objects.isNull(tempUserData.get(split[0]))){
                            throw new EbInstallerException(split[1]);
                        }
                    }
                }
            }
            tempIdMap.put(eId,tempTableIdMap);
            logger.info(eId + "对比字段处理完成");
        }

        return targetDataBaseRecords;
    }

    /**
     * 去除配置各字段的首尾空白
     *
     * @param listBean
     */
    private void updateExportConfigList(List<ExportConfig> listBean) {
        for (int i = 0; i < listBean.size(); i++) {
            ExportConfig bean = listBean.get(i);
            bean.setEId(Util.null2String(bean.getEId()).trim());
            bean.setTableName(Util.null2String(bean.getTableName()).trim());
            bean.setSelectContent(Util.null2String(bean.getSelectContent()).trim());
            bean.setFromContent(Util.null2String(bean.getFromContent()).trim());
            bean.setWhereCondition(Util.null2String(bean.getWhereCondition()).trim());
            bean.setColumnCache(Util.null2String(bean.getColumnCache()).trim());
            bean.setImgField(Util.null2String(bean.getImgField()).trim());
        }
    }

    @Override
    public void handlePostProcess(PostProcessContext postProcessContext){
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = postProcessContext.getServerIdMap();
        serverIdMap.replaceAll((k, v)-> {
            return ImportUtils.format(v);
        });
        List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(postProcessContext.getIetype(), postProcessContext.getServerName(), postProcessContext.getImportType());
        try {
            //处理全局id更新
            ebInstallerGlobalIdUpdateHandle.postFinalHandle(postProcessContext);
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                //进行公共的后处理
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.postFinalHandle(postProcessContext);
                }
            }
        } catch (Exception e) {
            String key = postProcessContext.getApplicationName() + ":" + "installerPostStatus" + ":" + postProcessContext.getTaskId() + ":";
            if (Objects.nonNull(postProcessContext.getNewAppId())) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", key + postProcessContext.getNewAppId(), e.getMessage(), postProcessContext.getTaskId() + "");
            } else {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", key + postProcessContext.getNewExportId(), e.getMessage(), postProcessContext.getTaskId() + "");
            }
            logger.error("handlePostProcess报错信息：{}", e);
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(postProcessContext.getTaskId()), postProcessContext.getServerName(), e, "try_catch");
        }
        dynamicQueueService.sendCallBackInterface(postProcessContext);
    }

    @Override
    public void installerFinalResultCallback(InstallerFinalResultContext finalResultContext){
        List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(finalResultContext.getIetype(), finalResultContext.getServiceName(), finalResultContext.getImportType());
        try {
            if (CollectionUtils.isNotEmpty(interceptChain)) {
                //进行公共的后处理
                for (EbInstallerHandleService handleService : interceptChain) {
                    handleService.installerFinalResultCallback(finalResultContext);
                }
            }
        } catch (Exception e) {
            logger.error("installerFinalResultCallback ==> occur error:{}", e.getMessage(), e);
        }
    }

    @Override
    public Map<String,Map<Object,Object>> specialUpdateHandling(List<EbuilderInstallerContext> installerContextList) {
        if(logger.isInfoEnabled()){
            logger.info("人事数据处理接收到请求，参数为：{}", JSON.toJSONString(installerContextList));
        }
        Set<String> ieTypeSet = installerContextList.stream().map(EbuilderInstallerContext::getIetype).collect(Collectors.toSet());
        //按照ietype查询所有的config列表,然后再进行配置过虑
        Map<String, List<ExportConfig>> collect = purchaseUtil.filterServicesForExportConfig(importDatasMapper.queryAllConfigByIeType(ieTypeSet)).stream().collect(Collectors.groupingBy(ExportConfig::getIeType));
        Map<String, Map<Object, Object>> allIdMap = new CaseInsensitiveMap<>();
        for (EbuilderInstallerContext installerContext : installerContextList) {
            List<ExportConfig> exportConfigs = collect.get(installerContext.getIetype());
            setLocal(installerContext,exportConfigs);

            try {
                if(CollectionUtils.isEmpty(exportConfigs)){
                    continue;
                }
                //重建数据
                Map<String, List<Map<String, Object>>> dataMap = ImportUtils.rebuildDatas(JSON.parseObject(StrUtil.isNotBlank(installerContext.getDataMap())?installerContext.getDataMap():"{}", new TypeReference<Map<String, List<Map<String, Object>>>>() {},new Feature[0]));

                //每个表和老主键到新主键的对应关系
                Map<String ,Map<Object ,Object>> idMap = new CaseInsensitiveMap<>();

                //查询数据库中表对对比字段，填充老主键和新主键的映射关系
                queryCurrentTableCompare(installerContext,exportConfigs.stream().filter(item -> StringUtils.isNotBlank(item.getCompareColumns())).collect(Collectors.toList()) ,idMap, dataMap);

                Map<String, List<Map<String, Object>>> insertMap = new CaseInsensitiveMap<>();
                Map<String, List<Map<String, Object>>> updateMap = new CaseInsensitiveMap<>();
                this.dataPartition(installerContext.getTenantKey(), exportConfigs, dataMap, idMap, updateMap, insertMap, new CaseInsensitiveMap<>(), new CaseInsensitiveMap<>());
                idMap.forEach((k,v)-> {
                    Map<Object, Object> tempMap = allIdMap.get(k);
                    if(MapUtils.isEmpty(tempMap)){
                        allIdMap.put(k, v);
                    }else{
                        allIdMap.get(k).putAll(v);
                    }
                });
                installerCommonService.handleForeignKey(updateMap,exportConfigs,installerContext,idMap);
                installerCommonService.handleForeignKey(insertMap,exportConfigs,installerContext,idMap);
                for(ExportConfig exportConfig : exportConfigs) {
                    List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
                    Map fileIdMap = installerContext.getFileIdMap();
                    String imgField = exportConfig.getImgField();
                    this.specialInsert(insertMap.get(exportConfig.getEId()), installerContext, exportConfig, fields, fileIdMap, imgField);
                    this.sepcialUpdate(updateMap.get(exportConfig.getEId()), installerContext, exportConfig, fields, fileIdMap, imgField);
                }
            }finally {
                tablePkMapLocal.remove();
                tablePkListLocal.remove();
            }
        }
        if(logger.isInfoEnabled()){
            logger.info("人事数据处理结束，结果为：{}", JSON.toJSONString(allIdMap));
        }
        return allIdMap;
    }

    private EbuilderInstallerStatus buildInstallerStatus(EbuilderInstallerContext installerContext) {
        EbuilderInstallerStatus installerStatus = new EbuilderInstallerStatus();
        installerStatus.setId(IdGenerator.generate());
        installerStatus.setTaskId(installerContext.getTaskId() + "");
        installerStatus.setEmployeeId(installerContext.getEmployeeId() + "");
        installerStatus.setUserId(installerContext.getUserId());
        installerStatus.setUserName(installerContext.getUserName());
        installerStatus.setTenantKey(installerContext.getTenantKey());
        installerStatus.setEteamsId(installerContext.getEteamsId());
        installerStatus.setServiceName(installerContext.getServiceName());
        installerStatus.setApplicationName(installerContext.getServiceName());
        installerStatus.setPublishkitGroupKey(installerContext.getPublishkitGroupKey());
        if (Objects.nonNull(installerContext.getOldAppId())) {
            installerStatus.setNewAppId(installerContext.getNewAppId() + "");
            installerStatus.setOldAppId(installerContext.getOldAppId() + "");
            installerStatus.setAppName(installerContext.getAppName());
        } else {
            installerStatus.setOldExportId(installerContext.getOldExportId());
            installerStatus.setNewExportId(installerContext.getNewExportId());
            installerStatus.setExportName(installerContext.getExportName());
            installerStatus.setOldFormId(installerContext.getExportFormId());
            installerStatus.setNewFormId(installerContext.getUpdateExportFormId());
        }
        installerStatus.setIetype(installerContext.getIetype());
        installerStatus.setImportType(installerContext.getImportType());
        installerStatus.setFileId(installerContext.getFileId());
        installerStatus.setImgIdMap(installerContext.getFileIdMap());
        installerStatus.setIp(installerContext.getIp());
        installerStatus.setDevice(installerContext.getDevice());
        installerStatus.setRequestUri(installerContext.getRequestUri());
        installerStatus.setRequestUrl(installerContext.getRequestUrl());
        installerStatus.setCreateTime(new Date());
        installerStatus.setNewExportId(installerContext.getNewExportId());
        installerStatus.setTargetType(installerContext.getTargetType());
        installerStatus.setConfig(installerContext.getConfig());
        installerStatus.setExportIdIetypeMap(installerContext.getExportIdIetypeMap());
        installerStatus.setRetryEnable(installerContext.isRetryEnable());
        installerStatus.setBigCacheParseSupport(Optional.ofNullable(installerContext.getBigCacheParseSupport()).orElse(new HashMap<>()));
        installerStatus.setOtherCheck(Optional.ofNullable(installerContext.getOtherCheck()).orElse(new HashMap<>()));
        installerStatus.setRetryTaskId(installerContext.getRetryTaskId());
        installerStatus.setPollImport(installerContext.isPollImport());
        installerStatus.setSegmentMark(installerContext.getSegmentType());
        installerStatus.setIeFuncSwitchMap(installerContext.getIeFuncSwitchMap());
        installerStatus.setForceUpdate(installerContext.isForceUpdate());
        installerStatus.setCustomParams(installerContext.getCustomParams());
        installerStatus.setTransferMap(installerContext.getTransferMap());
        return installerStatus;
    }
}
