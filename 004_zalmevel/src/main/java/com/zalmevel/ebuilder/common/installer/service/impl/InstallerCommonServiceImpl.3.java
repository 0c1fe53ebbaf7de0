package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.util.ObjectUtil;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 通用服务
 */
@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void buildReverseJsonPriColumnTableMap(String jsonPriColumn, String imgField, String eid, Map<String, List<String>> defaultMap) {
        if (StringUtils.isBlank(jsonPriColumn)) {
            return;
        }
        if (ObjectUtil.isNull(defaultMap)) {
            defaultMap = new HashMap<>();
        }
        Map<String, List<String>> jsonPriColumnTableTableMap = getTableByJsonPriColumnTable(jsonPriColumn, imgField);
        for (Map.Entry<String, List<String>> entry : jsonPriColumnTableTableMap.entrySet()) {
            for (String tableName : entry.getValue()) {
                defaultMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add(eid);
            }
        }
    }


    /**
     * 根据jsonPriColumn解析
     */
    private static Map<String, List<String>> getTableByJsonPriColumnTable(String jsonPriColumn, String imgField) {
        if (StringUtils.isBlank(jsonPriColumn)) {
            return new HashMap<>();
        }
        Map<String, List<String>> columnTablesMap = new CaseInsensitiveMap();

        // 解析 imageField，拿到本身就包含图片的字段列表
        Set<String> containsFileColumns = Arrays
                .stream(Optional.ofNullable(imgField).orElse("").split(","))
                .filter(x -> x.contains(":"))
                .map(x -> x.split(":")[0].trim().toLowerCase())
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());

        // 解析 jsonPriColumn
        Arrays.stream(jsonPriColumn.trim().split(","))
                .filter(StringUtils::isNotBlank)
                .forEach(x -> {
                    if (x.contains("=")) {
                        String[] split = x.split("=");
                        String jsonColumn = split[0].trim();
                        List<String> tables = Arrays.stream(split[1].split("\\+")).filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.toList());

                        // 字段在图片字段内且未标记FILE表时，补充FILE表的标记
                        if (containsFileColumns.contains(jsonColumn.toLowerCase()) && !tables.stream().anyMatch(item -> "FILE".equalsIgnoreCase(item))) {
                            tables.add("FILE");
                        }

                        if (CollectionUtils.isNotEmpty(tables)) {
                            columnTablesMap.put(jsonColumn, tables);
                        }
                    }
                });
        return columnTablesMap;
    }

    @Override
    public Map<String, String> buildForeignMap(String originForeignKey, Map<String, Object> defaultValueMap) {
        Map<String, String> foreignMap = new LinkedHashMap<>();
        if (StringUtils.isBlank(originForeignKey)) {
            return foreignMap;
        }
        String foreignKey = originForeignKey.replace(" ", "");
        try {
            for (String foreignStr : foreignKey.split(";")) {
                if (!StringUtils.isBlank(foreignStr)) {
                    String[] split = StringUtils.split(foreignStr, "=");
                    //field
                    String key = split[0];
                    // 处理$appid$ 和 $exportid$ 和 常量替换
                    if (StringUtils.equals(split[1], "$appid$") || StringUtils.equals(split[1], "$exportid$") || StringUtils.startsWith(split[1], "$CONST")) {
                        foreignMap.put(key, split[1]);
                    } else if (StringUtils.startsWith(split[1], "$~DEFAULT")) {
                        //$~DEFAULT...~ 设置默认值，NULL 时默认值为null
                        int endIndex = split[1].indexOf("~", "$~DEFAULT".length());
                        String defaultValue = split[1].substring("$~DEFAULT".length(), endIndex);
                        if ("NULL".equals(defaultValue)) {
                            defaultValueMap.put(key, null);
                        } else {
                            defaultValueMap.put(key, defaultValue);
                        }
                        split[1] = split[1].replace(split[1].substring(1, endIndex + 1), "");
                        String eid = ImportUtils.parseTableName(null, split[1]);
                        foreignMap.put(key, eid);
                    } else {
                        String eid = ImportUtils.parseTableName(null, split[1]);
                        foreignMap.put(key, eid);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("originForeignKey:{} buildForeignMap error:{}", originForeignKey, e.getMessage(), e);
            throw e;
        }
        return foreignMap;
    }


    @Override
    public Map<String, List<String>> buildForeignTableMap(String originForeignKey) {
        Map<String, List<String>> res = new CaseInsensitiveMap();
        HashMap<String, Object> defaultValueMap = new HashMap<>();
        Map<String, String> foreignMap = buildForeignMap(originForeignKey, defaultValueMap);

        for (Map.Entry<String, String> entry : foreignMap.entrySet()) {
            String field = entry.getKey();
            String targets = entry.getValue();
            List<String> targetTableList = new ArrayList<>();
            if (!(StringUtils.equals("$appid$", targets) || StringUtils.equals("$exportid$", targets)
                    || StringUtils.startsWith(targets, "$CONSTIFNULL") || StringUtils.startsWith(targets, "$CONST")
                    || targets.contains("+"))) {
                targetTableList.addAll(Arrays.asList(targets.split("\\|")));
            }
            res.put(field, targetTableList);
        }
        return res;
    }

    @Override
    public void buildReverseForeignTableMap(String originForeignKey, String eid, Map<String, List<String>> defaultMap) {
        if (StringUtils.isBlank(originForeignKey) || StringUtils.isBlank(eid)) {
            return;
        }
        if (ObjectUtil.isNull(defaultMap)) {
            defaultMap = new HashMap<>();
        }
        Map<String, List<String>> foreignTableMap = buildForeignTableMap(originForeignKey);
        for (Map.Entry<String, List<String>> entry : foreignTableMap.entrySet()) {
            for (String tableName : entry.getValue()) {
                defaultMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add(eid);
            }
        }
    }


    @Override
    public void setStatusCache(EbuilderInstallerContext installerContext, String status) {
        if (Objects.nonNull(installerContext.getOldAppId())) {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerStatus" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewAppId(),
                    status,
                    installerContext.getTaskId().toString());
        } else {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerStatus" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId(),
                    status,
                    installerContext.getTaskId().toString());
        }
    }

    @Override
    public void updateProcessCache(EbuilderInstallerContext installerContext, String progress) {
        if (Objects.nonNull(installerContext.getOldAppId())) {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerProcess" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewAppId(),
                    progress,
                    installerContext.getTaskId().toString());
        } else {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerProcess" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId(),
                    progress,
                    installerContext.getTaskId().toString());
        }
    }

    /**
     * 更新资产安装进度缓存
     *
     * @param installerContext 安装上下文信息
     * @param progress         安装进度
     * @param step             安装步骤
     */
    @Override
    public void updateProcessCache(EbuilderInstallerContext installerContext, String progress, InstallerProcessI18nEnum step) {
        if (StringUtils.isNotBlank(progress)) {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerProcess" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId(),
                    progress,
                    installerContext.getTaskId().toString());
        }
        if (step != null) {
            String stepKey = installerContext.getServiceName() + ":" + "installerStep" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId();
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", stepKey, step.getI18nLabel(), installerContext.getTaskId().toString());
            EIReportUtil.importLog("~~~ " + step.getProcessStep(), null, true);
        }
    }

    /**
     * 更新资产安装进度缓存
     *
     * @param installerContext 安装上下文信息
     * @param progress         安装进度
     * @param msg              安装步骤
     */
    @Override
    public void updateProcessCache(EbuilderInstallerContext installerContext, String progress, String msg) {
        if (StringUtils.isNotBlank(progress)) {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerContext.getServiceName() + ":" + "installerProcess" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId(),
                    progress,
                    installerContext.getTaskId().toString());
        }
        if (StringUtils.isNotBlank(msg)) {
            String stepKey = installerContext.getServiceName() + ":" + "installerStep" + ":" + installerContext.getTaskId() + ":" + installerContext.getNewExportId();
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", stepKey, msg, installerContext.getTaskId().toString());
            EIReportUtil.importLog("~~~ " + msg, null, true);
        }
    }

    //构建InstallerDetail
    @Override
    public EbuilderInstallerRecordDetail buildInstallerDetail(EbuilderInstallerContext installerContext, ExportConfig exportConfig, int totalCount) {
        EbuilderInstallerRecordDetail installerDetail = new EbuilderInstallerRecordDetail();
        installerDetail.setId(IdGenerator.generate());
        installerDetail.setTableName(exportConfig.getEId());
        installerDetail.setAppId(installerContext.getNewAppId());
        installerDetail.setIetype(installerContext.getIetype());
        installerDetail.setExportId(installerContext.getNewExportId());
        installerDetail.setTaskId(installerContext.getTaskId());
        installerDetail.setServiceName(installerContext.getServiceName());
        installerDetail.setTotalCount(totalCount);
        installerDetail.setTenantKey(installerContext.getTenantKey());
        installerDetail.setCreator(installerContext.getEmployeeId());
        return installerDetail;
    }

    /**
     * 提前结束，将资产安装状态置为成功并发送安装结果
     */
    @Override
    public void earlyEnd(EbuilderInstallerStatus installerStatus) {
        if (StringUtils.isBlank(installerStatus.getNewAppId())) {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerStatus.getServiceName() + ":" + "installerStatus" + ":" + installerStatus.getTaskId() + ":" + installerStatus.getNewExportId(),
                    "success",
                    installerStatus.getTaskId().toString());
        } else {
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                    installerStatus.getServiceName() + ":" + "installerStatus" + ":" + installerStatus.getTaskId() + ":" + installerStatus.getNewAppId(),
                    "success",
                    installerStatus.getTaskId().toString());
        }
        installerStatus.setStatus("success");
        //发送安装结果
        dynamicQueueService.sendInstallerResult(installerStatus);
    }

    /**
     * 更新文件id
     */
    @Override
    public void updateImg(Map fileIdMap, String imgField, Map<String, Object> record) {
        if (StringUtils.isNotBlank(imgField) && MapUtils.isNotEmpty(fileIdMap)) {
            Arrays.stream(imgField.split(",")).forEach(key -> {
                String[] split = key.split(":");
                String fieldName = split[0];
                String reg = null;
                if (split.length > 1) {
                    reg = split[1];
                }
                Object fieldValue = record.get(fieldName);
                if (fieldValue != null) {
                    String oldValue = String.valueOf(fieldValue);
                    if (reg == null) {
                        Object newId = fileIdMap.get(oldValue);
                        if (newId != null) {
                            record.put(fieldName, newId);
                        }
                    } else {
                        Set<Object> fieldIdSet = new HashSet<>();
                        List<String> searchList = new ArrayList<>();
                        List<String> replacementList = new ArrayList<>();
                        // 用正则解析字段值中的文件 ID
                        ImportUtils.matcherTableId(oldValue, fieldIdSet, reg, 0);
                        if (!fieldIdSet.isEmpty()) {
                            for (Object fileId : fieldIdSet) {
                                if (fileId instanceof String) {
                                    if (fileIdMap.containsKey(fileId)) {
                                        searchList.add((String) fileId);
                                        replacementList.add(String.valueOf(fileIdMap.get(fileId)));
                                    }
                                } else {
                                    String fileIdStr = String.valueOf(fileId);
                                    if (fileIdMap.containsKey(fileId)) {
                                        searchList.add(fileIdStr);
                                        replacementList.add(String.valueOf(fileIdMap.get(fileId)));
                                    } else if (fileIdMap.containsKey(fileIdStr)) {
                                        searchList.add(fileIdStr);
                                        replacementList.add(String.valueOf(fileIdMap.get(fileIdStr)));
                                    }
                                }
                            }
                            // 替换其中的 ID 值
                            String newValueStr = ImportUtils.replaceContent(oldValue, searchList, replacementList);
                            record.put(fieldName, newValueStr);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void handleDisplayName(List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace) {
        handleDisplayName(null, exportConfigs, dataMap, replace);
    }

    @Override
    public void handleDisplayName(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace) {
        if (CollectionUtils.isEmpty(exportConfigs)) {
            return;
        }
        // 存在 spInfo 时不处理名称
        if (!Objects.isNull(installerContext.getSpInfo()) && !installerContext.getSpInfo().isEmpty()) {
            return;
        }
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        String publishkitGroupKey = installerContext.getPublishkitGroupKey();
        String timeStr = "(" + LocalDateTime.now().format(formatter) + ")";
        try {
            exportConfigs.stream()
                    .filter(x -> x.getConfigDetailBean() != null
                            && x.getConfigDetailBean().getBackupConfig() != null
                            && StringUtils.isNotEmpty(x.getConfigDetailBean().getBackupConfig().getSuffixField()))
                    .forEach(exportConfig -> {
                        List<Map<String, Object>> recordList = dataMap.get(exportConfig.getEId());
                        if (CollectionUtils.isNotEmpty(recordList)) {
                            String suffixField = exportConfig.getConfigDetailBean().getBackupConfig().getSuffixField();
                            // 获取已存在的名称
                            List<String> names = checkObjectNameExist(exportConfig, recordList, suffixField, publishkitGroupKey, tenantKey);
                            logger.info("名称列表====>{},名称==>{}", names.size(), StringUtils.join(names, ","));
                            recordList.forEach(x -> {
                                Object name = x.get(suffixField);
                                if (Objects.nonNull(name)) {
                                    if (names.contains(name + "")) {
                                        logger.info("包含重名=====>name:{},servicename:{},tablename:{}，publishkitGroupKey:{}",
                                                name, exportConfig.getServiceName(), exportConfig.getEId(), publishkitGroupKey);
                                        String nameStr = removeTimeSuffix(name, replace);
                                        x.put(suffixField, nameStr + timeStr);
                                        if ("ebda_app".equalsIgnoreCase(exportConfig.getEId())) {
                                            String importType = installerContext.getImportType();
                                            String oldExportId = installerContext.getOldExportId();
                                            if (StringUtils.isNotEmpty(installerContext.getNewTargetName())) {
                                                name = installerContext.getNewTargetName();
                                            }
                                            logger.info("test=====>name:{},oldExportId:{},importType:{}，publishkitGroupKey:{}", name, oldExportId, importType, publishkitGroupKey);
                                            boolean exist = checkEbdaAppNameExist(name, oldExportId, importType, publishkitGroupKey);
                                            logger.info("test====>exist:{}", exist);
                                            nameStr = removeTimeSuffix(name, replace);
                                            if (exist) {
                                                x.put(suffixField, nameStr + timeStr);
                                            } else {
                                                x.put(suffixField, nameStr);
                                            }
                                        } else if ("wfp_base".equalsIgnoreCase(exportConfig.getEId())) {
                                            //多语处理流程基本信息
                                            Stream.of((List<Map<String, Object>>) Optional.ofNullable(dataMap.get("wfp_multilangset")).orElse(new ArrayList<>()),
                                                            (List<Map<String, Object>>) Optional.ofNullable(dataMap.get("wfp_multilang_wfbase")).orElse(new ArrayList<>()))
                                                    .flatMap(Collection::stream)
                                                    .filter(y -> String.valueOf(x.get(exportConfig.getPrimaryKey())).equals(String.valueOf(y.get("target_id"))))
                                                    .filter(y -> String.valueOf(y.get("tablefield")).contains(suffixField))
                                                    .filter(y -> StringUtils.isNotBlank(Util.null2String(y.get("fieldvalue"))))
                                                    .forEach(y -> y.put("fieldvalue", removeTimeSuffix(y.get("fieldvalue"), replace) + timeStr));

                                        } else if ("form".equalsIgnoreCase(exportConfig.getEId())) {
                                            //多语处理表单模板
                                            Optional.ofNullable(dataMap.get("i18n_cuslabel")).orElse(new ArrayList<>())
                                                    .stream()
                                                    .filter(y -> Util.null2String(x.get("name_label_id")).equals(String.valueOf(y.get("indexid"))))
                                                    .filter(y -> StringUtils.isNotBlank(Util.null2String(y.get("labelname"))))
                                                    .forEach(y -> y.put("labelname", removeTimeSuffix(y.get("labelname"), replace) + timeStr));
                                        }
                                    } else {
                                        logger.info("不包含重名=====>name:{},servicename:{},tablename:{}，publishkitGroupKey:{}",
                                                name, exportConfig.getServiceName(), exportConfig.getEId(), publishkitGroupKey);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 查询表中已存在的名称
     */
    private List<String> checkObjectNameExist(ExportConfig exportConfig, List<Map<String, Object>> recordList, String suffixField, String publishkitGroupKey, String tenantKey) {
        List<String> names = new ArrayList<>();
        try {
            if ("ebda_app".equalsIgnoreCase(exportConfig.getEId())) {
                return names;
            }
            String table = exportConfig.getEId();
            String serviceName = exportConfig.getServiceName();
            Set<String> set = new HashSet<>();
            recordList.forEach(x -> {
                Object name = x.get(suffixField);
                if (Objects.nonNull(name)) {
                    set.add("'" + String.valueOf(name).replace("'", "''") + "'");
                }
            });

            if (set.isEmpty()) {
                return names;
            }

            List<String> nameList = new ArrayList<>(set);
            int batchSize = 50;

            // 分批处理
            for (int i = 0; i < nameList.size(); i += batchSize) {
                int endIndex = Math.min(i + batchSize, nameList.size());
                List<String> subList = nameList.subList(i, endIndex);
                String exeSql = "select " + suffixField + " from " + table + " where " + suffixField + " in (" + StringUtils.join(subList, ",") + ") and delete_type = 0 and tenant_key = '" + StringUtils.replace(tenantKey, "'", "''") + "'";
                List<Map<String, Object>> maps = executeDatasource(serviceName, exeSql, publishkitGroupKey);
                if (maps.size() > 0) {
                    for (Map map : maps) {
                        names.add(map.get(suffixField) + "");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("获取重复名称失败 => {}", e.getMessage(), e);
        }
        return names;
    }
}
