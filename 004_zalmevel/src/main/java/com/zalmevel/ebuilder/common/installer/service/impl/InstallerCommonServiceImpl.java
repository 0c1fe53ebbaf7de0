package com.zalmevel.ebuilder.common.installer.service.impl;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.BackupConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiMapUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerKeyReplaceConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerUpdateConfig;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.DataTransferEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.ParkService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;
import com.zalmevel.ebuilder.common.installer.utils.ThresholdUtils;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.io.File;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Shared installer steps: loading the transferred data map for an import and rewriting foreign
 * keys, constant fields and app/export ids in each record before insert.
 */
@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {
    private final static Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);
    @Resource
    private InstallerFileUtil installerFileUtil;

    @Resource
    private LockUtil lockUtil;

    @Resource
    private InstallerKeyReplaceConfig keyReplaceConfig;

    @Resource
    private BaseCache baseCache;

    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;

    @Resource
    private InstallerMqTransferConfig mqTransferConfig;

    @Autowired
    private ParkService parkService;

    @Resource
    private DataSetService dataSetService;

    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private InstallerUpdateConfig installerUpdateConfig;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    ThresholdUtils thresholdUtils;

    @Resource
    private InstallerExecuteSqlServiceImpl executeSqlService;

    @Resource(name = "EbuilderInstallerPoolExecutor")
    private ExecutorService ebuilderInstallerPoolExecutor;

    @Resource(name = "SystemEiDynamicTableHandleThreadPool")
    private ExecutorService systemEiDynamicTableHandleThreadPool;

    @Resource(name = "EBuilderSystemImportEcodePoolExecutor")
    private ExecutorService eBuilderSystemImportEcodePoolExecutor;

    @Resource(name = "EBuilderSystemEiReplaceColumnContentPoolExecutor")
    private ExecutorService eiReplaceColumnContentPoolExecutor;

    @Value("${installer.get.all.count:100}")
    private Integer allCount;

    @Resource
    private CommonRestService commonRestService;

    @Override
    public Map<String, List<Map<String, Object>>> parseDataMap(EbuilderInstallerContext installerContext){
        Map<String, List<Map<String, Object>>> dataMap = null;
        DataTransferEnum modeEnum = mqTransferConfig.getModeEnum();
        if (DataTransferEnum.ALL_MQ.equals(modeEnum)){
            // 直接通过mq传递数据
            dataMap = JSON.parseObject(installerContext.getDataMap(), new TypeReference<Map<String, List<Map<String, Object>>>>() {});
        } else if (DataTransferEnum.BIG_DATA_BY_FILE.equals(modeEnum)){
            // 通过文件传递数据
            Long dataFileId = installerContext.getDataFileId();
            // A missing file id returns null, not an empty map, so callers must handle null.
            if (Objects.isNull(dataFileId)){
                return null;
            }
            // The "can_parse_byte_01" flag in bigCacheParseSupport defaults to false when the map
            // or the key is missing. When it is true, the merged byte data is returned as is and
            // skips ImportUtils.rebuildDatas below.
            Boolean warGiveByteData = (Boolean) Optional.ofNullable(Optional.ofNullable(installerContext.getBigCacheParseSupport()).orElse(new HashMap<>()).get("can_parse_byte_01")).orElse(false);
            // Unconverted data is downloaded into a fresh temp dir and merged here. The finally
            // block removes that dir whether the merge succeeds or throws.
            if (!installerContext.getDataConverted()){
                File temDir = installerFileUtil.getTempDir();
                try {
                    File dataFile = installerFileUtil.downloadFile(temDir.getAbsolutePath(), installerContext.getDataFileId());
                    if (warGiveByteData){
                        return EiMapUtils.toMergeByteFile(dataFile);
                    }
                    dataMap = ImportUtils.toMergeJsonFileV2(dataFile, InstallerFileUtil.newFile(EbuilderInstallerConst.SYS_TMP_DIR, StringUtils.substringBefore(dataFile.getName(), ".")), true);
                } catch (Throwable e){
                    // Rethrown unchanged so the caller sees the failure. Temp dir cleanup still
                    // runs in finally.
                    throw e;
                } finally {
                    try {
                        // A failed delete is only logged, so it never hides the result or the
                        // original exception.
                        FileUtils.forceDelete(temDir);
                    } catch (Exception e){
                        logger.error("InstallerFileUtil#uploadData delete template file fail", e);
                    }
                }
            } else {
                if (warGiveByteData){
                    return installerFileUtil.fetchEiFileData(installerContext.getDataFileId());
                }
                String dataMapStr = installerFileUtil.fetchFileData(installerContext.getDataFileId());
                if (Objects.nonNull(dataMapStr)){
                    dataMap = JSON.parseObject(dataMapStr, new TypeReference<Map<String, List<Map<String, Object>>>>() {});
                }
            }
        } else if (DataTransferEnum.BIG_DATA_BY_DB.equals(modeEnum)) {
            dataMap = getDataMap(installerContext, ".zip");
        } else {
            // An unknown transfer mode leaves dataMap null. The new Exception is there only to
            // record a stack trace in the log.
            logger.error("\u4f20\u8f93\u6570\u636e\u7c7b\u65b9\u5f0f\u627e\u4e0d\u5230, \u4e0d\u6267\u884c\u89e3\u6790\u6570\u636e. ", new Exception());
        }

        // Null or empty maps are returned without rebuilding, so the result may be null.
        if(MapUtils.isEmpty(dataMap)){
            return dataMap;
        }
        dataMap = ImportUtils.rebuildDatas(dataMap);

        return dataMap;
    }

    public Map<String, List<Map<String, Object>>> getDataMap(EbuilderInstallerContext installerContext, String dataType) {
        // The app id is preferred. The new export id is used only when no app id is set.
        String exportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        String taskId = Util.null2String(installerContext.getTaskId());
        String tenantKey = installerContext.getTenantKey();
        String serviceName = installerContext.getServiceName();

        WeaResult<String> result = installerRpcService.getDataMap(tenantKey, serviceName, exportId, taskId, dataType);
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
        // Empty or absent RPC data yields an empty map, never null.
        if (StringUtils.isNotEmpty(result.getData())) {
            dataMap = JSON.parseObject(result.getData(), new TypeReference<Map<String, List<Map<String, Object>>>>() {});
        }
        return dataMap;
    }

    @Override
    public void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList,
                                 EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap,
                                 Map fileIdMap){
        handleForeignKey(dataMap, configList, installerContext, idMap, fileIdMap, false);
    }

    @Override
    public void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList,
                                 EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap,
                                 Map fileIdMap, Boolean noDefaultValue){
        // The peek writes IDGENERATOR back into each config whose primary key rule is blank, so
        // the caller's configs are changed. On duplicate eids the first rule wins. Keys match
        // case-insensitively.
        Map<String, String> pkGenRuleMap = configList.stream()
                .peek(x -> {
                    if (StringUtils.isBlank(x.getPrimaryKeyRule())){
                        x.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
                    }
                })
                .collect(Collectors.toMap(ExportConfig::getEId, ExportConfig::getPrimaryKeyRule, (k1, k2) -> k1, CaseInsensitiveMap::new));
        Long taskId = installerContext.getTaskId();

        StopWatch stopWatch = new StopWatch("\u5916\u952e\u5904\u7406\u8ba1\u65f6\u4efb\u52a1\u5f00\u542f,taskId:" + taskId);

        Map<String, Map<String, List<Object>>> foreignKeySkipCache = getForeignKeySkipCache(installerContext);

        if(logger.isInfoEnabled()){
            logger.info("TempLog:TaskId:{},idMap class is:{},handleForeignKey idMap all keySet is:{}", taskId, idMap.getClass(), com.alibaba.fastjson.JSON.toJSONString(idMap.keySet()));
        }
        for (ExportConfig config : configList) {
            String schema = config.getSchema();
            String eid = config.getEId();
            logger.info("TaskId:" + taskId + ",\u5f00\u59cb\u8fdb\u884c" + eid + "\u8868\u5916\u952e\u5904\u7406");
            EIReportUtil.importLog("### \u5f00\u59cb\u8fdb\u884c\u8868\u5916\u952e\u5904\u7406 & tableName: "+eid,null);

            try{
                List<Map<String, Object>> recordList = dataMap.get(eid);
                // The watch is started before any continue. The finally block stops it on every
                // path, so each table's timing is closed before the next start.
                stopWatch.start(eid + " \u8868\u5916\u952e\u5904\u7406, \u6570\u636e\u91cf:" + Optional.ofNullable(recordList).map(List::size).orElse(0));
                if (CollectionUtils.isEmpty(recordList)){
                    logger.info("TaskId:" + taskId + "," + eid + "\u8868\u6ca1\u6709\u8981\u63d2\u5165\u7684\u6570\u636e,\u8df3\u8fc7\u6267\u884c");
                    EIReportUtil.importLog(null, eid + "\u8868\u6ca1\u6709\u8981\u63d2\u5165\u7684\u6570\u636e,\u8df3\u8fc7\u6267\u884c");
                    continue;
                }

                // 处理json字段
                handleJsonColumn(recordList, config, idMap, pkGenRuleMap, fileIdMap, installerContext, configList);
                // JSON columns are already handled above, so a table with no foreign key config
                // still gets them.
                String foreignKey = config.getForeignKey();
                if (StringUtils.isBlank(foreignKey)){
                    logger.info("TaskId:" + taskId + "," + eid + "\u8868\u6ca1\u6709\u8981\u63d2\u5165\u7684\u6570\u636e\u6216\u65e0\u5916\u952e,\u8df3\u8fc7\u6267\u884c");
                    EIReportUtil.importLog(null, eid + "\u8868\u6ca1\u6709\u914d\u7f6e\u5916\u952e\u4fe1\u606f,\u8df3\u8fc7\u6267\u884c");
                    continue;
                }

                Map<String, Object> defaultValueMap = new CaseInsensitiveMap<>();
                // buildForeignMap fills defaultValueMap as a side effect. When noDefaultValue is
                // true those defaults are dropped afterwards, so no default fallback is applied
                // below.
                Map<String, String> foreignMap = buildForeignMap(foreignKey, defaultValueMap);
                if(Objects.nonNull(noDefaultValue) && noDefaultValue){
                    defaultValueMap = new CaseInsensitiveMap<>();
                }

                // The "$CONST" prefix also matches "$CONSTIFNULL", so both kinds are collected.
                List<String> constFields = new ArrayList<>();
                foreignMap.forEach((k, v) -> {
                    if(StringUtils.startsWith(v, "$CONST")){
                        constFields.add(k);
                    }
                });

                if (MapUtils.isEmpty(foreignMap)){
                    if(logger.isErrorEnabled()){
                        logger.error("TaskId:{},handleForeignKey,foreignMap is Null,eid:{},foreignKey:{}", taskId, eid, foreignKey);
                    }
                }
                for (Map<String, Object> record : recordList) {
                    // 常量字段
                    constFields.forEach(x -> {
                        // Existing values are never overwritten here. Only absent keys get an
                        // explicit null entry.
                        if(!record.containsKey(x)){
                            record.put(x, null);
                        }
                    });

                    for (Map.Entry<String, String> entry : foreignMap.entrySet()) {
                        String fieldName = entry.getKey();
                        String targets = entry.getValue();

                        if (StringUtils.equals("$appid$", targets)) {
                            // Long.parseLong throws when there is no app id and the export id is
                            // not numeric.
                            Long newValue = Objects.isNull(installerContext.getNewAppId()) ? Long.parseLong(installerContext.getNewExportId()) : installerContext.getNewAppId();
                            record.put(fieldName, newValue);
                            continue;
                        }

                        if (StringUtils.equals("$exportid$", targets)) {
                            record.put(fieldName, installerContext.getNewExportId());
                            continue;
                        }

                        // This check must come before the "$CONST" branch, because "$CONSTIFNULL"
                        // also starts with "$CONST". For example, "$CONSTIFNULL0$" sets "0" only
                        // when the field is null.
                        if (StringUtils.startsWith(targets, "$CONSTIFNULL")){
                            String constantValue = targets.replace("$CONSTIFNULL", "").replace("$", "");
                            if (Objects.isNull(record.get(fieldName))){
                                record.put(fieldName, constantValue);
                            }
                            continue;
                        }

                        if (StringUtils.startsWith(targets, "$CONST")){
                            // Every "$" is stripped. For example, "$CONSTabc$" gives "abc", and
                            // "$CONSTNULL$" gives null rather than the text "NULL".
                            String constantValue = targets.replace("$CONST", "").replace("$", "");
                            if ("NULL".equals(constantValue)){
                                record.put(fieldName, null);
                                continue;
                            }
                            record.put(fieldName, constantValue);
                            continue;
                        }

                        // Joins the listed fields' values with commas. For example, "a+b" with a=1
                        // and b=2 gives "1,2". A listed field that is missing or null throws a
                        // NullPointerException.
                        if (targets.contains("+")) {
                            String newValue = Arrays.stream(targets.split("\\+"))
                                    .filter(StringUtils::isNotBlank)
                                    .map(x -> record.get(x).toString())
                                    .collect(Collectors.joining(","));
                            record.put(fieldName, newValue);
                            continue;
                        }

                        Object oldValue = record.get(fieldName);
                        // Null values have nothing to map and never receive a default.
                        if (Objects.isNull(oldValue)) {
                            continue;
                        }

                        Object newValue = null;
                        // 获取转换后的新字段值
                        String[] targetTables = targets.split("\\|");
                        for (String target : targetTables) {
                            Map<Object, Object> changeMap = idMap.get(target);
                            if (!MapUtils.isEmpty(changeMap)){
                                // Each part of a comma-separated string is mapped on its own, and
                                // unmapped parts stay unchanged. For example, "11,12" with only 11
                                // mapped to 901 gives "901,12".
                                if (oldValue instanceof String && ((String) oldValue).contains(",")){
                                    String[] split = ((String) oldValue).split(",");
                                    boolean isNew = false;
                                    for (int i = 0; i < split.length; i++) {
                                        Object newPartValue = ImportUtils.getNewValue(changeMap, split[i], fieldName);
                                        if (newPartValue != null) {
                                            isNew = true;
                                            split[i] = String.valueOf(newPartValue);
                                        }
                                    }
                                    // If no part maps, newValue stays null and the next target
                                    // table is tried.
                                    if (isNew){
                                        newValue = String.join(",", split);
                                        record.put(fieldName, newValue);
                                    }
                                } else {
                                    newValue = ImportUtils.getNewValue(changeMap, oldValue, fieldName);
                                    if(newValue != null) {
                                        record.put(fieldName, newValue);
                                    }
                                }
                            }
                            // 如果找到新字段值
                            if (newValue != null) {
                                break;
                            }
                        }

                        // The default applies only to a positive whole number that was not mapped.
                        // It must also either be longer than 10 digits or have a single target
                        // table. isNumeric rejects signs, and isLong guards parseLong against
                        // values too large for a long.
                        boolean isPositive = false;
                        boolean lengthCondition = false;
                        if(StringUtils.isNumeric(String.valueOf(oldValue))) {
                            isPositive = NumberUtil.isLong(String.valueOf(oldValue)) && Long.parseLong(String.valueOf(oldValue)) > 0;
                            lengthCondition = String.valueOf(oldValue).length() > 10;
                        }
                        boolean isSingleTable = targetTables.length == 1;
                        // getConfigDetailBean() must not be null here. A missing backup config
                        // counts as an empty setting.
                        String sameTeamDefaultNull =  Optional.ofNullable(config.getConfigDetailBean().getBackupConfig()).orElse(new BackupConfig()).getSameTeamDefaultNull();
                        // 未找到新值且满足条件时使用外键默认值
                        if (isPositive
                                && (lengthCondition || isSingleTable)
                                && Objects.isNull(newValue)
                                && (!installerContext.getTheSameTeam() || StringUtils.isNotEmpty(sameTeamDefaultNull))
                                && defaultValueMap.containsKey(fieldName)
                                && !judgeForeignKeyDefaultSkip(config, record, fieldName, foreignKeySkipCache)
                        ) {
                            record.put(fieldName, defaultValueMap.get(fieldName));
                        }
                    }
                }
            }catch (Exception e){
                logger.error("TaskId:{},InstallerPublicService ==> handleForeignKey, table:{}, occur error:{}", taskId, schema + "." + eid, e.getMessage(), e);
                // 重新抛出异常
                throw e;
            } finally {
                stopWatch.stop();
            }
            logger.info("TaskId: {}, {}\u8868\u5916\u952e\u5904\u7406\u7ed3\u675f", taskId, eid);
        }

        // 输出耗时
        logger.info("\u5916\u952e\u5904\u7406\u8ba1\u65f6\u4efb\u52a1\u7ed3\u675f,StopWatch\u7ed3\u679c:{}", stopWatch.prettyPrint());
    }

}
