package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.config.EiSubModuleConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Comparator;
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
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @Resource
    private  GeneralUtil generalUtil;

    @Resource
    private InstallerExecuteSqlService executeSqlService;

    /**
     * These per-thread maps are case-insensitive, so table ids match regardless of case.
     */
    private static ThreadLocal<Map<String, Map<String, String>>> tablePkMapLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());

    private static ThreadLocal<Map<String, List<String>>> tablePkListLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());

    @Resource
    private InstallerCommonService installerCommonService;

    /**
     * 填充默认值
     * @param configList
     */
    private void fillDefaultConfig(List<ExportConfig> configList, EbuilderInstallerContext installerContext) {
        if (CollectionUtils.isEmpty(configList)){
            return;
        }
        configList.forEach(x->{
            if(StringUtils.isBlank(x.getPrimaryKey())) {
                x.setPrimaryKey("id");
            }
            if(StringUtils.isBlank(x.getTenantKeyColumn())) {
                x.setTenantKeyColumn("tenant_key");
            }
            if(StringUtils.isBlank(x.getDeleteTypeColumn())) {
                x.setDeleteTypeColumn("delete_type");
            }
            if(StringUtils.isBlank(x.getPrimaryKeyRule())){
                x.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
            }
            if(StringUtils.isNotEmpty(x.getForeignKey())){
                // Surrounding spaces are trimmed first, then leading and trailing semicolons are
                // stripped, e.g. " a;b; " becomes "a;b".
                x.setForeignKey(StringUtils.strip(x.getForeignKey().trim(), ";"));
            }
            if(StringUtils.isNotEmpty(x.getCreateTimeColumn())){
                x.setCreateTimeColumn(x.getCreateTimeColumn().trim());
            }
            if(StringUtils.isNotEmpty(x.getCreatorColumn())){
                x.setCreatorColumn(x.getCreatorColumn().trim());
            }
            if(StringUtils.isNotEmpty(x.getUpdateTimeColumn())){
                x.setUpdateTimeColumn(x.getUpdateTimeColumn().trim());
            }
            if (StringUtils.isNotEmpty(x.getUpdaterColumn())){
                x.setUpdaterColumn(x.getUpdaterColumn().trim());
            }
            if(StringUtils.isNotBlank(x.getConfigDetail())){
                x.setConfigDetailBean(JSONObject.parseObject(x.getConfigDetail(), ExportConfigDetail.class));
            }

            //组织导入时，用orgCheckFieldMap中该表的校验字段作为比较列
            if (StringUtils.isNotBlank(x.getCompareColumns()) && MapUtils.isNotEmpty(installerContext.getOrgCheckFieldMap()) && StringUtils.equals(installerContext.getIetype(), "org")) {
                installerContext.getOrgCheckFieldMap().forEach((tableName,checkField)->{
                    if (StringUtils.equals(tableName,x.getEId())){
                        x.setCompareColumns(checkField);
                    }
                });
            }

            setWorkFlowMode(installerContext, x);
        });

        //基准普通应用版本未知或低于10.0.2411.01时，沿用打包时缓存的配置
        Map<String, String> profileInfo = generalUtil.getCachedProfileInfo(installerContext.getTaskId());
        String normalAppBaseVersion = profileInfo.get("normalAppBaseVersion");
        // The versions are compared as plain strings, so ordering only holds while every version
        // keeps the same dotted, zero-padded layout as "10.0.2411.01".
        if (StringUtils.isBlank(normalAppBaseVersion) || "10.0.2411.01".compareTo(normalAppBaseVersion) > 0) {
            String redisKey = "ei_pack_config_info:" + installerContext.getTaskId() + ":" + installerContext.getServiceName();
            // A cache miss gives an empty list, so no pack configs override anything and the loop
            // below changes nothing.
            List<ContrastExportConfig> contrastExportConfigList = Optional.ofNullable((List<ContrastExportConfig>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", redisKey)).orElse(new ArrayList<>());
            CaseInsensitiveMap<String, ContrastExportConfig> contrastExportConfigMap = new CaseInsensitiveMap();

            for (ContrastExportConfig packConfig : contrastExportConfigList) {
                contrastExportConfigMap.put(packConfig.geteId(), packConfig);
            }
            for (ExportConfig currConfig : configList) {
                // This line assumes every config has a parsed configDetailBean, which is only set
                // above when configDetail is not blank.
                for (EiSubModuleConfig subConfig : currConfig.getConfigDetailBean().getSubModuleConfigList()) {
                    //只处理属于当前导入类型（或未指定类型）的子模块配置
                    if (!StringUtils.isEmpty(subConfig.getBelongIeType()) && !installerContext.getIetype().equalsIgnoreCase(subConfig.getBelongIeType())) {
                        continue;
                    }
                    //未设置子表标签时使用默认标签
                    String subTag = StringUtils.isNotEmpty(subConfig.getSubTag())?subConfig.getSubTag():"ei_default_sub_table_tag";
                    List<String> packSubGroupKey = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList();
                    // A sub-table is used only when subTable is "1" and the tag is not the
                    // normal-table tag; an empty tag counts as the default sub-table tag.
                    boolean useSub = "1".equalsIgnoreCase(subConfig.getSubTable()) && !"ei_normal_table_tag".equalsIgnoreCase(subTag);
                    //已设置并且目标环境没有子表标签, 直接取刚刚生成打包的数据。
                    ContrastExportConfig packConfig = contrastExportConfigMap.get(currConfig.getEId());
                    // Only when the target environment has no homology marker for this sub-tag are
                    // the key rule, update flag and operation type taken from the config cached at
                    // pack time.
                    if (useSub && !packSubGroupKey.contains(subTag) && Objects.nonNull(packConfig)) {
                        currConfig.setPrimaryKeyRule(packConfig.getPrimaryKeyRule());
                        currConfig.setExistUpdate(packConfig.getExistUpdate());
                        currConfig.setOptType(packConfig.getOptType());
                    }
                }
            }
        }
    }

    private void setWorkFlowMode(EbuilderInstallerContext installerContext, ExportConfig x){
        if (MapUtils.isNotEmpty(installerContext.getTransferMap())) {
            Map<Object, Object> transferMap = installerContext.getTransferMap();
            Boolean workflowMode = (Boolean) transferMap.get("workflowMode");
            // The cast value is unboxed, so transferMap must hold a Boolean under "workflowMode"
            // whenever the map is not empty.
            if (workflowMode && (x.getServiceName().equalsIgnoreCase("weaver-wfsdk-ebuilder-service"))) {
                x.setServiceName("weaver-workflow-pathdef-service");
            }
        }
    }



    /**
     * 设置本地变量
     * @param installerContext
     * @param exportConfigs
     */
    private void setLocal(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs) {
        // The export configs are refreshed before the primary key maps are built from them.
        this.updateExportConfigList(exportConfigs);

        Map<String, Map<String, String>> tablePkMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tablePkList = new CaseInsensitiveMap<>();
        exportConfigs.forEach(item -> {
            // A composite primary key yields several entries; the key list keeps the order of the
            // map's keys.
            Map<String, String> pkMap = ImportUtils.getPkMap(item.getPrimaryKey());
            List<String> pkList = new ArrayList<>(pkMap.keySet());
            String tableName = item.getEId();
            tablePkMap.put(tableName, pkMap);
            tablePkList.put(tableName, pkList);
        });

        Map<String, String> queryTargetMap = installerContext.getQueryTargetMap();
        if (MapUtils.isNotEmpty(queryTargetMap)) {
            // toMap throws on duplicate eIds, so each table id must appear only once in
            // exportConfigs.
            Map<String, ExportConfig> collect = exportConfigs.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));
            for (String eid : queryTargetMap.keySet()) {
                // Every key of queryTargetMap must be a configured table id, since the lookup
                // result is used without a null check.
                collect.get(eid).setCompareColumns(queryTargetMap.get(eid));
            }
        }
        // The per-thread maps are replaced on each call and read later by dataPartition and
        // sepcialUpdate in the same thread; they are not cleared here.
        tablePkMapLocal.set(tablePkMap);
        tablePkListLocal.set(tablePkList);
    }

    /**
     * insert 整表处理
     * @param insertRecord
     * @param installerContext
     * @param exportConfig
     * @param fields
     */
    private void specialInsert(List<Map<String, Object>> insertRecord, EbuilderInstallerContext installerContext,
                               ExportConfig exportConfig, List<Map<String, String>> fields, Map fileIdMap, String imgField) {
        String serviceName = exportConfig.getServiceName();
        //数据库类型
        String databaseTypeName =  DatabaseUtil.getDatabaseId();
        //模块
        String module = exportConfig.getModule();
        for (Map<String, Object> record : insertRecord) {
            //处理自定义图片
            installerCommonService.updateImg(fileIdMap, imgField,record);
            //编辑SQL，执行SQl
            executeSqlService.executeInsertSql(installerContext,exportConfig,fields,record);
        }
    }

    /**
     * update 整表处理
     * @param updateRecord
     * @param installerContext
     * @param exportConfig
     * @param fields
     */
    private void sepcialUpdate(List<Map<String, Object>> updateRecord, EbuilderInstallerContext installerContext,
                               ExportConfig exportConfig, List<Map<String, String>> fields, Map fileIdMap, String imgField) {
        String serviceName = exportConfig.getServiceName();
        //数据库类型
        String databaseTypeName =  DatabaseUtil.getDatabaseId();
        //模块
        String module = exportConfig.getModule();
        Map<String, List<String>> tablePkList = tablePkListLocal.get();
        List<String> pkList = tablePkList.get(exportConfig.getEId());
        List<String> splitPkList = new ArrayList<>(pkList);
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        // Unless the tenant column is configured as "no", it is added to the key columns,
        // defaulting to "tenant_key" when blank.
        if (!"no".equalsIgnoreCase(tenantKeyColumn)) {
            if (StringUtils.isBlank(tenantKeyColumn)) {
                tenantKeyColumn = "tenant_key";
            }
            splitPkList.add(tenantKeyColumn);
        }
        for (Map<String, Object> record : updateRecord) {
            installerCommonService.updateImg(fileIdMap, imgField,record);
            // The column name and data type lists are rebuilt for every record, from the same
            // fields list each time.
            Map<String, String> fieldMap = new HashMap<>();
            List<String> fieldList = new ArrayList<>();
            fields.forEach(x->{
                fieldList.add(x.get("columnname"));
                fieldMap.put(x.get("columnname"),x.get("datatype"));
            });
            //按字段类型对更新列做特殊处理
            Map<String, Object> caseRecord = ImportUtils.specialTreatmentUpdateColumn(installerContext,exportConfig,fieldMap,fieldList,record);
            executeSqlService.executeUpdateSql(installerContext,exportConfig,fields,caseRecord);
        }
    }


    /**
     * 数据的组装
     * @param idMap
     */
    private void dataPartition(String tenantKey, List<ExportConfig> configList,
                               Map<String, List<Map<String, Object>>> dataMap,
                               Map<String, Map<Object, Object>> idMap,
                               Map<String, List<Map<String, Object>>> updateMap,
                               Map<String, List<Map<String, Object>>> insertMap,
                               Map<String, List<Map<String, Object>>> deleteMap,
                               Map<String, Map<Object, Map<String, Object>>> targetDataRecordMap) {
        Map<String, Map<String, String>> tablePkMap = tablePkMapLocal.get();
        Map<String, List<String>> tablePkList = tablePkListLocal.get();
        // Tables are handled in ascending order of primary key column count, so single-key tables
        // fill idMap before composite-key tables whose key mapping can look up those new ids.
        configList = configList.stream().sorted(Comparator.comparingInt(var -> tablePkList.get(var.getEId()).size())).collect(Collectors.toList());
        for (ExportConfig config : configList) {
            List<Map<String, Object>> deleteList = new ArrayList<>();
            List<Map<String, Object>> insertList = new ArrayList<>();
            List<Map<String, Object>> updateList = new ArrayList<>();
            Set<Object> tableExistOldIdSet = new HashSet<>();
            try{
                String eId = config.getEId();
                Map<String, String> pkMap = tablePkMap.get(eId);
                List<String> pkList = tablePkList.get(eId);
                List<Map<String, Object>> recordList = dataMap.get(eId);
                Map<Object, Object> tableIdMap = idMap.get(eId);
                if (MapUtils.isEmpty(tableIdMap)) {
                    tableIdMap = new HashMap<>();
                }
                // The key set is copied before the loop because insert branches add to tableIdMap;
                // without the copy, a later record with a repeated key would be treated as an
                // update of a row inserted in this same run.
                Set<Object> tableOldKeySet = new HashSet<>(tableIdMap.keySet());
                if (CollectionUtils.isEmpty(recordList)){
                    // With no imported records, a non-empty id mapping means every existing target
                    // row of this table is queued for deletion and the table's mapping is cleared.
                    if (MapUtils.isNotEmpty(tableIdMap)){
                        //导入数据为空时，目标环境已有的数据全部删除
                        deleteList.addAll(targetDataRecordMap.get(eId).values());
                        idMap.put(eId, null);
                    }
                    // Empty lists are still put for each table so callers find an entry for every
                    // configured table.
                    insertMap.put(eId, insertList);
                    updateMap.put(eId, updateList);
                    deleteMap.put(eId, deleteList);
                    continue;
                }

                //通过配置的primaryKey，区分哪些是update的，哪些是insert的
                for (Map<String,Object> record : recordList){
                    //根据主键获取主键匹配的oldValue的值
                    Object pkValueMatchKey = ImportUtils.getPkValueMatchKey(pkList, record);
                    tableExistOldIdSet.add(pkValueMatchKey);
                    //判断主键为pkValueMatchKey的数据，是否已经插入过
                    if (tableOldKeySet.contains(pkValueMatchKey)) {
                        ImportUtils.getUpdateNewPkValue(pkMap, record, tableIdMap,idMap);
                        updateList.add(record);
                    } else {
                        // New ids follow the table's primaryKeyRule, which fillDefaultConfig
                        // defaults to IDGENERATOR when blank; the old-to-new pair is stored so
                        // later tables can map references.
                        Object newPk = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(), tenantKey, pkMap, record, tableIdMap, idMap);
                        tableIdMap.put(pkValueMatchKey, newPk);
                        insertList.add(record);
                    }
                }
                // Old keys present in the target mapping but absent from the imported records are
                // rows to delete, e.g. mapping keys {1,2,3} and import keys {1,3} give subtract
                // [2].
                List<Object> subtract = (List<Object>)CollectionUtils.subtract(tableIdMap.keySet(), tableExistOldIdSet);
                if (CollectionUtils.isNotEmpty(subtract)){
                    Map<Object, Map<String, Object>> collect = targetDataRecordMap.get(eId);
                    for (Object oldId : subtract) {
                        // The target row map is keyed by new id, so the old key is first mapped
                        // through tableIdMap to reach the existing target record.
                        deleteList.add(collect.get(tableIdMap.get(oldId)));
                    }
                }
                idMap.put(eId, tableIdMap);
                insertMap.put(eId, insertList);
                updateMap.put(eId, updateList);
                deleteMap.put(eId, deleteList);
            }catch (Exception e){
                logger.info("[installer-sql-update-buildUpdateIdMap error] , msg :{}",e.getMessage());
            }
        }
    }

}
