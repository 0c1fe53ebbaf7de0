package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiEnWithDecryptUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerKeyReplaceConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.KeyReplaceModeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.ModifySameDataModeEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private LockUtil lockUtil;
    @Resource
    private InstallerKeyReplaceConfig keyReplaceConfig;
    @Resource(name = "EbuilderInstallerPoolExecutor")
    private ExecutorService ebuilderInstallerPoolExecutor;

    /**
     * Rewrites IDs inside the JSON columns of recordList in place, changing old IDs into new ones
     * from idMap and fileIdMap. The mode from keyReplaceConfig selects full or regex-based
     * replacement, run serially or concurrently.
     */
    @Override
    public void handleJsonColumn(List<Map<String, Object>> recordList, ExportConfig exportConfig,
                                 Map<String, Map<Object, Object>> idMap, Map<String, String> pkGenRuleMap,
                                 Map fileIdMap, EbuilderInstallerContext installerContext,
                                 List<ExportConfig> configList) {
        Long taskId = installerContext.getTaskId();
        String jsonPriColumn = exportConfig.getJsonPriColumn();
        // No records, or a config with no JSON key column, leaves the records unchanged.
        if (CollectionUtils.isEmpty(recordList) || StringUtils.isBlank(jsonPriColumn)) {
            return;
        }

        long start = System.currentTimeMillis();
        String eid = exportConfig.getEId();
        logger.info("taskId:{},处理{}表的JSON字段ID替换Start", taskId, eid);

        // 获取所有表名，对应的无需主键生成的json字段名
        Map<String, String> notPriGenColumnMap = configList.stream()
                .filter(x -> StringUtils.isNotBlank(x.getNotPriGenColumn()))
                .collect(Collectors.toMap(ExportConfig::getEId, ExportConfig::getNotPriGenColumn, (oldValue1, newValue) -> oldValue1,
                        () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)));
        Map<String, Map<String, String>> specFieldMap = EiConfigHandleUtils.supportSpecFieldRules(configList);
        // This holds only columns of this table that have an encrypt/decrypt parse rule, and it is
        // empty when the table has none.
        Map<String, String> columnWithParseRule = Optional.ofNullable(specFieldMap.get(eid)).orElse(new HashMap<>());

        // 获取json字段对应的表信息
        Map<String, List<String>> columnTablesMap = getTableByJsonPriColumnTable(jsonPriColumn, exportConfig.getImgField());

        // 处理JSON字段ID替换
        // 全量替换（串行）
        // 全量替换（并行）
        // 正则提取并替换（串行）
        // 正则提取并替换（并行）
        KeyReplaceModeEnum modeEnum = keyReplaceConfig.getModeEnum();
        // A concurrent mode spreads record work over ebuilderInstallerPoolExecutor; the serial
        // modes change the records on the calling thread.
        boolean isConcurrent = KeyReplaceModeEnum.isConcurrent(modeEnum);
        if (isConcurrent) {
            ModifySameDataModeEnum modifySameDataMode = keyReplaceConfig.getModifySameDataMode();
            List<CompletableFuture<Void>> completableFutures = new ArrayList<>();
            // Full replacement builds one pair of lists per column, made of every mapping for the
            // column's tables, and shares it read-only across all record tasks for that column.
            if (KeyReplaceModeEnum.ALL_REPLACE_CONCURRENT.equals(modeEnum)) {
                for (Map.Entry<String, List<String>> entry : columnTablesMap.entrySet()) {
                    String jsonColumn = entry.getKey();
                    List<String> tables = entry.getValue();
                    // 获取所有的表的ID映射信息
                    List<String> searchList = new ArrayList<>();
                    List<String> replacementList = new ArrayList<>();
                    for (String table : tables) {
                        Map<Object, Object> tableIdMap = idMap.get(table);
                        if ("FILE".equalsIgnoreCase(table) && MapUtils.isNotEmpty(fileIdMap)) {
                            if (MapUtils.isEmpty(tableIdMap)) {
                                // A copy is made here so that fileIdMap itself is never changed
                                // and idMap gains no new entry.
                                tableIdMap = new HashMap<>(fileIdMap);
                            } else {
                                // When the table map already exists, the file mappings are merged
                                // into the shared idMap entry itself, so the change stays visible
                                // to later columns and later calls, and file keys overwrite table
                                // keys that are equal.
                                tableIdMap.putAll(fileIdMap);
                            }
                        }
                        if (MapUtils.isEmpty(tableIdMap)) {
                            continue;
                        }
                        for (Map.Entry<Object, Object> idEntry : tableIdMap.entrySet()) {
                            // Keys and values are compared as strings, so a numeric key and its
                            // string form become the same search text; if two tables map the same
                            // text, both pairs are added.
                            searchList.add(String.valueOf(idEntry.getKey()));
                            replacementList.add(String.valueOf(idEntry.getValue()));
                        }
                    }

                    // One task is created per record per JSON column, so a record with two mapped
                    // columns is written by two tasks at once; this is the case that
                    // modifySameDataMode guards.
                    completableFutures.addAll(recordList.stream().map(record -> AsyncUtil.async(() -> {
                        Object oldValue = record.get(jsonColumn);
                        if (Objects.isNull(oldValue)) {
                            return;
                        }
                        String oldValueStr;
                        if (oldValue instanceof String) {
                            oldValueStr = (String) oldValue;
                        } else {
                            // Values that are not strings, such as parsed JSON objects, are
                            // serialised, and the record then holds the replaced JSON string
                            // instead of the original object.
                            oldValueStr = JSON.toJSONString(oldValue);
                        }
                        // A null or blank value is left untouched, so it is never written back as
                        // text.
                        if (StringUtils.isBlank(oldValueStr)) {
                            return;
                        }
                        // 批量替换
                        oldValueStr = ImportUtils.replaceContent(oldValueStr, searchList, replacementList);

                        switch (modifySameDataMode) {
                            case SYNCHRONIZED:
                                // Locking on the record map keeps two tasks for different columns
                                // of the same record from calling put on the same map at the same
                                // time.
                                synchronized (record) {
                                    record.put(jsonColumn, oldValueStr);
                                }
                                break;
                            case DISTRIBUTED_LOCK:
                                // The lock key holds only the task and table, not the record, so
                                // in this mode every write for the table is serialised across
                                // records.
                                String lockKey = "Installer_json_replace_lock:" + taskId + ":" + eid;
                                // The put runs even when tryLock returns false, so a timeout only
                                // drops the guard; unLock is called only when the lock was really
                                // taken.
                                boolean locked = lockUtil.tryLock(lockKey, 3, 5);
                                try {
                                    record.put(jsonColumn, oldValueStr);
                                } finally {
                                    if (locked) {
                                        lockUtil.unLock(lockKey);
                                    }
                                }
                                break;
                            case NONE:
                                record.put(jsonColumn, oldValueStr);
                                break;
                            // The switch is on the enum directly, so a null mode throws
                            // NullPointerException inside the task, and join then rethrows it
                            // wrapped.
                            default:
                                throw new RuntimeException("not supported modify same data mode:" + modifySameDataMode);
                        }
                    }, ebuilderInstallerPoolExecutor)).collect(Collectors.toList()));
                }

            } else if (KeyReplaceModeEnum.REGEX_EXTRACT_REPLACE_CONCURRENT.equals(modeEnum)) {
                for (Map.Entry<String, List<String>> entry : columnTablesMap.entrySet()) {
                    String jsonColumn = entry.getKey();
                    List<String> tables = entry.getValue();
                    // 获取所有的表的正则提取信息（去重）
                    Set<String> extractRules = tables.stream().map(pkGenRuleMap::get)
                            .map(EbInstallerIdRuleEnum::getRegexByIdRule).collect(Collectors.toSet());
                    // 多主键生成规则处理
                    EiConfigHandleUtils.supportExtractRules(extractRules, notPriGenColumnMap, tables);

                    String parseRule = columnWithParseRule.get(jsonColumn);

                    completableFutures.addAll(recordList.stream().map(record -> AsyncUtil.async(() -> {
                        Object oldValue = record.get(jsonColumn);
                        if (Objects.isNull(oldValue)) {
                            return;
                        }
                        String oldValueStr;
                        if (oldValue instanceof String) {
                            oldValueStr = (String) oldValue;
                        } else {
                            oldValueStr = JSON.toJSONString(oldValue);
                        }
                        if (StringUtils.isBlank(oldValueStr)) {
                            return;
                        }
                        // 按解析规则解密
                        if (StringUtils.isNotBlank(parseRule)) {
                            // Encrypted column values are decrypted first so that the regexes see
                            // plain IDs, and line 252 encrypts the result again with the same
                            // rule. The serial regex branch does neither step.
                            oldValueStr = EiEnWithDecryptUtils.decryptString(parseRule, oldValueStr, "");
                        }
                        // 正则提取
                        Set<Object> set = new LinkedHashSet<>();
                        for (String extractRule : extractRules) {
                            // IDGENERATOR
                            String regexByIdRule = EbInstallerIdRuleEnum.getRegexByIdRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
                            if (StringUtils.equalsIgnoreCase(extractRule, regexByIdRule)) {
                                List<String> rules = EbInstallerIdRuleEnum.MULTI_PARSE_RULE_LIST;
                                for (String rule : rules) {
                                    ImportUtils.matcherTableId(oldValueStr, set, rule, 0);
                                }
                            } else {
                                ImportUtils.matcherTableId(oldValueStr, set, extractRule, 0);
                            }
                        }

                        logger.info("REGEX_EXTRACT_REPLACE_CONCURRENT, 表：{},字段：{},数据ID：{},正则提取原始ID数：{}", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), set.size());
                        // 获取所有的表的ID映射信息
                        List<String> searchList = new ArrayList<>();
                        List<String> replacementList = new ArrayList<>();
                        for (String table : tables) {
                            Map<Object, Object> tableIdMap = idMap.get(table);

                            if ("FILE".equalsIgnoreCase(table) && MapUtils.isNotEmpty(fileIdMap)) {
                                if (MapUtils.isEmpty(tableIdMap)) {
                                    // For the FILE table, the file ID mappings from fileIdMap are
                                    // added on top of any idMap entry for it.
                                    tableIdMap = new HashMap<>(fileIdMap);
                                } else {
                                    tableIdMap.putAll(fileIdMap);
                                }
                            }
                            if (MapUtils.isEmpty(tableIdMap)) {
                                continue;
                            }
                            // 非字符串的ID先按原值查找映射，再按字符串查找
                            for (Object key : set) {
                                if (key instanceof String) {
                                    // In the concurrent branch a key that maps to a blank value
                                    // counts as unmatched, while the serial branch uses
                                    // containsKey and maps it to "null" or an empty string.
                                    String v1 = Util.null2String(tableIdMap.get(key));
                                    if (StringUtils.isNotBlank(v1)) {
                                        searchList.add((String) key);
                                        replacementList.add(v1);
                                    } else {
                                        logger.info("REGEX_EXTRACT_REPLACE_CONCURRENT,is String 表：{},字段：{},数据ID：{},正则提取原始ID：{}未找到对应的ID映射", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), key);
                                    }
                                } else {
                                    String stringKey = String.valueOf(key);
                                    String v1 = Util.null2String(tableIdMap.get(key));
                                    String v2 = Util.null2String(tableIdMap.get(stringKey));
                                    if (!v1.isEmpty()) {
                                        searchList.add(stringKey);
                                        replacementList.add(v1);
                                    } else if (!v2.isEmpty()) {
                                        searchList.add(stringKey);
                                        // This branch takes the value straight from the map. The
                                        // v2 check above has already shown it is not empty.
                                        replacementList.add(String.valueOf(tableIdMap.get(stringKey)));
                                    } else {
                                        logger.info("REGEX_EXTRACT_REPLACE_CONCURRENT, is Other 表：{},字段：{},数据ID：{},正则提取原始ID：{}未找到对应的ID映射", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), key);
                                    }
                                }
                            }
                        }
                        logger.info("REGEX_EXTRACT_REPLACE_CONCURRENT, 表：{},字段：{},数据ID：{},正则提取原始ID数：{}, 匹配数：{}", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), set.size(), searchList.size());
                        // 批量替换
                        oldValueStr = ImportUtils.replaceContent(oldValueStr, searchList, replacementList);

                        // 按解析规则重新加密
                        if (StringUtils.isNotBlank(parseRule)) {
                            oldValueStr = EiEnWithDecryptUtils.encryptString(parseRule, oldValueStr, "");
                        }
                        switch (modifySameDataMode) {
                            case SYNCHRONIZED:
                                synchronized (record) {
                                    record.put(jsonColumn, oldValueStr);
                                }
                                break;
                            case DISTRIBUTED_LOCK:
                                String lockKey = "Installer_json_replace_lock:" + taskId + ":" + eid;
                                boolean locked = lockUtil.tryLock(lockKey, 3, 5);
                                try {
                                    record.put(jsonColumn, oldValueStr);
                                } finally {
                                    if (locked) {
                                        lockUtil.unLock(lockKey);
                                    }
                                }
                                break;
                            case NONE:
                                record.put(jsonColumn, oldValueStr);
                                break;
                            default:
                                throw new RuntimeException("not supported modify same data mode:" + modifySameDataMode);
                        }
                    }, ebuilderInstallerPoolExecutor)).collect(Collectors.toList()));
                }
            } else {
                // A mode that is neither concurrent regex nor concurrent full replacement fails
                // fast, before any record is changed.
                throw new RuntimeException("not supported key replace mode:" + modeEnum);
            }
            // 多线程异步处理时阻塞主线程
            completableFutures.forEach(CompletableFuture::join);
        } else {
            if (KeyReplaceModeEnum.ALL_REPLACE.equals(modeEnum)) {
                for (Map.Entry<String, List<String>> entry : columnTablesMap.entrySet()) {
                    String jsonColumn = entry.getKey();
                    List<String> tables = entry.getValue();
                    // 获取所有的表的ID映射信息
                    List<String> searchList = new ArrayList<>();
                    List<String> replacementList = new ArrayList<>();
                    for (String table : tables) {
                        Map<Object, Object> tableIdMap = idMap.get(table);
                        if ("FILE".equalsIgnoreCase(table) && MapUtils.isNotEmpty(fileIdMap)) {
                            if (MapUtils.isEmpty(tableIdMap)) {
                                tableIdMap = new HashMap<>(fileIdMap);
                            } else {
                                tableIdMap.putAll(fileIdMap);
                            }
                        }
                        if (MapUtils.isEmpty(tableIdMap)) {
                            continue;
                        }
                        for (Map.Entry<Object, Object> idEntry : tableIdMap.entrySet()) {
                            searchList.add(String.valueOf(idEntry.getKey()));
                            replacementList.add(String.valueOf(idEntry.getValue()));
                        }
                    }

                    for (Map<String, Object> record : recordList) {
                        Object oldValue = record.get(jsonColumn);
                        if (Objects.isNull(oldValue)) {
                            continue;
                        }
                        String oldValueStr;
                        if (oldValue instanceof String) {
                            oldValueStr = (String) oldValue;
                        } else {
                            oldValueStr = JSON.toJSONString(oldValue);
                        }
                        if (StringUtils.isBlank(oldValueStr)) {
                            continue;
                        }
                        oldValueStr = ImportUtils.replaceContent(oldValueStr, searchList, replacementList);
                        record.put(jsonColumn, oldValueStr);
                    }
                }
            } else if (KeyReplaceModeEnum.REGEX_EXTRACT_REPLACE.equals(modeEnum)) {
                for (Map.Entry<String, List<String>> entry : columnTablesMap.entrySet()) {
                    String jsonColumn = entry.getKey();
                    List<String> tables = entry.getValue();
                    // 获取所有的表的正则提取信息（去重）
                    Set<String> extractRules = tables.stream().map(pkGenRuleMap::get)
                            .map(EbInstallerIdRuleEnum::getRegexByIdRule).collect(Collectors.toSet());

                    for (Map<String, Object> record : recordList) {
                        Object oldValue = record.get(jsonColumn);
                        if (Objects.isNull(oldValue)) {
                            continue;
                        }
                        String oldValueStr;
                        if (oldValue instanceof String) {
                            oldValueStr = (String) oldValue;
                        } else {
                            oldValueStr = JSON.toJSONString(oldValue);
                        }
                        if (StringUtils.isBlank(oldValueStr)) {
                            continue;
                        }
                        // 正则提取
                        Set<Object> set = new LinkedHashSet<>();
                        for (String extractRule : extractRules) {
                            // IDGENERATOR
                            String regexByIdRule = EbInstallerIdRuleEnum.getRegexByIdRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
                            if (StringUtils.equalsIgnoreCase(extractRule, regexByIdRule)) {
                                List<String> rules = EbInstallerIdRuleEnum.MULTI_PARSE_RULE_LIST;
                                for (String rule : rules) {
                                    ImportUtils.matcherTableId(oldValueStr, set, rule, 0);
                                }
                            } else {
                                ImportUtils.matcherTableId(oldValueStr, set, extractRule, 0);
                            }
                        }
                        logger.info("REGEX_EXTRACT_REPLACE, 表：{},字段：{},数据ID：{},正则提取原始ID数：{}", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), set.size());

                        // 获取所有的表的ID映射信息
                        List<String> searchList = new ArrayList<>();
                        List<String> replacementList = new ArrayList<>();
                        for (String table : tables) {
                            Map<Object, Object> tableIdMap = idMap.get(table);

                            if ("FILE".equalsIgnoreCase(table) && MapUtils.isNotEmpty(fileIdMap)) {
                                if (MapUtils.isEmpty(tableIdMap)) {
                                    tableIdMap = new HashMap<>(fileIdMap);
                                } else {
                                    tableIdMap.putAll(fileIdMap);
                                }
                            }
                            if (MapUtils.isEmpty(tableIdMap)) {
                                continue;
                            }
                            // 非字符串的ID先按原值查找映射，再按字符串查找
                            for (Object key : set) {
                                if (key instanceof String) {
                                    // containsKey accepts a key that maps to null, and
                                    // String.valueOf then turns it into the text "null".
                                    if (tableIdMap.containsKey(key)) {
                                        searchList.add((String) key);
                                        replacementList.add(String.valueOf(tableIdMap.get(key)));
                                    } else {
                                        logger.info("REGEX_EXTRACT_REPLACE, 表：{},字段：{},数据ID：{},正则提取原始ID：{}未找到对应的ID映射", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), key);
                                    }
                                } else {
                                    String stringKey = String.valueOf(key);
                                    if (tableIdMap.containsKey(key)) {
                                        searchList.add(stringKey);
                                        replacementList.add(String.valueOf(tableIdMap.get(key)));
                                    } else if (tableIdMap.containsKey(stringKey)) {
                                        searchList.add(stringKey);
                                        replacementList.add(String.valueOf(tableIdMap.get(stringKey)));
                                    } else {
                                        logger.info("REGEX_EXTRACT_REPLACE, 表：{},字段：{},数据ID：{},正则提取原始ID：{}未找到对应的ID映射", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), stringKey);
                                    }
                                }
                            }
                        }
                        logger.info("REGEX_EXTRACT_REPLACE, 表：{},字段：{},数据ID：{},正则提取原始ID数：{}, 匹配数：{}", eid, jsonColumn, record.get(exportConfig.getPrimaryKey()), set.size(), searchList.size());

                        // 批量替换
                        oldValueStr = ImportUtils.replaceContent(oldValueStr, searchList, replacementList);
                        record.put(jsonColumn, oldValueStr);
                    }
                }
            } else {
                // An unknown serial mode fails here, before any record is changed.
                throw new RuntimeException("not supported key replace mode:" + modeEnum);
            }
        }

        long time = System.currentTimeMillis() - start;
        logger.info("taskId:{},处理{}表的JSON字段ID替换End,耗时{}ms", taskId, eid, time);
        // Slow runs over 10 seconds get a second log line so they can be found by searching.
        if (time > 10000) {
            logger.info("taskId:{},处理{}表的JSON字段ID替换耗时较长:{}ms", taskId, eid, time);
        }
    }

    /**
     * This overload takes the older ExportConfig type and does nothing, so callers using it change
     * no records.
     */
    @Deprecated
    @Override
    public void handleJsonColumn(List<Map<String, Object>> recordList,
                                 com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig,
                                 Map<String, Map<Object, Object>> idMap,
                                 Map<String, String> pkGenRuleMap,
                                 Map fileIdMap, EbuilderInstallerContext installerContext, List<ExportConfig> configList) {
    }
}
