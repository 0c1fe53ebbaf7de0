/*
 * Applies cached custom field mappings to install data in place. buildCustomMappingData indexes
 * the export configs' custom mapping lists by eId. It reads a JSON list of CustomMappingInfo from
 * the cache under a key built from the service name, the old export id (or old app id) and the
 * task id. For each entry whose table has records, it calls analysisCusMappingDataHandler. That
 * handler overwrites the mapped field on the records whose id matches. The record maps inside
 * dataMap are changed directly, so callers see the new values through the map they passed in.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.CustomMappingInfo;
import com.zalmevel.common.ei.config.CustomMappingConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class InstallerCusMappingServiceImpl implements InstallerCusMappingService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCusMappingServiceImpl.class);

    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private BaseCache baseCache;

    /**
     * 处理自定义配置映射数据
     *
     * @param customMappingInfo 数据对应自定义映射直接信息
     * @param records           该表对应全部表数据
     * @param installerContext  安装上下文
     * @param tableCusConfigs   映射自定义配置
     */
    public void analysisCusMappingDataHandler(CustomMappingInfo customMappingInfo,
                                              List<Map<String, Object>> records,
                                              EbuilderInstallerContext installerContext,
                                              List<CustomMappingConfig> tableCusConfigs) {
        // One CustomMappingInfo names one row (dataId) and one field, and carries that field's old
        // and new value.
        String dataId = customMappingInfo.getDataId();
        String newCusValue = customMappingInfo.getNewValue();
        String currentCusValue = customMappingInfo.getCurrentValue();
        String customField = customMappingInfo.getCustomField();
        // Each config whose target field equals customField rewrites the matching records. Two
        // configs with the same target field write the same value twice.
        for (CustomMappingConfig tableCusConfig : tableCusConfigs) {
            String targetField = Util.null2String(tableCusConfig.getTargetField());
            if (StringUtils.equals(targetField, customField)) {
                // This check runs only after the match, so it fires only when the config's target
                // field is also empty. The return then skips the remaining configs for this entry.
                if (StringUtils.isEmpty(customField)) {
                    logger.info("taskId:{},自定义映射数据处理异常,tableName:{},customField:{},currentCusValue:{},newCusValue:{}",
                                                installerContext.getTaskId(), customMappingInfo.getTableName(), customField,currentCusValue,newCusValue);
                    return;
                }
                // The loop does not stop at the first match: every record whose id equals dataId,
                // ignoring case, is updated. Nothing is removed through the iterator.
                Iterator<Map<String, Object>> iterator = records.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> record = iterator.next();
                    String id = Util.null2String(record.get("id"));
                    if (id.equalsIgnoreCase(dataId)) {
                        logger.info("taskId:{},权限数据更新处理,tableName:{},customField:{},currentCusValue:{},newCusValue:{}",
                                installerContext.getTaskId(),customMappingInfo.getTableName(), customField, currentCusValue, newCusValue);
                        // The old value is read only for the log line below.
                        Object originCusData = record.get(customField);
                        String originCusDataStr = Util.null2String(originCusData);
                        logger.info("taskId:{},自定义字段映射原字段值为:{}", installerContext.getTaskId(), originCusDataStr);
                        // put also adds the field if the record had no such key.
                        record.put(customField, newCusValue);
                    }
                }
            }
        }
    }

    /**
     * 构建自定义映射数据
     * @param installerContext            安装上下文
     * @param dataMap                     全部待安装数据
     * @param configList                  导出配置文件
     */
    @Override
    public void buildCustomMappingData(EbuilderInstallerContext installerContext,
                                        Map<String, List<Map<String, Object>>> dataMap,
                                        List<ExportConfig> configList) {
        //key:tableName,value:对应的映射配置
        Map<String, List<CustomMappingConfig>> configMaps = Optional.ofNullable(configList)
                .orElse(new ArrayList<>())
                .stream()
                .filter(config -> {
                    // Configs with no detail bean or with a null mapping list are dropped, so no
                    // table is left without a list.
                    ExportConfigDetail configDetailBean = config.getConfigDetailBean();
                    if (Objects.nonNull(configDetailBean)) {
                        List<CustomMappingConfig> customMappingConfig = configDetailBean.getCustomMappingConfigList();
                        return Objects.nonNull(customMappingConfig);
                    }
                    return false;
                }).collect(Collectors.toMap(ExportConfig::getEId, config -> {
                    ExportConfigDetail configDetailBean = config.getConfigDetailBean();
                    List<CustomMappingConfig> customMappingConfigList = Optional.ofNullable(configDetailBean.getCustomMappingConfigList()).orElse(new ArrayList<>());
                    return customMappingConfigList;
                }));
        // A blank old export id falls back to the old app id. The cache key therefore matches
        // whichever id the mapping data was stored under.
        String exportId = StringUtils.isNotBlank(installerContext.getOldExportId()) ?
                installerContext.getOldExportId() : Util.null2String(installerContext.getOldAppId());
        String customMappingStrRedisKey = generalUtil.getCustomMappingRedisKey(installerContext.getServiceName(),
                exportId, installerContext.getTaskId());
        String customMappingDataDtoListStr = Util.null2String(baseCache.get("ebuilder-installer", customMappingStrRedisKey));
        logger.info("taskId:{},customMappingDataDtoListStr:{}", installerContext.getTaskId(), customMappingDataDtoListStr);
        // A null parse result becomes an empty list, so an absent cache entry applies no mappings.
        List<CustomMappingInfo> customMappingDataList = Optional.ofNullable(JSON.parseObject(customMappingDataDtoListStr,
                new TypeReference<List<CustomMappingInfo>>() {
                }, new Feature[0]))
                .orElse(new ArrayList<>());
        customMappingDataList.stream().forEach(customMappingInfo -> {
            //获取表数据
            String tableName = customMappingInfo.getTableName();
            // A table missing from dataMap or holding no records is skipped, and its mapping
            // entries do nothing.
            List<Map<String, Object>> records = Optional.ofNullable(dataMap.get(tableName))
                    .orElse(new ArrayList<>());
            if (CollectionUtils.isNotEmpty(records)) {
                //获取表对应的映射配置
                List<CustomMappingConfig> tableOrgConfigs = Optional.ofNullable(configMaps.get(tableName))
                        .orElse(new ArrayList<>());
                // A table with no matching config gets an empty list, so the handler changes
                // nothing.
                analysisCusMappingDataHandler(customMappingInfo, records, installerContext, tableOrgConfigs);
            }
        });
    }
}
