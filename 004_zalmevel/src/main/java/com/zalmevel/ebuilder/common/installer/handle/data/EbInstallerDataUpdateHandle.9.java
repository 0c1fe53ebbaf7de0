package com.zalmevel.ebuilder.common.installer.handle.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.UpdateCompareConfig;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.cache.LabelCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetMultilineCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetRichtextCache;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    /**
     * 资源表map
     *
     * 一个资源表存在多个指定主键
     */
    Map<String, List<String>> tablePkList;
    Map<String, Map<String,String>> tablePkMap;

    BaseCache baseCache;

    /**
     * 存放需要更新的数据 key：table_name
     */
    private Map<String, List<Map<String, Object>>> updateMap;

    /**
     * 存放需要插入的数据
     */
    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    /**
     * 更新需要清除缓存
     */
    private void updateCacheClear() {
        if (CollectionUtils.isEmpty(configList)) {
            return;
        }

        for (ExportConfig exportConfig : configList) {
            String updateCacheClearRule = exportConfig.getUpdateCacheClearRule();
            if (StringUtils.isEmpty(updateCacheClearRule)) {
                continue;
            }

            // type和detailInfo
            List<Map<String, String>> updateCacheClearList = new ArrayList<>();
            // Rule format is "type~~detailInfo" items joined by ";"; an item without "~~" throws
            // ArrayIndexOutOfBoundsException on ruleInfoSplit[1].
            String[] ruleArr = updateCacheClearRule.split(";");
            for (String ruleItem : ruleArr) {
                String[] ruleInfoSplit = ruleItem.split("~~");
                String type = ruleInfoSplit[0];
                String detailInfo = ruleInfoSplit[1];

                HashMap<String, String> cacheClearItem = new HashMap<>();
                cacheClearItem.put("type", type);
                cacheClearItem.put("detailInfo", detailInfo);
                updateCacheClearList.add(cacheClearItem);
            }

            String tableName = exportConfig.getEId();
            // Tenant key is lower-cased before it is used in every cache key, so cache lookups
            // must also use the lower-case form.
            String tenantKey = installerContext.getTenantKey().toLowerCase();
            // The list returned for the table in updateMap is the one delete records are appended
            // to next, so the updateMap entry itself grows by the delete records when it already
            // exists.
            List<Map<String, Object>> tableRecordList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
            tableRecordList.addAll(Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>()));
            // The last argument logs whether the combined update and delete list is empty; tables
            // with no touched records are skipped below without clearing anything.
            logger.info("taskId:{} updateCacheClear clear cache - tableName: {}, tenantKey: {}, updateData is empty : {}",
                    installerContext.getTaskId(), tableName, tenantKey, tableRecordList.isEmpty());
            if (CollectionUtils.isEmpty(tableRecordList)) {
                continue;
            }
            // Unknown rule types fall to default and are skipped silently.
            updateCacheClearList.forEach(cacheClearItem -> {
                String type = cacheClearItem.get("type");
                switch (type) {
                    case "base_cache":
                        // baseCache需要格式化处理
                        // 单项目moduleKey&key$id$
                        // 项目级moduleKey&project_key:$tenantKey$&key$id$
                        String[] ruleInfo = Optional.ofNullable(cacheClearItem.get("detailInfo")).orElse("").split("&");
                        // detailInfo must contain "&"; without it ruleInfo[1] throws
                        // ArrayIndexOutOfBoundsException, and an absent detailInfo splits "" into
                        // one element and fails the same way.
                        String moduleKey = ruleInfo[0];
                        String rule = ruleInfo[1];
                        // Each $name$ placeholder adds two entries to matchValueList: the full
                        // token (group 0) then the bare column name (group 1), so the list is read
                        // in pairs stepping by 2.
                        Matcher matcher = Pattern.compile("\\$([^$]+)\\$").matcher(rule);
                        List<String> matchValueList = new ArrayList<>();
                        while (matcher.find()) {
                            matchValueList.add(matcher.group(0));
                            matchValueList.add(matcher.group(1));
                        }
                        if (CollectionUtils.isNotEmpty(matchValueList)) {
                            for (int i = 0; i < matchValueList.size(); i += 2) {
                                for (Map<String, Object> record : tableRecordList) {
                                    // Only one placeholder is replaced per key; with rule
                                    // "key$id$" and record id 42 the key becomes "key42". A rule
                                    // with two placeholders yields one key per placeholder, each
                                    // still holding the other placeholder text, not one key with
                                    // both filled.
                                    String tempKey = rule.replace(matchValueList.get(i), Util.null2String(record.get(matchValueList.get(i + 1)), ""));
                                    boolean del = baseCache.del(moduleKey, tempKey);
                                    logger.info("taskId:{} updateCacheClear clear cache by baseCache status:{},moduleKey:{}, key: {},ruleInfo:{}", installerContext.getTaskId(), del, moduleKey, tempKey, ruleInfo);
                                }
                            }
                        }
                        break;
                    case "i18n_cache":
                        // The module key is lower-cased here; i18n_cache entries are cleared only
                        // for the table shapes handled in clearI18nCache, other tables are
                        // ignored.
                        String i18nModuleKey = Optional.ofNullable(cacheClearItem.get("detailInfo")).orElse("").toLowerCase();
                        clearI18nCache(tableName, i18nModuleKey, tableRecordList, tenantKey);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * i18n_manager配置的cache清除
     */
    private void clearI18nCache(String tableName, String i18nModuleKey, List<Map<String, Object>> tableRecordList, String tenantKey) {
        EiSpringBeanBridge bridge = EiSpringBeanBridge.getBridge();
        logger.info("taskId:{} updateCacheClear clear cache by i18nCache, tableName: {}, moduleKey: {}", installerContext.getTaskId(), tableName, i18nModuleKey);
        // Any blank table name, module key or tenant key skips all i18n clearing for this table.
        if (StringUtils.isBlank(tableName) || StringUtils.isBlank(i18nModuleKey) || StringUtils.isBlank(tenantKey)) {
            return;
        }

        // 表级别的特殊处理
        if (StringUtils.equalsIgnoreCase(tableName, "i18n_cuslabel")) {
            LabelCache labelCache = bridge.getLabelCache();
            for (Map<String, Object> record : tableRecordList) {
                String indexid = Util.null2String(record.get("indexid"));
                String languageid = Util.null2String(record.get("languageid"));
                if (StringUtils.isBlank(indexid) || StringUtils.isBlank(languageid)) {
                    logger.warn("clear_i18n_cache_error-taskId:{}, tableName: {}, dataInfo:{}", installerContext.getTaskId(), tableName, JSONObject.toJSONString(record));
                    continue;
                }
                // Label cache key is indexid_languageid_tenantKey, e.g. indexid 1001, languageid
                // 7, tenant "t1" gives "1001_7_t1".
                labelCache.delLabelCache(indexid + "_" + languageid + "_" + tenantKey);
            }
        } else if (StringUtils.endsWithIgnoreCase(tableName, "multilangset")) {
            MultilangsetCache multilangsetCache = bridge.getMultilangsetCache();
            for (Map<String, Object> record : tableRecordList) {
                String tablefield = Util.null2String(record.get("tablefield")).toLowerCase();
                String langid = Util.null2String(record.get("langid"));
                String targetId = Util.null2String(record.get("target_id"));
                // Records missing any part of the cache key are logged and skipped rather than
                // failing the whole clear.
                if (StringUtils.isBlank(tablefield) || StringUtils.isBlank(langid) || StringUtils.isBlank(targetId)) {
                    logger.warn("clear_i18n_cache_error-taskId:{}, tableName: {}, dataInfo:{}", installerContext.getTaskId(), tableName, JSONObject.toJSONString(record));
                    continue;
                }
                multilangsetCache.delMultilangsetCache(i18nModuleKey, tablefield, langid, tenantKey, targetId);
            }
        } else if (StringUtils.endsWithIgnoreCase(tableName, "multilineset")) {
            MultilangsetMultilineCache multilangsetCache = bridge.getMultilineCache();
            for (Map<String, Object> record : tableRecordList) {
                String tablefield = Util.null2String(record.get("tablefield")).toLowerCase();
                String langid = Util.null2String(record.get("langid"));
                String targetId = Util.null2String(record.get("target_id"));
                if (StringUtils.isBlank(tablefield) || StringUtils.isBlank(langid) || StringUtils.isBlank(targetId)) {
                    logger.warn("clear_i18n_cache_error-taskId:{}, tableName: {}, dataInfo:{}", installerContext.getTaskId(), tableName, JSONObject.toJSONString(record));
                    continue;
                }
                multilangsetCache.delMultilangsetCache(i18nModuleKey, tablefield, langid, tenantKey, targetId);
            }
        } else if (StringUtils.endsWithIgnoreCase(tableName, "richtextset")) {
            MultilangsetRichtextCache multilangsetCache = bridge.getMultiRichTextCache();
            for (Map<String, Object> record : tableRecordList) {
                String tablefield = Util.null2String(record.get("tablefield")).toLowerCase();
                String langid = Util.null2String(record.get("langid"));
                String targetId = Util.null2String(record.get("target_id"));
                if (StringUtils.isBlank(tablefield) || StringUtils.isBlank(langid) || StringUtils.isBlank(targetId)) {
                    logger.warn("clear_i18n_cache_error-taskId:{}, tableName: {}, dataInfo:{}", installerContext.getTaskId(), tableName, JSONObject.toJSONString(record));
                    continue;
                }
                multilangsetCache.delMultilangsetCache(i18nModuleKey, tablefield, langid, tenantKey, targetId);
            }
        }

    }

    /**
     * 对于包含动态表的配置进行处理添加至map
     *
     * @param preInstallerServiceContext
     */
    private void newAddConfigHandle(EbPreInstallerServiceContext preInstallerServiceContext) {
        configList.forEach(config -> {
            String tableName = config.getEId();
            // 处理config
            List<String> tablePkList = this.tablePkList.get(tableName);
            Map<String,String> tablePkMap = this.tablePkMap.get(tableName);
            if (StringUtils.isBlank(config.getPrimaryKey())) {
                config.setPrimaryKey("id");
            }
            if (StringUtils.isBlank(config.getTenantKeyColumn())) {
                config.setTenantKeyColumn("tenant_key");
            }
            if (StringUtils.isBlank(config.getDeleteTypeColumn())) {
                config.setDeleteTypeColumn("delete_type");
            }
            if (StringUtils.isBlank(config.getPrimaryKeyRule())) {
                config.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
            }

            // Primary key maps are built only when neither map already has the table, so an
            // earlier entry is kept as is.
            if (Objects.isNull(tablePkList) && Objects.isNull(tablePkMap)) {
                Map<String, String> pkMap = ImportUtils.getPkMap(config.getPrimaryKey());
                this.tablePkList.put(tableName, new ArrayList<>(pkMap.keySet()));
                this.tablePkMap.put(tableName, pkMap);
            }
        });
        Map<String, String> dynamicTableMap = preInstallerServiceContext.getDynamicTableMap();
        if (MapUtils.isNotEmpty(dynamicTableMap)) {
            logger.info("taskId:{} newAddConfigHandle exist dynamicTableMap:{}", preInstallerServiceContext.getTaskId(), dynamicTableMap);
            dynamicTableMap.forEach((oldTableName, newTableName) -> {
                // Names equal ignoring case are left alone. Otherwise data and both id mapping
                // maps are moved from the old key to the new one; data for an absent old table
                // becomes an empty list.
                if (!oldTableName.equalsIgnoreCase(newTableName)) {
                    dataMap.put(newTableName, Optional.ofNullable(dataMap.get(oldTableName)).orElse(new ArrayList<>()));
                    dataMap.remove(oldTableName);
                    if (Objects.nonNull(currIdMapping.get(oldTableName))) {
                        currIdMapping.put(newTableName, currIdMapping.get(oldTableName));
                        currIdMapping.remove(oldTableName);
                    }
                    if (Objects.nonNull(packageIdMapping.get(oldTableName))) {
                        packageIdMapping.put(newTableName, packageIdMapping.get(oldTableName));
                        packageIdMapping.remove(oldTableName);
                    }
                }
            });
        }
    }

    /**
     * With compareColumnNoFkField true, handles configs whose compare columns contain no foreign
     * key field; with false, configs whose compare columns include at least one, and the reverse
     * foreign table map is filled while filtering.
     */
    private void compareColumnsHandle(UpdateDataPartitionHandle partitionHandle, boolean compareColumnNoFkField) {
        // Case-insensitive because table names arrive in mixed case from configs and foreign key
        // definitions.
        Map<String, List<String>> reverseForeignTableMap = new CaseInsensitiveMap(configList.size());
        List<ExportConfig> noFkFieldCompareConfig = configList.stream()
                .filter(config -> {
                    String updateCompareColumns = config.getUpdateCompareColumn();
                    String tableFkConfig = config.getForeignKey();
                    Map<String, List<String>> fkTableMap = installerCommonService.buildForeignTableMap(tableFkConfig);
                    Set<String> fkFieldSet = fkTableMap.keySet();

                    if (compareColumnNoFkField) {
                        // A config with blank compare columns is excluded in both modes.
                        return StringUtils.isNotBlank(updateCompareColumns)
                                && ImportUtils.getPkMap(updateCompareColumns).keySet().stream()
                                .noneMatch(fkFieldSet::contains);
                    } else {
                        String tableName = config.getEId();
                        installerCommonService.buildReverseForeignTableMap(tableFkConfig, tableName, reverseForeignTableMap);
                        installerCommonService.buildReverseJsonPriColumnTableMap(config.getJsonPriColumn(), config.getImgField(), tableName, reverseForeignTableMap);
                        return StringUtils.isNotBlank(updateCompareColumns)
                                && ImportUtils.getPkMap(updateCompareColumns).keySet().stream()
                                .anyMatch(fkFieldSet::contains);
                    }
                })
                .collect(Collectors.toList());

        // 无外键信息(compareColumnNoFkField:true)/包含外键信息(compareColumnNoFkField:false)
        if (CollectionUtils.isNotEmpty(noFkFieldCompareConfig)) {
            // 获取锁
            String lockKey = "Installer_compare_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            // The lock is per tenant and ietype. If tryLock fails processing still goes ahead, and
            // unlock runs only when this call holds the lock.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                for (ExportConfig config : noFkFieldCompareConfig) {
                    UpdateCompareConfig updateCompareConfig = config.getConfigDetailBean().getUpdateCompareConfig();

                    // 无需对比字段 tableName: String [pk_1, pk_2]
                    String eid = config.getEId();
                    List<String> pkList = tablePkList.get(eid);
                    // 独立判读有外键字段更新是否满足条件
                    List<Map<String, Object>> tableNeedCompareData = new ArrayList<>();

                    List<Map<String, Object>> trueUpdateMap = new ArrayList<>();
                    List<Map<String, Object>> trueInsertMap = new ArrayList<>();

                    List<Object> insertCompareRecordPkList = new ArrayList<>();
                    List<Object> targetDeletePkValueList = new ArrayList<>();
                    List<Object> targetUpdatePkValueList = new ArrayList<>();

                    Map<String, String> updatePkMap = new HashMap<>();

                    // PkValue:uuid
                    Map<String, String> oldUpdatePkMap = new CaseInsensitiveMap();
                    // Inverts the partition's uuid to pk map into pk value to uuid so updated
                    // records can be traced back to their old key.
                    Optional.ofNullable(partitionHandle.getUpdateRecordPkMap().get(eid)).orElse(new HashMap<>()).forEach((k, v) -> {
                        oldUpdatePkMap.put(v, k);
                    });

                    // 将符合条件的更新记录添加到对比表中，同时添加pk映射关系
                    Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()).forEach(updateRecord -> {
                        // Records failing the compare condition are updated as they are, with no
                        // comparison; their pk is kept so later steps know it is already handled.
                        if (updateCompareConfig.meetCondition(updateRecord)) {
                            tableNeedCompareData.add(updateRecord);
                        } else {
                            String recordPKValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, updateRecord));
                            String oldPkVal = oldUpdatePkMap.get(recordPKValue);
                            targetUpdatePkValueList.add(recordPKValue);
                            // oldPkVal is null when the pk value has no entry in the inverted map,
                            // so a null key can be stored.
                            updatePkMap.put(oldPkVal, recordPKValue);
                            trueUpdateMap.add(updateRecord);
                        }
                    });

                    // 如果是新增的记录也要进行对比
                    Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()).forEach(insertRecord -> {
                        if (updateCompareConfig.meetCondition(insertRecord)) {
                            tableNeedCompareData.add(insertRecord);
                            // 存储符合条件的新增记录pk
                            insertCompareRecordPkList.add(ImportUtils.getPkValueMatchKey(pkList, insertRecord));
                        } else {
                            trueInsertMap.add(insertRecord);
                        }
                    });

                    // Tables with no records needing comparison skip the query and comparison
                    // entirely.
                    if (CollectionUtils.isEmpty(tableNeedCompareData)) {
                        continue;
                    }

                    // 无需处理的更新记录pk
                    List<String> noNeedDeletePkList = new ArrayList<>();

                    // 需要对比的字段
                    List<String> compareColumnList = new ArrayList<>(ImportUtils.getPkMap(config.getUpdateCompareColumn()).keySet());
                    // Spaces are removed so the foreign key config parses the same with or without
                    // spacing.
                    String foreignKey = Util.null2String(config.getForeignKey()).replaceAll(" ", "");
                    Map<String, List<String>> fkTableMap = installerCommonService.buildForeignTableMap(foreignKey);

                    List<String> selfLoopFieldList = new ArrayList<>();
                    for (String fkField : fkTableMap.keySet()) {
                        // 收集参与对比且只指向本表的外键字段（自关联）
                        if (!compareColumnNoFkField && compareColumnList.contains(fkField)) {
                            List<String> tmpList = fkTableMap.get(fkField);
                            if (tmpList.size() == 1 && tmpList.get(0).equalsIgnoreCase(eid)) {
                                selfLoopFieldList.add(fkField);
                            }
                        }
                    }
                    // Level-by-level self-loop comparison is used only with exactly one such
                    // field; zero or several fall back to the general comparison.
                    if (selfLoopFieldList.size() == 1) {
                        // 自关联对比方式需要进行查询并且循环对比
                        installerCommonService.compareSelfLoop(installerContext, config,
                                tableNeedCompareData, selfLoopFieldList.get(0), pkList, "update",
                                (levelCompareTableList, levelTargetTableList) -> {
                                    // 每一层的循环内容和更新前相同
                                    Map<Object, Object> tmpIdMap = new HashMap<>();
                                    // Each level gets a fresh id map that is returned to
                                    // compareSelfLoop, so ids resolved on one level can feed the
                                    // next.
                                    updateCompareDataHandle(partitionHandle, compareColumnNoFkField, config, levelCompareTableList, compareColumnList, levelTargetTableList, insertCompareRecordPkList, noNeedDeletePkList, reverseForeignTableMap, trueUpdateMap, targetUpdatePkValueList, updatePkMap, trueInsertMap, oldUpdatePkMap, targetDeletePkValueList, tmpIdMap);
                                    return tmpIdMap;
                                });
                    } else {
                        // 公共部分处理
                        installerCommonService.compareUseFkFieldTableWithFkCompare(compareColumnNoFkField, eid, compareColumnList, fkTableMap, tableNeedCompareData, existsForeignUpdateRelEid, idMap);

                        // Existing target rows are queried after foreign key values are rewritten
                        // in the common step, so the query uses mapped ids.
                        List<Map<String, Object>> targetTableList = queryCompareRecord(config, tableNeedCompareData);

                        updateCompareDataHandle(partitionHandle, compareColumnNoFkField, config, tableNeedCompareData, compareColumnList, targetTableList, insertCompareRecordPkList, noNeedDeletePkList, reverseForeignTableMap, trueUpdateMap, targetUpdatePkValueList, updatePkMap, trueInsertMap, oldUpdatePkMap, targetDeletePkValueList, new HashMap<>());
                    }
                }
            } finally {
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        }

        // Several tables can add the same eid during comparison; duplicates are removed once at
        // the end.
        existsForeignUpdateRelEid = existsForeignUpdateRelEid.stream().distinct().collect(Collectors.toList());
    }

}
