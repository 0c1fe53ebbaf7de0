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
import com.zalmevel.common.ei.utils.EiEnWithDecryptUtils;
import com.zalmevel.ebuilder.common.installer.common.enmus.KeyReplaceModeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.ModifySameDataModeEnum;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import cn.hutool.core.util.ObjectUtil;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.stream.Stream;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringEscapeUtils;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.map.execute.BaseCacheValueExecute;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import org.springframework.util.Assert;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import java.util.concurrent.ConcurrentHashMap;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallUpdateParams;
import cn.hutool.core.util.StrUtil;
import com.google.common.collect.Lists;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.ebuilder.common.installer.common.annotation.PassThrowingAop;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.ToResolveDataDto;
import com.zalmevel.ebuilder.common.installer.dto.RetryDataDTO;
import java.util.Iterator;
import java.util.function.Consumer;
import cn.hutool.core.util.ArrayUtil;
import com.zalmevel.common.ei.consts.EiConst;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.dto.EiDynamicTableMappingDTO;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import com.zalmevel.common.ei.config.CompareConfig;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BiFunction;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.installer.dto.EcodeAppBindDto;
import org.springframework.http.MediaType;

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
            Boolean warGiveByteData = Optional.ofNullable(Optional.ofNullable(installerContext.getBigCacheParseSupport()).orElse(new HashMap<>()).get("can_parse_byte_01")).orElse(false);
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
                                            Stream.of(Optional.ofNullable(dataMap.get("wfp_multilangset")).orElse(new ArrayList<>()),
                                                            Optional.ofNullable(dataMap.get("wfp_multilang_wfbase")).orElse(new ArrayList<>()))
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

    /**
     * 校验应用名称是否已存在
     *
     * @param name
     */
    private boolean checkEbdaAppNameExist(Object name, String appid, String importType, String publishkitGroupKey) {
        if (Objects.isNull(name)) {
            return true;
        }
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        // Single quotes in the name are doubled so the value stays inside its SQL string literal.
        // The tenant key comes from the RPC context and is inserted as it is.
        String sql = "select id from ebda_app where name = '" + name.toString().replace("'", "''") + "' and delete_type = 0 and tenant_key = '" + tenantKey + "'";

        List<Map<String, Object>> maps = executeDatasource("weaver-ebuilder-app-service", sql, publishkitGroupKey);
        // Returns true when the query yields at least one live row (delete_type = 0) for the
        // current tenant. A null name also counts as existing, so callers treat it as a conflict.
        if (logger.isInfoEnabled()) {
            logger.info("checkEbdaAppNameExist====>mpas：{}", JSON.toJSONString(maps));
        }
        if (Objects.nonNull(maps) && maps.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private List<Map<String, Object>> executeDatasource(String serviceName, String sql, String publishkitGroupKey) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(serviceName);
        // The SQL travels Base64-encoded inside the entity and is run against the logical data
        // source of the given service group.
        entity.setSql(Base64.encode(sql));
        entity.setSourceType(SourceType.LOGIC);
        // The group key is the publish-kit key only when the resolved service name counts as a
        // publish-kit server. Otherwise it is "0".
        entity
                .setGroupKey(ImportUtils.judgePublishKitServer(generalUtil.getRealServiceName(serviceName)) ? publishkitGroupKey : "0");
        Map<String, Object> resultMap = dataSetService.executeSql(entity);
        String status = String.valueOf(resultMap.get("status"));
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("records");
        // A FAIL status is logged with a stack trace but not thrown, so callers get whatever
        // "records" holds, which may be null.
        if ("FAIL".equals(status)) {
            logger.error("数据源执行sql异常" + resultMap.get("message"), new Exception());
        }
        if (logger.isInfoEnabled()) {
            logger.info("resultMap======:{}", JSONObject.toJSONString(resultMap));
        }
        return dataList;
    }

    private String removeTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        // With replace off, the value is cast rather than converted, so a non-String object throws
        // ClassCastException.
        if (!replace) {
            return (String)obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        // Only the last parenthesised part is checked. "App(2023-01-02 10:00:00)" becomes "App",
        // but "App(v2)" keeps its suffix and the parse failure is only logged.
        int leftIndex = str.lastIndexOf("(");
        int rightIndex = str.lastIndexOf(")");
        // The index must be greater than zero, so a string that starts with "(" is never trimmed.
        // The text after the last ")" is dropped along with the suffix.
        if (leftIndex > 0 && rightIndex > 0) {
            try {
                formatter.parse(str.substring(leftIndex + 1, rightIndex));
                str = str.substring(0, leftIndex);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return str;
    }

    private String removeAllTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        if (!replace) {
            return (String)obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        try {
            // Unlike removeTimeSuffix, this removes every "(yyyy-M-d H:m:s)" group anywhere in the
            // string. Single-digit parts are allowed, so "(2023-1-2 3:4:5)" also matches.
            String patternStr = "\\(\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}\\)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                str = str.replaceAll(patternStr, "");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return str;
    }

    @Override
    public void replaceBaseFieldData(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<String, Object> record,
            boolean insert) {
        // On insert, the creation fields get the current time and the current employee. On update
        // they are removed from the record, so existing values in the target row are kept.
        if (insert) {
            // The create time is only replaced when the config has no preserved old create time.
            if (Objects.isNull(exportConfig.getCreateTimeOld())) {
                String createTimeColumn = exportConfig.getCreateTimeColumn();
                // In every column setting below, a blank value means the built-in default column
                // names, "NO" (in any case) means leave the record alone, and anything else is a
                // comma-separated column list.
                if (StringUtils.isBlank(createTimeColumn)) {
                    this.replaceValue(record, DateUtil.formatDateTime(new Date()), "create_time");
                } else if (!"NO".equalsIgnoreCase(createTimeColumn)) {
                    this.replaceValue(record, DateUtil.formatDateTime(new Date()), createTimeColumn.split(","));
                }
            }

            String creatorColumn = exportConfig.getCreatorColumn();
            if (StringUtils.isBlank(creatorColumn)) {
                this.replaceValue(record, installerContext.getEmployeeId(), "creator", "creater");
            } else if (!"NO".equalsIgnoreCase(creatorColumn)) {
                this.replaceValue(record, installerContext.getEmployeeId(), creatorColumn.split(","));
            }
        } else {
            String createTimeColumn = exportConfig.getCreateTimeColumn();
            if (StringUtils.isBlank(createTimeColumn)) {
                record.remove("create_time");
            } else if (!"NO".equalsIgnoreCase(createTimeColumn)) {
                for (String column : createTimeColumn.split(",")) {
                    record.remove(column);
                }
            }

            String creatorColumn = exportConfig.getCreatorColumn();
            if (StringUtils.isBlank(creatorColumn)) {
                record.remove("creator");
                record.remove("creater");
            } else if (!"NO".equalsIgnoreCase(creatorColumn)) {
                for (String column : creatorColumn.split(",")) {
                    record.remove(column);
                }
            }
        }

        // Update time, updater and tenant key are set for both inserts and updates.
        String updateTimeColumn = exportConfig.getUpdateTimeColumn();
        if (StringUtils.isBlank(updateTimeColumn)) {
            this.replaceValue(record, DateUtil.formatDateTime(new Date()), "update_time",
                    "last_update_time", "modify_time");
        } else if (!"NO".equalsIgnoreCase(updateTimeColumn)) {
            this.replaceValue(record, DateUtil.formatDateTime(new Date()), updateTimeColumn.split(","));
        }

        String updaterColumn = exportConfig.getUpdaterColumn();
        if (StringUtils.isBlank(updaterColumn)) {
            this.replaceValue(record, installerContext.getEmployeeId(), "updater", "modifier");
        } else if (!"NO".equalsIgnoreCase(updaterColumn)) {
            this.replaceValue(record, installerContext.getEmployeeId(), updaterColumn.split(","));
        }

        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        if (StringUtils.isBlank(tenantKeyColumn)) {
            this.replaceValue(record, installerContext.getTenantKey(), "tenant_key");
        } else if (!"NO".equalsIgnoreCase(tenantKeyColumn)) {
            this.replaceValue(record, installerContext.getTenantKey(), tenantKeyColumn.split(","));
        }
    }

    /**
     * Only keys already present in the record are overwritten. A missing column is never added,
     * and a key with a null value is still replaced because containsKey is used.
     */
    private void replaceValue(Map<String, Object> map, Object replaceValue, String... keys) {
        for (String key : keys) {
            if (map.containsKey(key)) {
                map.put(key, replaceValue);
            }
        }
    }

    /**
     * Unlike replaceBaseFieldData, this adds values only when the record's value is null and the
     * target table's field list contains the column, compared without case. The record itself is
     * still looked up by the exact lowercase key.
     */
    @Override
    public void fillDefaultData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record) || CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        if ((Objects.isNull(record.get("creator")) && fieldList.stream()
                .anyMatch(field -> "creator".equalsIgnoreCase(field)))) {
            record.put("creator", installerContext.getEmployeeId());
        }
        if (Objects.isNull(record.get("create_time")) && fieldList.stream()
                .anyMatch(field -> "create_time".equalsIgnoreCase(field))) {
            record.put("create_time", DateUtil.formatDateTime(new Date()));
        }
        if (Objects.isNull(record.get("update_time")) && fieldList.stream()
                .anyMatch(field -> "update_time".equalsIgnoreCase(field))) {
            record.put("update_time", DateUtil.formatDateTime(new Date()));
        }
        if (Objects.isNull(record.get("tenant_key")) && fieldList.stream()
                .anyMatch(field -> "tenant_key".equalsIgnoreCase(field))) {
            record.put("tenant_key", installerContext.getTenantKey());
        }
        if (Objects.isNull(record.get("delete_type")) && fieldList.stream()
                .anyMatch(field -> "delete_type".equalsIgnoreCase(field))) {
            // The value 0 matches the delete_type = 0 filter used for live rows elsewhere in this
            // class.
            record.put("delete_type", 0);
        }
    }

    @Override
    public void fillUpdateData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record) || CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        if (Objects.isNull(record.get("update_time")) && fieldList.stream()
                .anyMatch(field -> "update_time".equalsIgnoreCase(field))) {
            record.put("update_time", DateUtil.formatDateTime(new Date()));
        }
    }

    @Override
    public void builderEbAppid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList,
            Map<String, Object> record) {
        if (MapUtils.isEmpty(record)) {
            return;
        }
        String ebappidConig = exportConfig.getEbappid();
        if (StringUtils.isEmpty(ebappidConig)) {
            return;
        }
        // 取新应用id，没有则用新exportId
        String exportId =
                installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        Object obj = baseCache.get("ebuilder-installer", "ebAppLicense:" + taskId + ":" + exportId);
        if (Objects.isNull(obj) || StringUtils.isEmpty(obj.toString())) {
            return;
        }

        // The ebappid config is stored Java-escaped, so it is unescaped before JSON parsing. It
        // supplies the target column name ("ebappid") and an optional JSON object of extra columns
        // ("rep_field").
        JSONObject jsonObject = JSONObject.parseObject(StringEscapeUtils.unescapeJava(ebappidConig));
        String ebappidField = jsonObject.getString("ebappid");
        String repField = jsonObject.getString("rep_field");

        try {
            JSONObject licenseJson = JSONObject.parseObject(obj.toString());
            if (Objects.isNull(licenseJson)) {
                logger.info("get license is empty");
                return;
            }
            String licenseCode = licenseJson.getString("license");
            logger.info("tmp===== record.containsKey(ebappidField)   :{}  fieldList :{}",
                    fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase), JSON.toJSONString(fieldList));
            // The license is written only when the table actually has the ebappid column. A null
            // ebappidField would throw here, and that failure falls through to the array branch.
            if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                record.put(ebappidField, licenseCode);
            }
            if (StringUtils.isNotEmpty(repField)) {
                // The rep_field entries are copied into the record unconditionally and overwrite
                // any existing values under those keys.
                Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                record.putAll(map);
            }
        } catch (Exception e) {
            logger.error("专项数组处理，taskid:{}, oddappid:{}, obj:{}", installerContext.getTaskId(), installerContext.getOldExportId(),
                    JSON.toJSONString(obj));
            // 专项包数组处理
            JSONArray licenseJsonArray = JSONArray.parseArray(obj.toString());
            if (Objects.isNull(licenseJsonArray)) {
                logger.info("get licenseArray is empty");
                return;
            }
            String oldExportId =
                    installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
            for (Object license : licenseJsonArray) {
                JSONObject licenseJson = JSONObject.parseObject(license.toString());
                String appid = licenseJson.getString("appId");
                // An entry without appId throws a NullPointerException. If several entries match,
                // the last one wins.
                if (appid.equalsIgnoreCase(oldExportId)) {
                    String licenseCode = licenseJson.getString("license");
                    if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                        record.put(ebappidField, licenseCode);
                    }
                    if (StringUtils.isNotEmpty(repField)) {
                        Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                        record.putAll(map);
                    }
                }
            }
        }
    }

    /**
     * 处理安装包中的角色：已存在的角色改用真实id
     */
    @Override
    @Deprecated
    public void handlePermission(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap,
            Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        List<Map<String, Object>> roleList = new ArrayList<>();
        List<Map<String, Object>> recordList = dataMap.get("auth_role");
        String lockKey = "Installer_Role_Map_Key:" + installerContext.getTaskId() + ":" + installerContext.getTenantKey();
        // The lock result is checked but does not gate the work. The loop runs even when the lock
        // was not obtained, and only a lock that was actually held is released.
        boolean locked = lockUtil.tryLock(lockKey);
        if (CollectionUtils.isEmpty(recordList)) {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            return;
        }
        try {
            for (Map<String, Object> record : recordList) {
                String roleName = Util.null2String(record.get("role_name"));
                // The role-name set is shared for the whole task through the cache. It marks names
                // already seen in earlier batches, so a new role is queued for insert only once.
                Set roleSet =
                        (Set) Optional.ofNullable(baseCache.get("ebuilder-installer", "rolePermissionMapKey:" + installerContext.getTaskId()))
                                .orElse(new HashSet<>());
                Boolean roleExist = true;
                if (!roleSet.contains(roleName)) {
                    roleExist = false;
                    roleSet.add(roleName);
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            "rolePermissionMapKey:" + installerContext.getTaskId(), roleSet,
                            installerContext.getTaskId().toString());
                }

                String sql = "select * from {$publicdb}." + "auth_role" + " where role_name='" + roleName.replace("'", "''") + "' and tenant_key = '"
                        + installerContext.getTenantKey() + "'";
                String statement = Base64.encode(sql);
                ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
                executeSqlEntity.setSourceType(SourceType.LOGIC);
                executeSqlEntity.setGroupKey(installerContext.getPublishkitGroupKey());
                executeSqlEntity.setSql(statement);
                executeSqlEntity.setGroupId("weaver-authority");
                Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
                if (MapUtils.isNotEmpty(map)) {
                    List<Map<String, Object>> roles = (List<Map<String, Object>>)map.get("records");
                    // Roles missing from the database are queued for insert only on their first
                    // appearance. A later duplicate name that is still not in the database is
                    // dropped.
                    if (CollectionUtils.isEmpty(roles) && !roleExist) {
                        roleList.add(record);
                        continue;
                    }
                    if (CollectionUtils.isEmpty(roles)) {
                        continue;
                    }
                    // 已经存在的角色，把idMap中指向新id的值改为真实id
                    Map<String, Object> existRole = roles.get(0);
                    String newId = Util.null2String(record.get("id"));
                    String realId = Util.null2String(existRole.get("id"));
                    Map<Object, Object> roleIdMap = idMap.get("auth_role");
                    if (MapUtils.isNotEmpty(roleIdMap)) {
                        for (Map.Entry<Object, Object> roleEntry : roleIdMap.entrySet()) {
                            Object key = roleEntry.getKey();
                            String value = Util.null2String(roleEntry.getValue());
                            if (StringUtils.equals(value, newId)) {
                                roleIdMap.put(key, realId);
                            }
                        }
                    }
                }
            }
            // auth_role is replaced with only the roles still to be inserted. If an exception
            // occurs first, dataMap is left unchanged.
            dataMap.put("auth_role", roleList);
        } catch (Exception exception) {
            logger.error("角色权限处理失败 => {}", exception.getMessage(), exception);
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
        }

    }

    /**
     * 过滤无效或超长的idmap并缓存
     */
    @Override
    public boolean cacheExportIdMap(List<ExportConfig> configList, EbuilderInstallerStatus installerStatus,
            Map<String, Map<Object, Object>> idMap) {
        Map<String, Map<Object, Object>> newIdMap = new HashMap<>();
        // peek writes IDGENERATOR back into configs that have a blank rule, so this also changes
        // the callers' config objects. Duplicate eIds keep the first entry, and lookup by table
        // name ignores case.
        Map<String, String> pkGenRuleMap = configList.stream().peek(x -> {
            if (StringUtils.isBlank(x.getPrimaryKeyRule())) {
                x.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
            }
        }).collect(Collectors.toMap(ExportConfig::getEId, ExportConfig::getPrimaryKeyRule, (k1, k2) -> k1, CaseInsensitiveMap::new));
        idMap.forEach((k, v) -> {
            Map<Object, Object> legalIdMapItem = new HashMap<>();
            if (MapUtils.isNotEmpty(v)) {
                for (Map.Entry<Object, Object> entry : v.entrySet()) {
                    // 过滤以下几种脏数据
                    // 过长的新数据将视为不合法数据直接剔除
                    if (Util.null2String(entry.getValue()).length() >= 50) {
                        continue;
                    }
                    // 原数据是数字、新数据不是数字时，新数据须符合该表主键规则的格式，否则剔除
                    if (NumberUtil.isNumber(Util.null2String(entry.getKey()))
                            && !NumberUtil.isNumber(Util.null2String(entry.getValue()))) {
                        Object newValue = entry.getValue();
                        String tablePkRule = pkGenRuleMap.get(k);
                        String tablePkValueRegex = EbInstallerIdRuleEnum.getRegexByIdRule(tablePkRule);
                        boolean matches = String.valueOf(newValue).matches("^" + tablePkValueRegex + "$");
                        if (matches) {
                            legalIdMapItem.put(entry.getKey(), entry.getValue());
                        }
                    } else {
                        legalIdMapItem.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Every table key is kept, even when all its entries were filtered out, so the result
            // can hold empty maps.
            newIdMap.put(k, legalIdMapItem);
        });
        // 缓存idmap
        String exportId = StringUtils.isNotBlank(installerStatus.getNewAppId()) ? installerStatus.getNewAppId() : installerStatus.getNewExportId();
        Map<String, Map<String, Boolean>> otherCheck = (Map) Optional.ofNullable(installerStatus.getOtherCheck()).orElse(new HashMap<>());
        // 判断大包idMap能否缓存成功
        Map<String, Boolean> bigCacheParseSupport = installerStatus.getBigCacheParseSupport();
        // parseSupport requires the main package flag and every special-package flag to be true,
        // with a missing flag counting as false. It is computed but not used for the caching
        // decision below.
        boolean parseSupport =
                Optional.ofNullable(bigCacheParseSupport.get("idMapFlag:task:export:service")).orElse(false);
        // 判断各个专项包idMap能否缓存成功
        parseSupport = parseSupport && otherCheck.values().stream()
                .allMatch(item -> Optional.ofNullable(item.get("idMapFlag:task:export:service")).orElse(false));
        // The cache key is task, export or app id, and service name. The returned value reports
        // only whether this cache write succeeded.
        Boolean cacheResult = EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer",
                "idMapFlag:" + installerStatus.getTaskId() + ":" + exportId + ":" + installerStatus.getServiceName(),
                ImportUtils.format(newIdMap), installerStatus.getTaskId());
        logger.info(" taskId:{} idMap缓存成功{},:{},appId:{},exportId:{}", installerStatus.getTaskId(), cacheResult, installerStatus.getTaskId(),
                installerStatus.getNewAppId(), installerStatus.getNewExportId());
        return cacheResult;
    }

    @Override
    public boolean cacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName, ExportConfig tableConfig, List<Map<String, Object>> originalRecordList) {
        Assert.notNull(taskId, "cacheOriginalCusIdmData taskId not allow null");
        Assert.notNull(newExportId, "cacheOriginalCusIdmData newExportId not allow null");
        Assert.notNull(serverName, "cacheOriginalCusIdmData serverName not allow null");
        if (Objects.nonNull(tableConfig)
                && Objects.nonNull(tableConfig.getConfigDetailBean())
                && Objects.nonNull(tableConfig.getConfigDetailBean().getCusIdmConfig())
                && StringUtils.isNotBlank(tableConfig.getConfigDetailBean().getCusIdmConfig().getIdmField())
                && CollectionUtils.isNotEmpty(originalRecordList)) {

            // The idm field config is a comma-separated list; names are used as split, without
            // trimming.
            List<String> cusIdmFieldList = Arrays.asList(tableConfig.getConfigDetailBean().getCusIdmConfig().getIdmField().split(","));
            // Merges into whatever is already cached under the same key, so repeated calls for
            // different tables accumulate into one entry instead of replacing it.
            Map<String, Map<String, Map<String, String>>> cusIdmDataMap = getCacheCusIdmDataMap(prefix, taskId, newExportId, serverName);
            String tableName = tableConfig.getEId();
            Map<String, String> pkMap = ImportUtils.getPkMap(tableConfig.getPrimaryKey());
            List<String> pkList = new ArrayList<>(pkMap.keySet());
            // Keys are case-insensitive so table names, primary key values and field names match
            // regardless of case.
            Map<String, Map<String, String>> tableCusIdmDataMap = Optional.ofNullable(cusIdmDataMap.get(tableName)).orElse(new CaseInsensitiveMap<>());

            originalRecordList.forEach(originalRecord -> {
                // A record whose key fields are all missing maps to an empty primary key string,
                // so such records overwrite one another.
                String pkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, originalRecord));
                CaseInsensitiveMap<String,String> cusFieldDataMap = new CaseInsensitiveMap<>();
                cusIdmFieldList.forEach(fieldName ->{
                    String cusIdmFieldValue = Util.null2String(originalRecord.get(fieldName));
                    if (StringUtils.isNotBlank(cusIdmFieldValue)){
                        cusFieldDataMap.put(fieldName, cusIdmFieldValue);
                    }
                });
                // Records with no non-blank custom field are skipped and leave any earlier entry
                // for the same key untouched.
                if(MapUtils.isNotEmpty(cusFieldDataMap)){
                    tableCusIdmDataMap.put(pkValue,cusFieldDataMap);
                }
            });
            cusIdmDataMap.put(tableName,tableCusIdmDataMap);
            String cusIdmKey = prefix + ":" + taskId + ":" + newExportId + ":" + serverName;
            BaseCacheValueExecute<Map<String, Map<String, String>>> valueExecute = new BaseCacheValueExecute<>();
            // The whole merged map is written back with a half-hour lifetime, restarting the
            // expiry of older tables too.
            return valueExecute.cacheValue("ebuilder-installer", cusIdmKey, cusIdmDataMap, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
        // Nothing to cache counts as success.
        return true;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getCacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName) {
        String originalCusIdmKey = prefix + ":" + taskId + ":" + newExportId + ":"+ serverName;
        BaseCacheValueExecute<Map<String, Map<String, String>>> valueExecute = new BaseCacheValueExecute<>();
        Object cacheValue = valueExecute.getCacheValue("ebuilder-installer", originalCusIdmKey);
        // A cache miss yields an empty, mutable, case-insensitive map, so callers can add to it
        // without a null check.
        Map<String, Map<String, Map<String, String>>> cusIdmDataMap = Objects.nonNull(cacheValue) ? (Map) cacheValue : new CaseInsensitiveMap<>();
        return cusIdmDataMap;
    }

    @Override
    public Map<String, Map<String, Map<Object,Object>>> getNowAllServerIdMap(EbuilderInstallerStatus installerStatus) {
        // A non-blank new app id takes precedence over the new export id in every cache key built
        // below.
        String exportId = StringUtils.isNotBlank(installerStatus.getNewAppId()) ? installerStatus.getNewAppId() : installerStatus.getNewExportId();
        //服务端id维护完整关系的idMap信息
        Map<String, Map<String, Map<Object,Object>>> allServerIdMap = new HashMap<>(); //最大的一个服务端总idMap 用此建立idMapping上下游的关系（我就是服务端）
        //服务端需要维护所有服务端idMap的serverlist
        String[] serviceArray = StringUtils.split(Util.null2String(baseCache.get("ebuilder-installer", "serviceList" + ":" + installerStatus.getTaskId() + ":" + exportId)), ",");
        logger.info("taskId:{} getNowAllServerIdMap relation server idMap: servicesListSize:{} servicesList:{}", installerStatus.getTaskId(), serviceArray.length, Arrays.stream(serviceArray).collect(Collectors.toList()));
        //需要等待所有服务端完成idMapping的回传，在这里卡死一下进度
        int gatherServerCount = 0;
        int gatherCount = 0;
        ArrayList<String> gatherServerList = new ArrayList<>();
        // An empty or missing service list would otherwise satisfy the loop condition at once and
        // return an empty map, hiding that no server was registered.
        if(serviceArray.length == 0){
            throw new IllegalArgumentException(" getNowAllServerIdMap with server arr is empty ");
        }
        if(serviceArray.length > 0){
            // Polls until every listed server has reported, either with an idMap or with an
            // installer status; each round recounts from zero, so a server counts only while its
            // entry is still in the cache.
            while (!NumberUtil.equals(serviceArray.length,gatherServerCount)) {
                logger.info("taskId:{} getNowAllServerIdMap gather all server idMap: {} ,gatherServerCount: {} ", installerStatus.getTaskId(), installerStatus.getServiceName(),gatherServerCount);
                // Fifty rounds of six seconds caps the wait at about five minutes before giving up
                // with the lists of servers that did and did not report.
                if (gatherCount >= 50) {
                    throw new RuntimeException(" gather all server idMap with long time , now success server: "+ gatherServerList.toString() + ", need all server " +Arrays.asList(serviceArray).toString());
                }
                //睡眠6s
                try {
                    // Sleeps before the first check as well, so even a fully ready set of servers
                    // costs at least six seconds.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    // The interrupt is turned into a RuntimeException and the thread's interrupt
                    // flag is not restored.
                    throw new RuntimeException(" gather all server idMap sleep error ");
                }
                gatherServerList = new ArrayList<>();
                gatherServerCount = 0;
                gatherCount++;
                for (String serverName : serviceArray) {
                    String serverIdMapKey = "idMapFlag" + ":" + installerStatus.getTaskId() + ":" + exportId + ":" + serverName;
                    Map<String,Map<Object,Object>> serverIdMap = (Map<String,Map<Object,Object>>)EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverIdMapKey);
                    if (!Objects.isNull(serverIdMap)) {
                        Map<String,Map<Object,Object>> convertOtherIdMap = new HashMap<>();
                        convertOtherIdMap = ImportUtils.format(serverIdMap);
                        allServerIdMap.put(serverName, convertOtherIdMap);
                        gatherServerCount++;
                        gatherServerList.add(serverName);
                    } else {
                        // A server with no idMap but some non-empty status counts as done, so it
                        // does not block the wait; a status of "fail" stops the whole gather at
                        // once.
                        String status = Util.null2String(baseCache.get("ebuilder-installer", serverName + ":" + "installerStatus" + ":" + installerStatus.getTaskId() + ":" + exportId));
                        if (StringUtils.isNotEmpty(status)) {
                            gatherServerList.add(serverName);
                            if("fail".equalsIgnoreCase(status)){
                                throw new RuntimeException(" gather all server idMap with server:"+serverName+" fail ");
                            }
                            gatherServerCount++;
                        }
                    }
                }
            }
        }
        return allServerIdMap;
    }

    @Override
    public Map<String, List<IdMappingRecordDTO>> getPackageIdMapping(EbuilderInstallerStatus installerStatus) {
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = new CaseInsensitiveMap<>();
        // Unlike getNowAllServerIdMap, this picks the app id whenever it is non-null, so an empty
        // app id is used as is.
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String taskId = installerStatus.getTaskId();
        // Records are read per server from the offline package cache; a miss yields an empty map
        // rather than null.
        String serverPackIdmKey = "updateIdMapperKeyImport" + ":" + taskId + ":" + newExportId + ":" + serviceName;
        List<IdMappingRecordDTO> packageIdMappingList =  new ArrayList<>();
        // 从缓存获取离线包中的id映射记录
        packageIdMappingList = Optional.ofNullable((List<IdMappingRecordDTO>) EiBaseCacheUtils.getCacheValueByKryo("ebuilder-installer", serverPackIdmKey, packageIdMappingList.getClass()))
                .orElse(new ArrayList<>());
        // Groups the flat record list by table name, keeping the cached order within each table.
        packageIdMappingList.forEach(item ->{
            String tableName = item.getTableName();
            List<IdMappingRecordDTO> mappingRecordDTOS = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>());
            mappingRecordDTOS.add(item);
            packageIdMapping.put(tableName, mappingRecordDTOS);
        });
        return packageIdMapping;
    }

    @Override
    public Map<String, Map<String, String>> getExistUpdateIdMap(EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap,Map<String, List<IdMappingRecordDTO>> packageIdMapping) {
        String taskId = installerStatus.getTaskId();
        StopWatch stopWatch = new StopWatch("TaskId:" + taskId + ",获取存在即更新IdMap,getExistUpdateIdMap 耗时统计:");
        Map<String, Map<String, String>> tableExistIdMap = new CaseInsensitiveMap<>();
        String exportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        installerStatus.getServiceName();
        installerStatus.getTenantKey();
        installerStatus.getIetype();

        stopWatch.start("获取离线包中的 id 链路信息");
        // An empty or null mapping passed in is reloaded from the cache, so callers may pass null
        // to trigger the lookup.
        packageIdMapping = MapUtils.isEmpty(packageIdMapping) ? getPackageIdMapping(installerStatus) :  packageIdMapping;
        stopWatch.stop();
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tableExistSourceIdMap = new CaseInsensitiveMap<>();
        Map<String, List<String>> tableOnceCommonIdMap = new CaseInsensitiveMap<>();
        stopWatch.start("离线包中的id链路数据处理");
        // Fills the three maps passed to it: existing source ids go to the first query, ids marked
        // once go to the second.
        preCommonRecordInfo(configList, recordMap, packageIdMapping, commonRecordIdMap, tableExistSourceIdMap,tableOnceCommonIdMap);
        stopWatch.stop();
        //1. 同租户公用，查询出数据，进行映射
        if (MapUtils.isNotEmpty(tableExistSourceIdMap)) {
            stopWatch.start("同租户公用数据处理001");
            // The final flag selects once-style handling; both passes write into the same result
            // map, so the second can override the first for the same table and id.
            commonRecordQuery(installerStatus, tableExistSourceIdMap, packageIdMapping, tableExistIdMap, false);
            stopWatch.stop();
        }
        //2. 同租户公用，按 once 方式查询并映射
        if (MapUtils.isNotEmpty(tableOnceCommonIdMap)) {
            stopWatch.start("同租户公用数据处理002");
            commonRecordQuery(installerStatus, tableOnceCommonIdMap, packageIdMapping, tableExistIdMap, true);
            stopWatch.stop();
        }
        logger.info(stopWatch.prettyPrint());
        return tableExistIdMap;
    }

    /**
     * Looks up which existing records of each table should be updated instead of inserted, and
     * marks those source ids in the cache as held by this task. A task whose source id another
     * task still holds waits, then fails.
     */
    private void commonRecordQuery(EbuilderInstallerStatus installerStatus, Map<String, List<String>> tableExistSourceIdMap, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, Map<String, String>> tableExistIdMap, boolean withExportId) {
        String taskId = installerStatus.getTaskId();
        String exportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String tenantKey = installerStatus.getTenantKey();
        String ietype = installerStatus.getIetype();

        String handleKey = "install_tenant_key_table_lock_key:" + tenantKey;
        // A failed tryLock does not stop the query; only a lock that was taken is released in the
        // finally block.
        boolean locked = lockUtil.tryLock(handleKey);

        try {
            int size = tableExistSourceIdMap.keySet().size();

            Map<String, List<String>> lockKeyMap = new HashMap<>(size);
            List<CompletableFuture<Map<String, Map<String, String>>>> taskList = new ArrayList<>(size);
            Map<String, Map<String, String>> tmpTableExistIdMap = new ConcurrentHashMap<>(size);

            tableExistSourceIdMap.forEach((eid, tableSourceIdList) -> {
                String tableLockKeyPrefix = handleKey + ":" + eid;
                Map<String, String> sourceIdToProcessingMap = getSourceIdMapByCache(tableLockKeyPrefix);

                List<String> tableLockKeyList = new ArrayList<>(tableSourceIdList.size());
                // 处理表内已经处理过的数据，或者未处理的数据情况，检查是否有其他任务正在处理表中数据
                for (String sourceId : tableSourceIdList) {
                    String tableDataLockKey = tableLockKeyPrefix + ":" + sourceId;
                    String processing = sourceIdToProcessingMap.getOrDefault(sourceId, null);
                    int waitCount = 0;
                    // Another task holds this source id when the cached value is non-empty; it is
                    // stored as "taskId:message", so the part before the first colon identifies
                    // the owner.
                    while (StringUtils.isNotEmpty(processing)) {
                        String[] split = processing.split(":");
                        String lockTaskId = split[0];
                        // A mark left by the same task does not block, so a retried or re-entered
                        // run of one task never waits on itself.
                        if (lockTaskId.equals(taskId)) {
                            break;
                        }
                        // Waiting is capped at five polls of six seconds each, about 30 seconds
                        // per source id, before the install fails with the holder's message.
                        if (waitCount >= 5) {
                            // The message drops the text after the last colon, so the reply shows
                            // the holder's task id and description but not the trailing id list.
                            String message = processing.substring(0, processing.lastIndexOf(":"));
                            throw new EbInstallerException(EbInstallerErrorEnum.INSTALL_UPDATE_HANDLE_CHECK_EXCEPTION.getCode(), message + ",请稍后重试...");
                        }
                        try {
                            Thread.sleep(1000 * 6L);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(" getExistUpdateIdMap " + eid + " sleep error ");
                        }
                        // The cache is read again after each sleep, so a mark that expired or was
                        // cleared ends the wait.
                        sourceIdToProcessingMap = getSourceIdMapByCache(tableLockKeyPrefix);
                        processing = sourceIdToProcessingMap.getOrDefault(sourceId, null);
                        waitCount++;
                    }
                    tableLockKeyList.add(tableDataLockKey);
                    // The same list object is put each time, so the map holds every lock key of
                    // this eid once its loop finishes.
                    lockKeyMap.put(eid, tableLockKeyList);
                }

                // One query per table runs on the installer pool, and all of them are joined below
                // before the method returns.
                taskList.add(AsyncUtil.async(() -> {
                    Map<String, Map<String, String>> eidExistSourceIdMap = new CaseInsensitiveMap();
                    Map<String, String> existSourceIdMap = new HashMap<>();
                    try {
                        // Pool imports skip the remote lookup, so their table gets an empty map
                        // and every record counts as new.
                        if (installerStatus.isPollImport()) {
                            logger.info("应用池迁入跳过公有数据链路查询,taskId:{},eid:{},pollImport:{},", taskId, eid, installerStatus.isPollImport());
                        } else {
                            WeaResult<Map<String, String>> mapWeaResult = withExportId ? installerRpcService.queryExistUpdateIdMapBySourceId(tenantKey, ietype, eid, tableSourceIdList, exportId) : installerRpcService.queryExistUpdateIdMapBySourceId(tenantKey, ietype, eid, tableSourceIdList);
                            if (mapWeaResult.getCode() == WeaResultCodeEnum.SUCCESS.getCode()) {
                                existSourceIdMap = mapWeaResult.getData();
                            } else {
                                logger.error("getExistUpdateIdMap.queryImportIdBySourceId end, taskId:{}, msg:{} ", taskId, mapWeaResult.getMsg(), new Exception());
                            }
                        }
                    } catch (Exception e) {
                        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "eid:" + eid + " com.zalmevel.ebuilder.common.installer.service.impl.InstallerCommonServiceImpl.commonRecordQuery", "com.zalmevel.ebuilder.common.installer.service.impl.InstallerCommonServiceImpl", e, "");
                        // The failure is logged for the task and then rethrown, so the combined
                        // future completes exceptionally and join throws.
                        throw e;
                    }
                    eidExistSourceIdMap.put(eid, existSourceIdMap);
                    return eidExistSourceIdMap;
                }, ebuilderInstallerPoolExecutor));
            });

            // 获取查询结果
            CompletableFuture.allOf(taskList.toArray(new CompletableFuture[0])).whenComplete((res, th) -> {
                taskList.forEach(taskResult -> {
                    // getNow is safe here because allOf has completed, so each future is already
                    // done.
                    Map<String, Map<String, String>> resItem = taskResult.getNow(new CaseInsensitiveMap());
                    Map<String, String> existIdMap = new HashMap<>();
                    resItem.forEach((tableName, existSourceIdMap) -> {
                        if (MapUtils.isNotEmpty(existSourceIdMap)) {
                            List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>());
                            Map<Object, List<IdMappingRecordDTO>> tableSourceIdMap = new HashMap<>();
                            tableIdMapping.forEach(item -> {
                                Object sourceId = item.getSourceId();
                                // Keys are built from String.valueOf on both sides, so a numeric
                                // source id in the package matches the string key from the remote
                                // call.
                                List<IdMappingRecordDTO> list = Optional.ofNullable(tableSourceIdMap.get(String.valueOf(sourceId))).orElse(new ArrayList<>());
                                list.add(item);
                                tableSourceIdMap.put(String.valueOf(sourceId), list);
                            });
                            existSourceIdMap.forEach((sourceId, importId) -> {
                                List<IdMappingRecordDTO> recordDTOList = Optional.ofNullable(tableSourceIdMap.get(String.valueOf(sourceId))).orElse(new ArrayList<>());
                                // Every package record sharing a source id is mapped by its own
                                // import id to the one existing id, e.g. import ids 11 and 12 with
                                // source 7 both map to the id found for 7.
                                recordDTOList.forEach(recordDTO -> existIdMap.put(Objects.isNull(recordDTO) ? sourceId : String.valueOf(recordDTO.getImportId()), importId));
                            });
                        }
                        // Every table gets an entry, even when nothing exists, so callers can tell
                        // a table with no hits from one that was never queried.
                        tmpTableExistIdMap.put(tableName, existIdMap);
                    });
                });
            }).join();

            tableExistIdMap.putAll(tmpTableExistIdMap);

            if (MapUtils.isNotEmpty(lockKeyMap)) {
                Map<String, List<String>> tableLockKeyToSourceIdsMap = new HashMap<>(64);

                lockKeyMap.forEach((tableName, tableLockList) -> {
                    tableLockList.forEach(tableLockKey -> {
                        // Splitting at the last colon gives back the per-table prefix and the
                        // source id, e.g. "...:tenant:eidA:42" becomes "...:tenant:eidA" and "42".
                        int index = tableLockKey.lastIndexOf(":");
                        String lockKey = tableLockKey.substring(0, index);
                        String sourceId = tableLockKey.substring(index + 1);
                        List<String> sourceIds = new ArrayList<>();
                        sourceIds.add(sourceId);
                        // putIfAbsent returns the earlier list, so later source ids are added to
                        // the list already stored under that prefix.
                        List<String> existingList = tableLockKeyToSourceIdsMap.putIfAbsent(lockKey, sourceIds);
                        if (CollectionUtils.isNotEmpty(existingList)) {
                            existingList.add(sourceId);
                        }
                    });

                    // This map is shared across tables and rewritten for each table, so entries
                    // already written may be written again with the current table name.
                    for (Map.Entry<String, List<String>> entry : tableLockKeyToSourceIdsMap.entrySet()) {
                        // The cached value begins with taskId followed by a colon, which is the
                        // format the wait loop above reads back. The mark expires after half an
                        // hour.
                        EiBaseCacheUtils.cacheValue("ebuilder-installer", entry.getKey(),
                                taskId + ":任务正在处理表{" + tableName + "}中数据:" + entry.getValue(),
                                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
                    }
                });
                List<String> cacheKey = new ArrayList<>(tableLockKeyToSourceIdsMap.keySet());
                String serverExistUpdateKey = "install_update_server_exist_update_keys:" + taskId + ":" + exportId + ":" + serviceName;
                // Lock keys from earlier calls of the same task, export and service are kept along
                // with the new ones, so the whole set can be found under one key.
                List<String> recordLockKeyList = (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverExistUpdateKey)).orElse(new ArrayList<>());
                cacheKey.addAll(recordLockKeyList);
                EiBaseCacheUtils.cacheValue("ebuilder-installer", serverExistUpdateKey, cacheKey, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            }
        } finally {
            if (locked) {
                lockUtil.unLock(handleKey);
            }
        }
    }

    /**
     * Splits each config's records into two groups: existing-update records go into
     * tableExistSourceIdMap, and once-common records go into tableOnceCommonIdMap, both keyed by
     * eid.
     */
    private static void preCommonRecordInfo(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap, Map<String, List<IdMappingRecordDTO>> packageIdMapping, Map<String, List<Object>> commonRecordIdMap, Map<String, List<String>> tableExistSourceIdMap, Map<String, List<String>> tableOnceCommonIdMap) {
        for (ExportConfig config : configList) {
            String eid = config.getEId();
            boolean tkCommon = StringUtils.isNotEmpty(config.getExistUpdate());
            boolean onceCommon = ImportUtils.judgeOnceCommon(config);
            // A config may use only one common mode, so having both is rejected.
            if (tkCommon && onceCommon) {
                throw new IllegalArgumentException("eid:{" + config.getEId() + "} with one more common config tkCommon:{" + tkCommon + "} onceCommon:{" + onceCommon + "}");
            }
            if (tkCommon) {
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                // If import ids are duplicated, the last mapping wins.
                Map<Object, IdMappingRecordDTO> tableImportIdMap = tableIdMapping.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
                List<Map<String, Object>> tableRecords = Optional.ofNullable(recordMap.get(eid)).orElse(new ArrayList<>());
                List<String> existUpdateSourceId = new ArrayList<>();
                tableRecords.forEach(record -> {
                    if (ImportUtils.judgeExistUpdate(record, config, commonRecordIdMap)) {
                        String recordPkValue = String.valueOf(record.get(config.getPrimaryKey()));
                        IdMappingRecordDTO recordIdMapping = tableImportIdMap.get(recordPkValue);
                        // Records with no package mapping fall back to their own primary key value
                        // as the source id.
                        existUpdateSourceId.add(Objects.isNull(recordIdMapping) ? recordPkValue : String.valueOf(recordIdMapping.getSourceId()));
                    }
                });
                if (CollectionUtils.isNotEmpty(existUpdateSourceId)) {
                    tableExistSourceIdMap.put(eid, existUpdateSourceId);
                }
            }
            if (onceCommon) {
                List<IdMappingRecordDTO> tableIdMapping = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
                Map<Object, IdMappingRecordDTO> tableImportIdMap = tableIdMapping.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
                List<Map<String, Object>> tableRecords = Optional.ofNullable(recordMap.get(eid)).orElse(new ArrayList<>());
                List<String> existUpdateSourceId = new ArrayList<>();
                // Once-common tables take every record, without the existing-update filter.
                tableRecords.forEach(record -> {
                    String recordPkValue = String.valueOf(record.get(config.getPrimaryKey()));
                    IdMappingRecordDTO recordIdMapping = tableImportIdMap.get(recordPkValue);
                    existUpdateSourceId.add(Objects.isNull(recordIdMapping) ? recordPkValue : String.valueOf(recordIdMapping.getSourceId()));
                });
                if (CollectionUtils.isNotEmpty(existUpdateSourceId)) {
                    tableOnceCommonIdMap.put(eid, existUpdateSourceId);
                }
            }
        }
    }

    @Override
    public void cacheSubModuleCommonRecord(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        // Null sets are stored as empty ones, so readers can tell "nothing common" apart from a
        // missing cache entry.
        EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverSubModuleCommonRecordKey, Optional.ofNullable(params.getSetCommonRecord()).orElse(new HashSet<>(0)), params.getTaskId());

        String serverTableSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName() + ":table";
        EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverTableSubModuleCommonRecordKey, Optional.ofNullable(params.getTableCommonRecordSet()).orElse(new CaseInsensitiveMap()), params.getTaskId());
    }

    @Override
    public List<String> getSupplementCommonRecord(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        // This reads the same key that cacheSubModuleCommonRecord writes as a Set, so the cast to
        // List matches only values stored as lists by other writers.
        return (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverSubModuleCommonRecordKey)).orElse(new ArrayList<>());
    }

    @Override
    public Set<String> getSupplementCommonRecordNew(CommonRecordParams params) {
        String serverSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName();
        return (Set<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverSubModuleCommonRecordKey)).orElse(new HashSet<>(0));
    }

    @Override
    public Map<String, Set<String>> getTableSupplementCommonRecord(CommonRecordParams params) {
        String serverTableSubModuleCommonRecordKey = "install_update_server_sub_common_record_keys:" + params.getTaskId() + ":" + params.getExportId() + ":" + params.getModuleName() + ":table";
        Object value = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverTableSubModuleCommonRecordKey);
        if (value == null) {
            // Null means nothing was cached for this task, export and module, which is different
            // from an empty map.
            return null;
        }
        return (Map<String, Set<String>>) value;
    }

    @Override
    public List<Map<String, Object>> filterTableCommonRecord(CommonRecordParams params) {
        // commonRecord must not be null; it is read without a null check.
        Set<String> commonRecord = params.getSetCommonRecord();
        List<Map<String, Object>> eidAllRecordList = Optional.ofNullable(params.getEidAllRecordList()).orElse(new ArrayList<>());
        String primaryKey = params.getPrimaryKey();
        List<Map<String, Object>> eidCommonRecordList = new ArrayList<>();
        List<Map<String, Object>> filterTableRecordList = new ArrayList<>();
        Set<String> handleTableRecord = new HashSet<>();
        eidAllRecordList.forEach(record -> {
            String strPkValue = Util.null2String(record.get(primaryKey));
            // Common records are set aside here and claimed under the lock below, so that
            // concurrent calls on the same eid cannot both take them.
            if (commonRecord.contains(strPkValue)) {
                eidCommonRecordList.add(record);
                return;
            }
            if (!handleTableRecord.contains(strPkValue)) {
                filterTableRecordList.add(record);
                handleTableRecord.add(strPkValue);
            }
        });
        List<String> executeCommonRecord = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(eidCommonRecordList)) {
            String lockKey = "install_update_same_eid_common_record_lock:" + params.getTaskId() + ":" + params.getEid();
            boolean locked = lockUtil.tryLock(lockKey);

            // Failing to get the lock throws rather than waiting, so the caller must retry.
            if (!locked) {
                throw new RuntimeException(" filterSameTaskCommonRecord table:{" + params.getEid() + "} lock error");
            }

            try {
                String existHandleCommonDataKey = "install_update_same_eid_common_record_key:" + params.getTaskId() + ":" + params.getEid();
                Set<String> existHandleCommonRecord = new HashSet<>((List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", existHandleCommonDataKey)).orElse(new ArrayList<>()));
                eidCommonRecordList.forEach(record -> {
                    String strPkVal = Util.null2String(record.get(primaryKey));
                    if (!handleTableRecord.contains(strPkVal) && !existHandleCommonRecord.contains(strPkVal)) {
                        filterTableRecordList.add(record);
                        existHandleCommonRecord.add(strPkVal);
                        handleTableRecord.add(strPkVal);
                        executeCommonRecord.add(strPkVal);
                    }
                });
                // The claimed set is written back while the lock is still held; the lock and the
                // key both use the task id and eid.
                EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", existHandleCommonDataKey, new ArrayList<>(existHandleCommonRecord), params.getTaskId());
            } finally {
                lockUtil.unLock(lockKey);
            }
        }
        params.setHandleTableRecord(new ArrayList<>(handleTableRecord));
        // Common ids with no matching row in this table are still reported as executed. The size
        // check is only a shortcut, because duplicate rows can make the sizes match even when some
        // ids are missing.
        if (eidCommonRecordList.size() != commonRecord.size()) {
            Set<String> needHandleCommonRecord = new HashSet<>(eidCommonRecordList.size());
            for (Map<String, Object> record : eidCommonRecordList) {
                needHandleCommonRecord.add(Util.null2String(record.get(primaryKey)));
            }
            for (String noExist : commonRecord) {
                if (!needHandleCommonRecord.contains(noExist)) {
                    executeCommonRecord.add(noExist);
                }
            }
        }
        params.setExecuteCommonRecord(executeCommonRecord);
        return filterTableRecordList;
    }

    @Override
    public void checkTaskWithLongTime(String taskId) {
        String baseInfoStr = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", "baseInfo:" + taskId));
        if (StringUtils.isBlank(baseInfoStr)) {
            throw new IllegalArgumentException(" baseInfoStr is empty, maybe task with long time");
        }
    }

    @Override
    public void cacheTableExecuteCommonRecord(CommonRecordParams params) {
        List<String> executeCommonRecord = Optional.ofNullable(params.getExecuteCommonRecord()).orElse(new ArrayList<>());
        String taskId = params.getTaskId();
        String eid = params.getEid();
        if (CollectionUtils.isNotEmpty(executeCommonRecord)) {
            String lockKey = "install_update_same_eid_handle_record_complete_lock:" + taskId;
            boolean locked = lockUtil.tryLock(lockKey);

            if (!locked) {
                throw new RuntimeException(" cacheTableExecuteCommonRecord lock error");
            }

            try {
                String executeCommonRecordKey = "install_update_same_eid_handle_record_complete_key:" + taskId;
                // The map is case-insensitive, so eids that differ only in letter case share one
                // list.
                Map<String, List<String>> existExecuteCommonRecord = (Map<String, List<String>>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer", executeCommonRecordKey)).orElse(new CaseInsensitiveMap());
                List<String> existTableRecord = Optional.ofNullable(existExecuteCommonRecord.get(eid)).orElse(new ArrayList<>());
                existTableRecord.addAll(executeCommonRecord);
                existExecuteCommonRecord.put(eid, existTableRecord);
                EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", executeCommonRecordKey, existExecuteCommonRecord, taskId);
            } finally {
                lockUtil.unLock(lockKey);
            }
        }
    }

    @Override
    public void checkAllCommonRecordDone(String taskId, Map<String, Set<String>> commonRecord) {
        Set<String> existCommonTableSet = commonRecord.keySet();
        if (existCommonTableSet.isEmpty()) {
            return;
        }
        int tryNumber = 0;
        //common处理记录
        long notHandle = 0L;
        // The first pass runs with no pause. Each later pass sleeps first, and from the 30th retry
        // it throws with the count that was still pending.
        do {
            if (tryNumber != 0) {
                if (tryNumber >= 30) {
                    throw new RuntimeException(" checkAllCommonRecordDone with long time , notHandle count:{" + notHandle + "}");
                }
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(" checkAllCommonRecordDone sleep error ");
                }
            }
            // The count is reset on every pass, so only the latest snapshot of the completion list
            // decides whether to loop again.
            notHandle = 0;
            // The same per-task lock guards writers of the completion key, so the snapshot read
            // here is never half updated. If the lock cannot be taken, the method fails at once
            // rather than waiting.
            String lockKey = "install_update_same_eid_handle_record_complete_lock:" + taskId;
            boolean locked = lockUtil.tryLock(lockKey);
            if (!locked) {
                throw new RuntimeException(" cacheTableExecuteCommonRecord lock error");
            }
            try {
                String executeCommonRecordKey = "install_update_same_eid_handle_record_complete_key:" + taskId;
                // When nothing is cached yet, a case-insensitive empty map is used, so every
                // listed record counts as pending.
                Map<String, List<String>> executeCommonRecordMap = Optional.ofNullable((Map<String, List<String>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", executeCommonRecordKey)).orElse(new CaseInsensitiveMap<>());
                for (String eid : commonRecord.keySet()) {
                    Set<String> tableCommonRecord = commonRecord.get(eid);
                    Set<String> executeCommonRecord = new HashSet<>(Optional.ofNullable(executeCommonRecordMap.get(eid)).orElse(new ArrayList<>()));
                    // Adds the record ids of this eid that are not yet in the completion list. For
                    // example, records {a,b,c} with [a] completed adds 2.
                    notHandle += tableCommonRecord.stream().filter(item -> !executeCommonRecord.contains(item)).count();
                }
            } finally {
                lockUtil.unLock(lockKey);
            }
            tryNumber++;
        } while (notHandle > 0L);
    }

    @Override
    public Object getTaskExistUpdateNewId(String taskId, Object recordSourceId, Object recordId, Object newRecordId) {
        Object result = newRecordId;
        String lockKey = "install_update_server_exist_update_keys:" + taskId;
        boolean lock = lockUtil.tryLock(lockKey);
        try {
            String paramKey = lockKey + ":update_exist_new";
            String taskAddOnlyStr = Util.null2String(baseCache.get("ebuilder-installer", paramKey));
            // The mapping is kept as a JSON string of source id -> new id. An absent or blank
            // cache value yields an empty map.
            Map<String, String> taskAddOnlyMap = Optional.ofNullable(JSON.parseObject(taskAddOnlyStr, new TypeReference<Map<String, String>>() {
            })).orElse(new HashMap<>());
            String existNewRecordId = taskAddOnlyMap.get(String.valueOf(recordSourceId));
            if (StringUtils.isNotBlank(existNewRecordId)) {
                result = ImportUtils.convertKey(existNewRecordId, newRecordId.getClass());
            } else {
                taskAddOnlyMap.put(String.valueOf(recordSourceId), String.valueOf(newRecordId));
                // Only a first registration rewrites the cache entry, with a half-hour lifetime.
                baseCache.set("ebuilder-installer", paramKey,JSON.toJSONString(taskAddOnlyMap), GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            }
            return result;
        } finally {
            // The lock is released only when this call acquired it.
            if (lock) {
                lockUtil.unLock(lockKey);
            }
        }
    }

    @Override
    public EbuilderInstallUpdateParams getEbuilderInstallCacheParams(String[] serviceArray, EbuilderInstallerStatus installerStatus) {
        return this.getEbuilderInstallUpdateParams(serviceArray, installerStatus);
    }

    @Override
    public EbuilderInstallUpdateParams getEbuilderInstallUpdateParams(String[] serviceArray, EbuilderInstallerStatus installerStatus) {
        String taskId = installerStatus.getTaskId();
        // newAppId takes precedence over newExportId in every key built from it. The same rule is
        // repeated in the clear methods, so their keys match.
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        EbuilderInstallUpdateParams installCacheParams = new EbuilderInstallUpdateParams();
        Arrays.stream(serviceArray).forEach(serverName -> {
            //自定义updateAddOnly
            String serverCustomParamsKey = "install_update_server_custom_params:" + taskId + ":" + newExportId + ":" + serverName;
            String serverCustomParamsStr = Util.null2String(baseCache.get("ebuilder-installer", serverCustomParamsKey));
            Map<String, Object> serverCustomParams = Optional.ofNullable(JSON.parseObject(serverCustomParamsStr, new TypeReference<Map<String, Object>>() {
            })).orElse(new HashMap<>());
            // Each nested map is fetched from the result, or created, and then set back. This lets
            // all servers in the loop collect into the same map.
            Map<String, Map<String, Object>> serverCustomParamsMap = Optional.ofNullable(installCacheParams.getServerCustomParamsMap()).orElse(new HashMap<>());
            serverCustomParamsMap.put(serverName, serverCustomParams);
            installCacheParams.setServerCustomParamsMap(serverCustomParamsMap);

            String serverInsertAllKeysKey = "install_insert_server_all_keys:" + taskId + ":" + newExportId + ":" + serverName;
            Object cacheValueInsertAllKey = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverInsertAllKeysKey);
            Map<String, List<IdMappingRecordDTO>> serverUpdateIeRecordMap = Optional.ofNullable(installCacheParams.getServerUpdateIeRecordMap()).orElse(new HashMap<>());
            serverUpdateIeRecordMap.put(serverName, Optional.ofNullable((List<IdMappingRecordDTO>) cacheValueInsertAllKey).orElse(new ArrayList<>()));
            // Insert-all keys win over update-all keys. The update-all entry is read only when no
            // insert-all entry exists for this server. With neither, the server maps to an empty
            // list.
            if (Objects.nonNull(cacheValueInsertAllKey)) {
                installCacheParams.setServerUpdateIeRecordMap(serverUpdateIeRecordMap);
            } else {
                String serverUpdateAllKeysKey = "install_update_server_all_keys:" + taskId + ":" + newExportId + ":" + serverName;
                Object cacheValueUpdateAllKey = EiBaseCacheUtils.getCacheValue("ebuilder-installer", serverUpdateAllKeysKey);
                serverUpdateIeRecordMap = Optional.ofNullable(installCacheParams.getServerUpdateIeRecordMap()).orElse(new HashMap<>());
                serverUpdateIeRecordMap.put(serverName, Optional.ofNullable((List<IdMappingRecordDTO>) cacheValueUpdateAllKey).orElse(new ArrayList<>()));
                installCacheParams.setServerUpdateIeRecordMap(serverUpdateIeRecordMap);
            }
            //ieRecord缓存
            String currIdmKey = "updateIdMapperKeyCurr:" + taskId + ":" + newExportId + ":" + serverName;
            Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-installer", currIdmKey);
            List<IdMappingRecordDTO> currIdMapping = Optional.ofNullable((List<IdMappingRecordDTO>) cacheValue).orElse(new ArrayList<>());
            Map<String, List<IdMappingRecordDTO>> serverCurrIeRecordMap = Optional.ofNullable(installCacheParams.getServerCurrIeRecordMap()).orElse(new HashMap<>());
            serverCurrIeRecordMap.put(serverName, currIdMapping);
            installCacheParams.setServerCurrIeRecordMap(serverCurrIeRecordMap);
            //动表
            String serverDynamicTableKey = "install_update_server_dynamic_table_map:" + taskId + ":" + newExportId + ":" + serverName;
            String serverDynamicTableKeyStr = Util.null2String(baseCache.get("ebuilder-installer", serverDynamicTableKey));
            Map<String, String> dynamicTableMap = Optional.ofNullable(JSON.parseObject(serverDynamicTableKeyStr, new TypeReference<Map<String, String>>() {
            })).orElse(new HashMap<>());
            Map<String, Map<String, String>> serverDynamicTableMap = Optional.ofNullable(installCacheParams.getServerDynamicTableMap()).orElse(new HashMap<>());
            serverDynamicTableMap.put(serverName, dynamicTableMap);
            installCacheParams.setServerDynamicTableMap(serverDynamicTableMap);
            String serverAllExportIdMapKey = "install_server_all_export_id_map:" + taskId + ":" + newExportId + ":" + serverName;
            String serverAllExportIdStr = Util.null2String(baseCache.get("ebuilder-installer", serverAllExportIdMapKey));
            Map<String, List<String>> serverAllExportIdMap = Optional.ofNullable(installCacheParams.getServerAllExportIdInfoList()).orElse(new HashMap<>());
            // This cache value is a JSON array of export ids. It is stored under the server name.
            serverAllExportIdMap.put(serverName, Optional.ofNullable(JSON.parseObject(serverAllExportIdStr, new TypeReference<List<String>>() {
            })).orElse(new ArrayList<>()));
            installCacheParams.setServerAllExportIdInfoList(serverAllExportIdMap);
        });
        return installCacheParams;
    }

    @Override
    public void clearInstallCheckCacheClear(Long taskId, EbuilderInstallUpdateParams installUpdateParams) {
    }

    @Override
    public List<String> clearInstallCusOnlyCheckKeyMap(EbuilderInstallerStatus installerStatus) {
        List<String> clearItemList = new ArrayList<>();
        String taskId = installerStatus.getTaskId();
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String serverCusOnlyCheckKey = "install_update_only_check_key:" + taskId + ":" + newExportId + ":" + serviceName;
        String cusOnlyCheckKey = Util.null2String(baseCache.get("ebuilder-installer", serverCusOnlyCheckKey));
        if (StringUtils.isNotBlank(cusOnlyCheckKey)) {
            String key = "install_update_only_check_key:" + serviceName + ":" + cusOnlyCheckKey;
            boolean del = baseCache.del("ebuilder-installer", key);
            clearItemList.add("taskId:{" + taskId + "} clearInstallCusOnlyCheckKeyMap key:{" + key + "} del:{" + del + "}");
        }
        return clearItemList;
    }

    @Override
    public List<String> clearInstallUpdateExistRecordLock(EbuilderInstallerStatus installerStatus) {
        List<String> clearItemList = new ArrayList<>();
        String taskId = installerStatus.getTaskId();
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
        String serviceName = installerStatus.getServiceName();
        String serverExistUpdateKey = "install_update_server_exist_update_keys:" + taskId + ":" + newExportId + ":" + serviceName;
        List<String> recordLockKeyList = (List<String>) Optional.ofNullable(EiBaseCacheUtils.getCacheValue("ebuilder-installer",serverExistUpdateKey)).orElse(new ArrayList<>());
        recordLockKeyList.forEach(recordLockKey -> {
            boolean del = baseCache.del("ebuilder-installer", recordLockKey);
            clearItemList.add("taskId:{" + taskId + "} clearInstallUpdateExistRecordLock key:{" + recordLockKey + "} del:{" + del + "}");
        });
        return clearItemList;
    }

    @Override
    public void cacheMultiDataMap(EbuilderInstallerStatus installerStatus,Map<String, List<Map<String, Object>>> dataMap,List<ExportConfig> configList) {
        // Only configs whose multiForeignKey is non-empty and not "1" (compared
        // case-insensitively) are kept here. cacheMutiIdMap keeps "1" as well.
        List<String> multiConfig = configList.stream().filter(t -> StringUtils.isNotEmpty(t.getMultiForeignKey()) && !t.getMultiForeignKey().equalsIgnoreCase("1")).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, List<Map<String, Object>>> multiDataMap = dataMap.entrySet().stream().filter(entry -> multiConfig.contains(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(CollectionUtils.isEmpty(multiConfig) || MapUtils.isEmpty(multiDataMap)) { return;}
        String lockKey = "idMapFlag-dataLock:" + installerStatus.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try{
            Object cacheData = baseCache.get("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId());
            if(Objects.nonNull(cacheData)){
                Map<String, List<Map<String, Object>>> cacheDataMap = (Map<String, List<Map<String, Object>>>) cacheData;
                // Merging appends rows, so rows already cached for an eid are kept and the new
                // rows are added after them.
                multiDataMap.forEach((key, value) -> cacheDataMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(value));
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId(), cacheDataMap,installerStatus.getTaskId());
                logger.info("get datamap value1 is {}", cacheDataMap);
            }else{
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","dataMapFlag:" + installerStatus.getTaskId(),multiDataMap, installerStatus.getTaskId());
                logger.info("get datamap value2 is {}", multiDataMap);
            }
        }finally {
            if(locked){lockUtil.unLock(lockKey);}
        }
    }

    @Override
    public void cacheMutiIdMap(EbuilderInstallerStatus installerStatus,Map<String, Map<Object, Object>> idMap,List<ExportConfig> configList) {
        // Every config with a non-empty multiForeignKey qualifies, including "1".
        List<String> multiConfig = configList.stream().filter(t -> StringUtils.isNotEmpty(t.getMultiForeignKey())).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, Map<Object, Object>> multiIdMap = idMap.entrySet().stream().filter(entry -> multiConfig.contains(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(CollectionUtils.isEmpty(multiConfig) || MapUtils.isEmpty(multiIdMap)) { return;}
        String lockKey = "idMapFlagidLock:" + installerStatus.getTaskId();
        boolean locked = lockUtil.tryLock(lockKey);
        try{
            Object cacheId =baseCache.get("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId());
            if(Objects.nonNull(cacheId)){
                Map<String, Map<Object, Object>> cacheIdMap = (Map<String, Map<Object, Object>>) cacheId;
                // Merging uses putAll, so for an old id already cached, the mapping from this call
                // replaces the earlier one.
                multiIdMap.forEach((key, value) -> cacheIdMap.computeIfAbsent(key, k -> new HashMap<>()).putAll(value));
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId(),cacheIdMap, installerStatus.getTaskId());
                logger.info("get idmap value1 is {}", cacheIdMap);
            }else{
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer","idMapFlag:" + installerStatus.getTaskId(),multiIdMap,installerStatus.getTaskId());
                logger.info("get idmap value2 is {}",multiIdMap);
            }
        }finally {
            if(locked){lockUtil.unLock(lockKey);}
        }
    }

    @Override
    public void cacheOrgRelatedKey(EbuilderInstallerContext installerContext,Map<String, Map<Object, Object>> idMap, List<ExportConfig> configList) {
        Map<String, Map<String, List<Object>>> foreignKeySkipCacheMap = Optional.ofNullable(getForeignKeySkipCache(installerContext)).orElse(new HashMap<>());
        List<ExportConfig> orgRelatedConfigList = Optional.ofNullable(configList).orElse(new ArrayList<>())
                .stream()
                .filter(config -> StringUtils.isNotEmpty(config.getOrgConfig()))
                .collect(Collectors.toList());

        // Only configs with an org config take part. Eids with no cached skip map are left
        // unchanged and are not added.
        Optional.ofNullable(orgRelatedConfigList).orElse(new ArrayList<>()).forEach(config -> {
            String eId = config.getEId();
            Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(eId)).orElse(new HashMap<>());
            Map<String, List<Object>> tableforeignKeySkipMap = Optional.ofNullable(foreignKeySkipCacheMap.get(eId)).orElse(new HashMap<>());
            tableforeignKeySkipMap.forEach((fieldName, olddataIds) -> {
                List<Object> newDataIds = new ArrayList<>();
                Optional.ofNullable(olddataIds).orElse(new ArrayList<>()).forEach(oldDataId -> {
                    Object newDataId = tableIdMap.get(oldDataId);
                    newDataIds.add(newDataId);
                });
                // Replacing the value of an existing key while iterating does not change the map's
                // structure.
                tableforeignKeySkipMap.put(fieldName, newDataIds);
            });
        });
        setForeignKeySkipCache(installerContext, foreignKeySkipCacheMap);
    }

    /**
     * Returns true only when the config has an org config and the record's primary key value is
     * listed for this field under the config's eid.
     */
    private boolean judgeForeignKeyDefaultSkip(ExportConfig config, Map<String, Object> record, String fieldName,Map<String, Map<String, List<Object>>> foreignKeySkipMap) {
        if (StringUtils.isEmpty(config.getOrgConfig())) {
            return false;
        }
        String primaryKey = config.getPrimaryKey();
        Object pkvalue = record.get(primaryKey);
        Map<String, List<Object>> tableForeignKeySkipMap = Optional.ofNullable(foreignKeySkipMap.get(config.getEId())).orElse(new HashMap<>());
        List<Object> foreignKeySkipIds = Optional.ofNullable(tableForeignKeySkipMap.get(fieldName)).orElse(new ArrayList<>());
        return foreignKeySkipIds.contains(pkvalue);
    }

    private Map<String, Map<String, List<Object>>> getForeignKeySkipCache(EbuilderInstallerContext installerContext) {
        // oldExportId is used when it is not blank, otherwise oldAppId. getForeignKeySkipCache and
        // setForeignKeySkipCache must build identical keys, so this rule and the key format must
        // change together in both.
        String exportId = StringUtils.isNotBlank(installerContext.getOldExportId()) ? installerContext.getOldExportId() : Util.null2String(installerContext.getOldAppId());
        // This cache lives in the "ebuilder" region, not "ebuilder-installer". A blank or missing
        // value parses to an empty map.
        String authFiledHandledCaches = Util.null2String(baseCache.get("ebuilder","auth_filed_handled_cache_key:" + installerContext.getServiceName() + ":" + exportId + ":" + installerContext.getTaskId()));
        Map<String, Map<String, List<Object>>> authFiledHandledCacheList = Optional.ofNullable(JSON.parseObject(authFiledHandledCaches, new TypeReference<Map<String, Map<String, List<Object>>>>() {
        })).orElse(new HashMap<>());
        return authFiledHandledCacheList;
    }

    private void setForeignKeySkipCache(EbuilderInstallerContext installerContext, Map<String, Map<String, List<Object>>> authFiledHandledCacheList) {
        String exportId = StringUtils.isNotBlank(installerContext.getOldExportId()) ? installerContext.getOldExportId() : Util.null2String(installerContext.getOldAppId());
        // The structure is stored as a JSON string, which is the form getForeignKeySkipCache
        // parses. The task id is passed on to the cache manager along with the value.
        EiBaseCacheUtils.installerCacheAndManage("ebuilder", "auth_filed_handled_cache_key:" + installerContext.getServiceName() + ":" + exportId + ":" + installerContext.getTaskId(), JSON.toJSONString(authFiledHandledCacheList), installerContext.getTaskId().toString());
    }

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
        tableOrgConfigs = Optional.ofNullable(tableOrgConfigs).orElse(new ArrayList<>());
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
            Optional.ofNullable(recordList).orElse(new ArrayList<>()).forEach(new Consumer<CaseInsensitiveMap<String, Object>>() {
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

    @Override
    public void cacheMultiModuleDataMap(EbuilderInstallerContext installerContext,
                                        Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        Long taskId = installerContext.getTaskId();
        // The application id, when present, takes precedence over the export id in the cache key.
        String newExportId = Objects.nonNull(installerContext.getNewAppId()) ? String.valueOf(installerContext.getNewAppId()) : installerContext.getNewExportId();
        String cacheDataMapKey = "MULTI_MODULE_DATA_MAP_CACHE_KEY:" + taskId + ":" + newExportId + ":" + installerContext.getServiceName();
        Map<String, List<Map<String, Object>>> readingCacheDataMap = new CaseInsensitiveMap<>();
        for (ExportConfig config : configList) {
            String eid = config.getEId();
            // Only configs with a multi foreign key are cached; a config that has data but no such
            // key is logged and skipped.
            if (StringUtils.isBlank(config.getMultiForeignKey())) {
                logger.error("TaskId:{},InstallerCommonService-->cacheMultiModuleDataMap eid:{},config.getMultiForeignKey() is null", taskId, eid);
                continue;
            }
            // A config with no data still adds its eid with a null value, so the map is not empty
            // and is cached.
            readingCacheDataMap.put(eid, dataMap.get(eid));
        }
        if (MapUtils.isNotEmpty(readingCacheDataMap)) {
            logger.info("TaskId:{},,InstallerCommonService-->cacheMultiModuleDataMap-->readingCacheDataMap is not null,readingCacheDataMap keySet is :{}", taskId, readingCacheDataMap.keySet());
            EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", cacheDataMapKey, readingCacheDataMap, taskId.toString());
        } else {
            logger.error("TaskId:{},InstallerCommonService-->cacheMultiModuleDataMap-->readingCacheDataMap is null!", taskId);
        }
    }

    /**
     * 合并所有服务的上下文对象
     *
     * @param ctxParam 上下文所需参数对象
     * @param allServerContext 所有服务，按名称分组的上下文信息集合
     * @return EI跨服务上下文对象
     */
    private SystemEiCrossContext mergeAllServerContext(EiCrossCtxParam ctxParam, Map<String, SystemEiEachServerContext> allServerContext) {
        String taskId = ctxParam.getTaskId();
        Map<String, Object> customCrossServerMap = new HashMap<>();
        Map<String, String> dynamicTableNameMapping = new HashMap<>();
        Map<String, Map<Object, Object>> allServerIdMap = new CaseInsensitiveMap<>();
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = new CaseInsensitiveMap<>();
        Map<String, String> strMappingMap = new HashMap<>();
        String currServerName = ctxParam.getNowServerName();
        // 注意：先合并其它服务的数据，再最后合并当前服务的数据
        for (Map.Entry<String, SystemEiEachServerContext> contextEntry : allServerContext.entrySet()) {
            String serverName = contextEntry.getKey();
            SystemEiEachServerContext context = contextEntry.getValue();
            if (serverName.equals(currServerName)) {
                continue;
            }
            mergeAllServerContext(context, customCrossServerMap, dynamicTableNameMapping, allServerIdMap, taskId, serverName, serverIdMap, strMappingMap);
        }
        // If the current service has no context, only an error is logged and an empty id map is
        // recorded for it.
        mergeAllServerContext(allServerContext.get(currServerName), customCrossServerMap, dynamicTableNameMapping, allServerIdMap, taskId, currServerName, serverIdMap, strMappingMap);
        SystemEiCrossContext result = new SystemEiCrossContext(allServerIdMap, dynamicTableNameMapping, customCrossServerMap);
        result.setServerIdMap(serverIdMap);
        result.setStrMappingMap(strMappingMap);
        return result;
    }

    private static void mergeAllServerContext(SystemEiEachServerContext context, Map<String, Object> customCrossServerMap, Map<String, String> dynamicTableNameMapping, Map<String, Map<Object, Object>> allServerIdMap, String taskId, String serverName, Map<String, Map<String, Map<Object, Object>>> serverIdMap, Map<String, String> strMappingMap) {
        // The empty default means serverIdMap gets an entry for every service, including ones
        // whose context is null.
        Map<String, Map<Object, Object>> map = new CaseInsensitiveMap<>();
        if (Objects.nonNull(context)) {
            customCrossServerMap.putAll(context.getCustomCrossServerMap());
            dynamicTableNameMapping.putAll(context.getDynamicTableNameMapping());
            strMappingMap.putAll(Optional.ofNullable(context.getStrMappingMap()).orElse(new HashMap<>()));
            map = Optional.ofNullable(context.getIdMap()).orElse(new CaseInsensitiveMap<>());
            if (MapUtils.isNotEmpty(map)) {
                for (Map.Entry<String, Map<Object, Object>> mapEntry : map.entrySet()) {
                    String tableName = mapEntry.getKey();
                    Map<Object, Object> value = Optional.ofNullable(mapEntry.getValue()).orElse(new HashMap<>());
                    if (MapUtils.isNotEmpty(value)) {
                        // Per-table id maps from different services are combined into one; later
                        // services overwrite equal old ids. The first service's map object is
                        // stored as is and is then modified by later merges.
                        if (allServerIdMap.containsKey(tableName)) {
                            Map<Object, Object> targetMap = allServerIdMap.get(tableName);
                            targetMap.putAll(value);
                            allServerIdMap.put(tableName, targetMap);
                        } else {
                            allServerIdMap.put(tableName, value);
                        }
                    }
                }
            }
        } else {
            logger.error("TaskId:{},mergeAllServerContext SystemEiEachServerContext is Null,server is:{}", taskId, serverName);
        }
        serverIdMap.put(serverName, map);
    }

    private Map<String, SystemEiEachServerContext> multiServerExecute(EiCrossCtxParam ctxParam, String[] serviceArray) {
        int gatherServerCount = 0;
        int gatherCount = 0;
        String taskId = ctxParam.getTaskId();
        ArrayList<String> gatherServerList = new ArrayList<>();
        Map<String, SystemEiEachServerContext> allServerContext = new CaseInsensitiveMap<>();
        String redisKey = "SYSTEM_EI_CROSS_SERVER_INFO_CACHE_KEY:" + taskId + ":" + ctxParam.getNewExportId() + ":";
        String serviceWillTimeoutRedisKey = "service_will_timeout:" + taskId + ":" + ctxParam.getNewExportId();
        boolean flag = baseCache.containsKey("ebuilder-installer", serviceWillTimeoutRedisKey);
        Integer controller = allCount;
        // With the default allCount of 100 the timeout marker lives 3 * (100 - 10) = 270 seconds.
        // That is slightly less than 100 polls of 3 seconds, so the marker expires before the poll
        // budget is used up.
        int Time = 3 * (controller - 10);
        if (!flag) {
            baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
        }

        // Polls every 3 seconds until the number of services counted as done in one pass equals
        // the number of requested services. Each pass recounts from zero.
        while (!NumberUtil.equals(serviceArray.length, gatherServerCount)) {
            logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,gatherServerCount: {} ", taskId, ctxParam.getNowServerName(), gatherServerCount);
            String cache = getIsRenewAndErrorServiceCache(taskId, ctxParam.getNewExportId());
            Boolean isRenew = getIsRenewByCache(cache);
            String errorService = getErrorServiceByCache(cache);
            // 超时标记已失效且控制器要求续期时，增加可等待次数并重新设置超时标记
            flag = baseCache.containsKey("ebuilder-installer", serviceWillTimeoutRedisKey);
            // isRenew is three-state: true extends the wait only once the marker has expired,
            // false stops the whole import, and null means no decision has been made.
            if (!flag && ObjectUtil.isNotNull(isRenew) && isRenew) {
                controller = controller + allCount;
                baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
                logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,controller renew after is : {} ", taskId, ctxParam.getNowServerName(), controller);
            }
            if (ObjectUtil.isNotNull(isRenew) && !isRenew) {
                throw new EbInstallerException(EbInstallerErrorEnum.END_IMPORT_THREAD_ERROR, " end import by " + errorService + ", now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
            }
            // 控制器未给出结果时，达到次数后默认续期
            if (gatherCount >= controller && ObjectUtil.isNull(isRenew)) {
                controller = controller + allCount;
                baseCache.set("ebuilder-installer", serviceWillTimeoutRedisKey, 1, Time);
                logger.info("TaskId:{} getCrossServerContext gather all server context: {} ,default renew after is : {} ", taskId, ctxParam.getNowServerName(), controller);
            }
            if (gatherCount >= thresholdUtils.getMultiServerFinalThresholdControl()) {
                throw new RuntimeException(" gather all server context with long time , now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
            }
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(" gather all server context sleep error ");
            }
            gatherServerList = new ArrayList<>();
            gatherServerCount = 0;
            gatherCount++;
            for (String serverName : serviceArray) {
                // 控制器返回值不为空且为false时，表示任务已被终止
                cache = getIsRenewAndErrorServiceCache(taskId, ctxParam.getNewExportId());
                isRenew = getIsRenewByCache(cache);
                errorService = getErrorServiceByCache(cache);
                if (ObjectUtil.isNotNull(isRenew) && !isRenew) {
                    throw new RuntimeException(" end import by " + errorService + ", now success server: " + gatherServerList + ", need all server " + Arrays.asList(serviceArray));
                }
                String status = Util.null2String(baseCache.get("ebuilder-installer", serverName + ":" + "installerStatus" + ":" + taskId + ":" + ctxParam.getNewExportId()));
                if (StringUtils.isNotEmpty(status) && "fail".equalsIgnoreCase(status)) {
                    throw new RuntimeException(" gather all server context with server:" + serverName + " fail ");
                }
                // A context already gathered is reused; otherwise it is read from the cache under
                // the per-service key.
                SystemEiEachServerContext serverContext = Optional.ofNullable(allServerContext.get(serverName))
                        .orElse((SystemEiEachServerContext) EiBaseCacheUtils.getCacheValue("ebuilder-installer", redisKey + serverName));
                logger.info("TaskId:{} getCrossServerContext server:{}, contextNoNull:{}", taskId, serverName, Objects.nonNull(serverContext));
                // 放宽一定的限制，只要上下文数据不为空即可
                if (Objects.nonNull(serverContext)) {
                    if (MapUtils.isNotEmpty(serverContext.getIdMap())) {
                        allServerContext.put(serverName, serverContext);
                    } else {
                        logger.error("TaskId:{},{} of serverContext is Null", taskId, serverName);
                    }
                    gatherServerCount++;
                    gatherServerList.add(serverName);
                } else if (StringUtils.isNotEmpty(status)) {
                    // 未收集到上下文但已有状态：失败则终止，否则视为该服务已完成
                    gatherServerList.add(serverName);
                    if ("fail".equalsIgnoreCase(status)) {
                        throw new RuntimeException(" gather all server context with server:" + serverName + " fail ");
                    } else {
                        gatherServerCount++;
                    }
                }
            }
        }
        return allServerContext;
    }

    /**
     * 处理已经存在数据的关联改变
     * @param installerContext     导入上下文对象
     * @param exportConfigs        导出配置列表
     * @param idMap                导入id映射map
     * @param dataMap              数据对象map
     * @param tablePkList          表主键列表
     * @param beforeFkReplace      是否在fk替换之前
     * @param compareNeedUpdateDataMap 需要更新的对象
     * @param compareNoHandleDataMap 忽略的非更新数据
     * @param existsForeignUpdateRelEid   关联关系被更新的模块集合
     */
    @Override
    public void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs,
                                          Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList,
                                          Boolean beforeFkReplace, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap,
                                          Map<String, List<Map<String, Object>>> compareNoHandleDataMap,
                                          List<String> existsForeignUpdateRelEid) {
        Map<String, List<String>> reverseForeignTableMap = new CaseInsensitiveMap<>(exportConfigs.size());
        List<ExportConfig> compareExportConfigs;
        // The phase before foreign-key replacement compares configs whose columns carry
        // "$before$;" or contain no foreign key. The phase after replacement handles the rest that
        // use foreign keys. The reverse foreign-table map is built only in the second phase.
        if (beforeFkReplace) {
            compareExportConfigs = exportConfigs.stream()
                    // 比较字段含$before$;或不含外键字段的配置
                    .filter(x -> StringUtils.isNotBlank(x.getCompareColumns()))
                    .filter(x -> x.getCompareColumns().contains("$before$;") || !compareColumnContainsFk(x))
                    .collect(Collectors.toList());
        } else {
            compareExportConfigs = exportConfigs.stream()
                    .filter(x -> {
                        String tableFkConfig = x.getForeignKey();
                        String tableName = x.getEId();
                        buildForeignTableMap(tableFkConfig);
                        buildReverseForeignTableMap(tableFkConfig, tableName, reverseForeignTableMap);
                        return StringUtils.isNotBlank(x.getCompareColumns());
                    })
                    // 比较字段含外键字段且不含$before$;的配置
                    .filter(this::compareColumnContainsFk)
                    .filter(s->!s.getCompareColumns().contains("$before$;"))
                    .collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(compareExportConfigs)) {
            String lockKey = "Installer_compare_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            // The compare runs under a per-tenant, per-import-type lock; when the lock is not
            // obtained the work still runs, and only a lock that was obtained is released.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                // 根据比较字段查询当前表存在数据
                Map<String, Map<Object, Object>> newIdMap = new CaseInsensitiveMap<>();
                queryCurrentTableCompare(installerContext, compareExportConfigs, newIdMap, dataMap, tablePkList, idMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap, existsForeignUpdateRelEid);
                existsForeignUpdateRelEid = existsForeignUpdateRelEid.stream().distinct().collect(Collectors.toList());
            } finally {
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        }
    }

    /**
     * 比较字段为外键字段且该表的关联关系已被更新时，用idMap中的新值替换记录中的比较字段值
     * @param compareColumnNoFkField 比较字段是否不是外键字段
     * @param eid 名称
     * @param compareColumnList 比较字段列表
     * @param fkTableMap 外键配置
     * @param tableNeedCompareData 当前表需比较的数据
     * @param existsForeignUpdateRelEid 关联关系被更新的模块集合
     * @param idMap 关联关系
     */
    @Override
    public void compareUseFkFieldTableWithFkCompare(boolean compareColumnNoFkField, String eid, List<String> compareColumnList,
                                                    Map<String, List<String>> fkTableMap, List<Map<String, Object>> tableNeedCompareData,
                                                    List<String> existsForeignUpdateRelEid, Map<String, Map<Object, Object>> idMap) {
        // Only applies when compare columns are foreign keys and a referenced table's ids were
        // remapped in this run. Each value is replaced by the first mapped id found among the
        // referenced tables, in list order. Values with no mapping are left as they are.
        if(!compareColumnNoFkField && existsForeignUpdateRelEid.contains(eid)) {
            for (String compareField : compareColumnList) {
                List<String> fkTable = Optional.ofNullable(fkTableMap.get(compareField)).orElse(new ArrayList<>());
                for (Map<String, Object> record : tableNeedCompareData) {
                    Object oldValue = record.get(compareField);
                    Object newValue = null;
                    for (String tableName : fkTable) {
                        Map<Object, Object> stringObjectMap = Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
                        newValue = stringObjectMap.get(oldValue);
                        if (Objects.nonNull(newValue)) {
                            break;
                        }
                    }
                    if (Objects.nonNull(newValue)) {
                        record.put(compareField, newValue);
                    }
                }
            }
        }
    }

    /**
     * 处理已经存在数据
     *
     * @param installerContext         导入上下文对象
     * @param idMap                    导入id映射map
     * @param dataMap                  数据对象map
     * @param compareExportConfigs     导出配置列表
     * @param newIdMap                 当前库已存在数据的ID映射map
     * @param beforeFkReplace          是否在fk替换之前
     * @param reverseForeignTableMap   反向外键表映射map
     * @param existsForeignUpdateRelEid 关联关系被更新的模块集合
     * @param compareNoHandleDataMap   不需要新增的数据集合
     * @param compareNeedUpdateDataMap 需要更新的数据集合
     */
    private void existDataHandle(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> compareExportConfigs, Map<String, Map<Object, Object>> newIdMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid) {
        for (ExportConfig compareExportConfig : compareExportConfigs) {
            existDataHandle(installerContext, idMap, dataMap, compareExportConfig, newIdMap, compareNeedUpdateDataMap, compareNoHandleDataMap, beforeFkReplace, reverseForeignTableMap, existsForeignUpdateRelEid, new HashSet<>(), new HashMap<>());
        }
        existsForeignUpdateRelEid = existsForeignUpdateRelEid.stream().distinct().collect(Collectors.toList());
    }

    private void existDataHandle(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, ExportConfig compareExportConfig, Map<String, Map<Object, Object>> newIdMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid, Set<Object> removeIds, Map<Object, Object> tmpIdMap) {
        String eId = compareExportConfig.getEId();
        String primaryKey = compareExportConfig.getPrimaryKey();
        CompareConfig compareConfig = compareExportConfig.getConfigDetailBean().getCompareConfig();
        List<Map<String, Object>> recordList = dataMap.get(eId);
        if (CollectionUtils.isEmpty(recordList)) {
            return;
        }
        Map<Object, Object> idRelation = idMap.get(eId);
        Map<Object, Object> reverseIdRelation = Util.reverseKeyValue(idRelation);
        Map<Object, Object> tableNewIdMap = newIdMap.get(eId);
        for (Map<String, Object> record : recordList) {
            Object newId = record.get(primaryKey);
            // dbId为当前库中已存在数据的ID，oldId为原导出数据ID
            Object dbId = Optional.ofNullable(tableNewIdMap).map(x -> x.get(newId)).orElse(null);
            Object oldId = reverseIdRelation.get(newId);
            // Only a record that both matches an existing row (dbId) and has a recorded export id
            // (oldId) is treated as already present; otherwise the shared cache is consulted so
            // the same compare values within one task are inserted once.
            if (Objects.nonNull(dbId) && Objects.nonNull(oldId)) {
                // After foreign keys are replaced, idRelation is keyed by the new id: the oldId
                // entry is dropped and newId is mapped to dbId. Before replacement the export id
                // itself is remapped to dbId.
                if (!beforeFkReplace) {
                    idRelation.remove(oldId);
                    idRelation.put(newId, dbId);
                    // 被重新赋值更换关联关系
                    existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eId)).orElse(new ArrayList<>()));
                } else {
                    idRelation.put(oldId, dbId);
                }
                // tmpIdMap runs the other way, from the id used in the database back to the
                // record's id, and removeIds collects the database ids, so both are keyed by dbId.
                tmpIdMap.put(dbId, newId);
                logger.info("表[{}], 数据ID[{}->{}]在当前租户[{}]已存在，不进行新增", eId, oldId, dbId, installerContext.getTenantKey());
                removeIds.add(dbId);
                // 已存在时将主键改为库中的ID
                record.put(primaryKey, dbId);
                if ("update".equalsIgnoreCase(compareConfig.getImportMethod())) {
                    compareNeedUpdateDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
                }
                // An update-method record goes into both maps: update writes it, and the no-handle
                // map keeps it from being inserted as a new row.
                compareNoHandleDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
            } else {
                String compareColumns = compareExportConfig.getCompareColumns();
                // The "$before$;" marker only says when to compare, so it is stripped before the
                // columns are used in the cache key and value lookup.
                if (StringUtils.isNotBlank(compareColumns) && compareColumns.contains("$before$;")) {
                    compareColumns = compareColumns.replace("$before$;", "");
                }
                String compareValues;
                // Each entry may carry "=..." after the column name; only the part before "=" is
                // used. With several columns, null values are skipped before joining, so "a=x,b=y"
                // on a record with a=1 and b=null gives "1".
                if (compareColumns.contains(",")) {
                    List<String> compareColumnList = Arrays.stream(compareColumns.split(",")).map(item -> StringUtils.substringBefore(item, "=")).collect(Collectors.toList());
                    compareValues = compareColumnList.stream().filter(StringUtils::isNotBlank).map(record::get).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(","));
                } else {
                    String compareColumn = StringUtils.substringBefore(compareColumns, "=");
                    compareValues = Util.null2String(record.get(compareColumn));
                }
                // The key is eid, columns, values and taskId, so the entry is shared by every
                // service of the same task that sees equal compare values. The first record stores
                // its own newId at line 411, and later matching records reuse that id.
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer", eId + ":" + compareColumns + ":" + compareValues + ":" + installerContext.getTaskId()));
                if (StringUtils.isNotBlank(newCacheId)) {
                    Object trueNewId = newCacheId;
                    // Cached ids are strings; when the export id is numeric the cached id is
                    // turned back into a Long so idRelation keys and values keep the same type.
                    if (oldId instanceof Number) {
                        trueNewId = Long.valueOf(newCacheId);
                    }
                    if (!beforeFkReplace) {
                        idRelation.remove(oldId);
                        idRelation.put(newId, trueNewId);
                        // 被重新赋值更换关联关系
                        existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eId)).orElse(new ArrayList<>()));
                    } else {
                        idRelation.put(oldId, trueNewId);
                    }
                    tmpIdMap.put(trueNewId, newId);
                    logger.info("表[{}], 数据ID[{}->{}]在当前租户[{}]即将进行新增，不重复新增", eId, oldId, newCacheId, installerContext.getTenantKey());
                    removeIds.add(trueNewId);
                    record.put(primaryKey, trueNewId);
                    // 同一任务中已缓存的数据不重复新增
                    compareNoHandleDataMap.computeIfAbsent(eId, k -> new ArrayList<>()).add(record);
                } else {
                    // 缓存比较值对应的新ID
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", eId + ":" + compareColumns + ":" + compareValues + ":" + installerContext.getTaskId(), String.valueOf(newId), installerContext.getTaskId().toString());
                }
            }
        }
    }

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
        return this.queryCurrentTableCompare(installerContext,compareColumnQueryConfig,tempIdMap,dataMap,tablePkList,new CaseInsensitiveMap<>(),
                new CaseInsensitiveMap<>(),new CaseInsensitiveMap<>(),true,new CaseInsensitiveMap<>(),new ArrayList<>());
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

    /**
     * 比对自关联
     * 采用递归比较, 找到第一层数据后, 比较第二层, 一级一级比较下去
     * @param installerContext 上下文
     * @param config 导入配置
     * @param tableNeedCompareDataMap 按上级id分组的待处理数据
     * @param selfLoopField 自关联字段名
     * @param pkList 主键列表
     * @param importType 导入类型
     * @param pIdList 用于递归处理每一级的上级id
     * @param pIdMap 上级旧id映射
     * @param function 比较函数
     */
    private void compareSelfLoop(EbuilderInstallerContext installerContext, ExportConfig config
            , Map<String, Map<String, Map<String, Object>>> tableNeedCompareDataMap, String selfLoopField, List<String> pkList, String importType
            , List<String> pIdList, Map<Object, Object> pIdMap
            , BiFunction<List<Map<String, Object>>, List<Map<String, Object>>, Map<Object, Object>> function) {
        List<Map<String, Object>> tableNeedCompareData = new ArrayList<>();

        List<String> childPidList = new ArrayList<>();
        for (String pId : pIdList) {
            Map<String, Map<String, Object>> tmpMap = Optional.ofNullable(tableNeedCompareDataMap.get(pId)).orElse(new HashMap<>());
            for (String pkVal : tmpMap.keySet()) {
                Map<String, Object> record = tmpMap.get(pkVal);
                childPidList.add(pkVal);
                if (!"0".equals(pId)) {
                    //递归加工父子关系
                    Object pOldVal = record.get(selfLoopField);
                    Object pNewVal = pIdMap.get(pOldVal);
                    record.put(selfLoopField, Objects.nonNull(pNewVal) ? pNewVal : pOldVal);
                }
                tableNeedCompareData.add(record);
            }
        }
        if (tableNeedCompareData.isEmpty()) {
            return;
        }

        List<Map<String, Object>> result = new ArrayList<>();
        String compareColumns = importType.equalsIgnoreCase("insert") ? config.getCompareColumns() : config.getUpdateCompareColumn();
        String tenantKeyColumn = config.getTenantKeyColumn();
        String deleteTypeColumn = config.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn="delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(compareColumns);
        // 比较列的值
        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());
        tableNeedCompareData.forEach(item -> {
            Map<String, Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
            for (String key : compareColumnMap.keySet()) {
                Object value = item.get(key);
                String staticValue = compareColumnMap.get(key);
                if (StringUtils.isNotBlank(staticValue)) {
                    value = ImportUtils.convertKey(staticValue, value.getClass());
                }
                compareColumnValueMap.put(key, value);
            }
            compareColumnValueList.add(compareColumnValueMap);
        });

        // 比较列的值，每30条，都执行一次单独的sql
        int bout = compareColumnValueList.size() / 30;
        int boutVar = compareColumnValueList.size() % 30;
        if (boutVar != 0) {
            bout++;
        }
        for (int i = 0; i < bout; i++) {
            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * 30,
                    Math.min((i + 1) * 30, size));

            List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
            batchPkMapValueList.forEach(item -> {
                StringBuilder temp = new StringBuilder(" ( ");
                for (Map.Entry<String, Object> entry : item.entrySet()) {
                    if (entry.getValue() != null) {
                        String field = entry.getKey();
                        WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                        if (ObjectUtil.isNotNull(whereContextService)) {
                            field = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), field);
                        }

                        temp.append(field).append(" = ").append(ImportUtils.getRealValue(entry.getValue())).append(" and ");
                    }
                }
                if(temp.length() > 5){
                    temp = new StringBuilder(temp.substring(0, temp.length() - 5));
                    temp.append(" ) ");
                    whereContextItemList.add(temp.toString());
                }
            });

            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";

            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext += " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'";
            }

            if (StringUtils.isNotBlank(deleteTypeColumn)) {
                whereContext += " and " + deleteTypeColumn + " ='0'";
            }
            List<Map<String, Object>> itemResult = executeSqlService.executeQueryDataSql(installerContext, config, whereContext);
            result.addAll(itemResult);
        }

        Map<Object, Object> tmpIdMap = function.apply(tableNeedCompareData, result);
        //对比记录映射表：比对数据值是否存在-->待匹配id值
        Map<Object, Object> nowMarchIdMap = new HashMap<>();
        for (Map<String, Object> record : tableNeedCompareData) {
            Object newValue = ImportUtils.getPkValueMatchKey(pkList, record);
            Object oldValue = Optional.ofNullable(tmpIdMap.get(newValue)).orElse(newValue);
            nowMarchIdMap.put(oldValue, newValue);
        }
        compareSelfLoop(installerContext, config, tableNeedCompareDataMap, selfLoopField, pkList, importType, childPidList, nowMarchIdMap, function);
    }

    @Override
    public void cacheExistPKValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList) {
        // 缓存这次批量查询到的结果，便于后续批量insert sql判断是否包含
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "new_id_first_origin_redis_key:" + exportConfig.getServiceName() + ":" + exportConfig.getTableName() + ":" + taskId, JSON.toJSONString(existPkValueList), taskId.toString());
    }

    @Override
    public void addCachedExistPkValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList) {
    }

    @Override
    public List<String> getExistPkValueList(ExportConfig exportConfig, Long taskId) {
        String cachedExistPkValueListStr = Util.null2String(baseCache.get("ebuilder-installer", "new_id_first_origin_redis_key:" + exportConfig.getServiceName() + ":" + exportConfig.getTableName() + ":" + taskId));
        return Optional.ofNullable(JSON.parseObject(cachedExistPkValueListStr, new TypeReference<List<String>>() {
        })).orElse(new ArrayList<>());
    }

    /**
     * 批量查询数据是否存在
     */
    @Override
    public Map<String, List<String>> batchQueryExistPkValueList(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        logger.info("进入批量查询首次id是否存在方法");
        Map<String, List<String>> existPkValueListMap = new ConcurrentHashMap<>();
        CompletableFuture<Void>[] futures = configList.stream().map(exportConfig -> AsyncUtil.async(() -> {
            String eId = exportConfig.getEId();
            List<Map<String, Object>> recordList = Optional.ofNullable(dataMap.get(eId)).orElse(new ArrayList<>());
            logger.info("TaskId:{}, InstallerCommonService--->batchQueryExistPkValueList 当前正在查询{}表的id存在情况，recordList.size:{}", installerContext.getTaskId(), eId, recordList.size());
            List<String> existPkValueList = getExistPkValueList(exportConfig, installerContext, recordList);
            //Key:EId ;Value 当前所有的数据中已存在的主键id集合
            existPkValueListMap.put(eId, existPkValueList);
        }, ebuilderInstallerPoolExecutor).exceptionally(e -> {
            logger.error("TaskId:{}, InstallerCommonService--->batchQueryExistPkValueList 查询已存在id异常: ", installerContext.getTaskId(), AsyncUtil.extractRealException(e));
            return null;
        })).toArray(CompletableFuture[]::new);
        CompletableFuture<Void> allOf = CompletableFuture.allOf(futures);
        // 该方法异常不会抛出，所以无需catch
        allOf.join();

        //这里要通用化，用共同主键进行ID互引用的情况下的处理
        Map<String, List<String>> caseIgnoreExistPkValueListMap = new CaseInsensitiveMap();
        caseIgnoreExistPkValueListMap.putAll(existPkValueListMap);
        configList.stream().forEach(config -> {
            String eId = config.getEId();
            String primaryKeyRule = Util.null2String(config.getPrimaryKeyRule());
            if (primaryKeyRule.contains("$")) {
                int idx1 = primaryKeyRule.indexOf("$");
                int idx2 = primaryKeyRule.indexOf("$", idx1 + 1);
                String targetTableName = "";
                if (idx1 >= 0 && idx2 >= 0) {
                    targetTableName = primaryKeyRule.substring(idx1 + 1, idx2);
                }

                if (StringUtils.isNotEmpty(targetTableName)) {
                    logger.info("batchQueryExistPkValueList-targetTableName:{},eId:{}", targetTableName, eId);
                    List<String> targetTableExistIds = Optional.ofNullable(caseIgnoreExistPkValueListMap.get(targetTableName)).orElse(new ArrayList<>());
                    List<String> currentTableExistIds = Optional.ofNullable(caseIgnoreExistPkValueListMap.get(eId)).orElse(new ArrayList<>());
                    logger.info("batchQueryExistPkValueList-targetTableExistIds:{},currentTableExistIds:{}", targetTableExistIds, currentTableExistIds);
                    Set<String> existTableIds = new HashSet<>();
                    existTableIds.addAll(targetTableExistIds);
                    existTableIds.addAll(currentTableExistIds);
                    List<String> distinctTargetIds = new ArrayList<>(existTableIds);
                    caseIgnoreExistPkValueListMap.put(targetTableName, distinctTargetIds);
                    caseIgnoreExistPkValueListMap.put(eId, distinctTargetIds);
                }
            }
        });
        return caseIgnoreExistPkValueListMap;
    }

    @Override
    @Deprecated
    public void supplementCloudStorePaid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        logger.info("supplementCloudStorePaid=====");
    }

    @Override
    public void supplementCloudStorePaid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record)) {
            return;
        }
        String ebappidConig = exportConfig.getEbappid();
        String tableName = exportConfig.getTableName();
        //无应用id字段，即不是收费应用，无法处理
        if (StringUtils.isEmpty(ebappidConig)) {
            return;
        }

        String exportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        Object ispaidAppObj = EiBaseCacheUtils.getCacheValue("ebuilder-installer", "isPaidApp:" + taskId + ":" + exportId);
        if (Objects.nonNull(ispaidAppObj) && "ebda_app".equalsIgnoreCase(tableName) && StringUtils.isNotEmpty(Util.null2String(record.get("license_code")))) {
            record.put("paid", 1);
        }

        boolean isEbApp = false;

        Object cloudStoreObj = EiBaseCacheUtils.getCacheValue("ebuilder-installer", "cloudStore:" + taskId + ":" + exportId);
        if (Objects.isNull(cloudStoreObj)) {
            return;
        }
        try {
            Map cloudstoreMap = JSON.parseObject(JSON.toJSONString(cloudStoreObj), Map.class);
            if (Objects.nonNull(cloudstoreMap) && cloudstoreMap.size() > 0) {
                Integer sp = Util.getIntValue(Util.null2String(cloudstoreMap.get("sp")));
                // sp为0时标记为收费应用
                if (Objects.nonNull(sp) && sp == 0) {
                    isEbApp = true;
                }
            }
            // 应用id字段填充规则，格式如 {"ebappid":"字段名","rep_field":{...}}
            JSONObject jsonObject = JSONObject.parseObject(StringEscapeUtils.unescapeJava(ebappidConig));
            String ebappidField = jsonObject.getString("ebappid");
            String repField = jsonObject.getString("rep_field");
            String licenseCode = Util.null2String(cloudstoreMap.get("licenseMd"));
            // 当前配置数据包含应用id的字段，且licenseCode的值不为空时，才把原始的ebappid改成这个licenseCode
            if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                record.put(ebappidField, licenseCode);
            }
            if (StringUtils.isNotEmpty(repField)) {
                Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                if ("ebda_app".equalsIgnoreCase(tableName)) {
                    if (StringUtils.isNotEmpty(Util.null2String(record.get("license_code")))) {
                        map.put("paid", 1);
                    }
                    if (isEbApp) {
                        map.put("app_type", 1);
                    }
                }
                record.putAll(map);
            }
        } catch (Exception e) {
            logger.error("处理收费应用失败：{}", e.getMessage(), e);
        }
    }

    /**
     * 从缓存中获取“错误服务:isRenew”组合值
     */
    public String getIsRenewAndErrorServiceCache(String taskId, String exportId) {
        return (String) baseCache.get("ebuilder-installer", "service_is_renew", taskId + ":" + exportId);
    }

    public Boolean getIsRenewByCache(String cache) {
        if (StringUtils.isNotBlank(cache) && cache.indexOf(":") > 0) {
            String[] split = cache.split(":");
            return Boolean.valueOf(split[1]);
        }
        return null;
    }

    public String getErrorServiceByCache(String cache) {
        if (StringUtils.isNotBlank(cache) && cache.indexOf(":") > 0) {
            String[] split = cache.split(":");
            return split[0];
        }
        return "";
    }

    /**
     * 从缓存中获取源id与处理记录的映射，源id取记录中最后一个冒号后的部分
     */
    private Map<String, String> getSourceIdMapByCache(String tableLockKeyPrefix) {
        Map<String, String> sourceIdToProcessingMap = new HashMap<>(16);
        Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-installer", tableLockKeyPrefix);
        List<String> processingArrays = cacheValue instanceof List ? (List<String>) cacheValue : new ArrayList<>();
        for (String process : processingArrays) {
            String[] processArray = process.split(":");
            if (processArray.length > 0) {
                String sourceId = processArray[processArray.length - 1].trim();
                if (StringUtils.isNotBlank(sourceId)) {
                    sourceIdToProcessingMap.put(sourceId, process);
                }
            }
        }
        return sourceIdToProcessingMap;
    }

    @Override
    public Map<Object, Object> handleEcodes(EbuilderInstallerContext installerContext
            , Map<String, Map<Object, Object>> idMap
            , Map<String, Map<Object, Object>> allServerIdMap
            , List<ExportConfig> configList, Map<Object, Object> dynamicTableMap
            , Map fileIdMap
            , Map<Object, Object> ecodeIdMap
            , EbuilderEcodeEnums preImportApp) {
        List<String> ecodeConfigList = configList.stream().filter(config -> StringUtils.isNotEmpty(config.getEcodeId())).map(ExportConfig::getEId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ecodeConfigList) || MapUtils.isEmpty(installerContext.getModuleEcodeMap()) || MapUtils.isEmpty((Map) installerContext.getModuleEcodeMap().get(installerContext.getServiceName()))) {
            return new HashMap<>();
        }
        long start = System.currentTimeMillis();
        String oldExportId = StringUtils.isEmpty(installerContext.getOldExportId()) ? Util.null2String(installerContext.getOldAppId()) : installerContext.getOldExportId();
        String newExportId = StringUtils.isEmpty(installerContext.getNewExportId()) ? Util.null2String(installerContext.getNewAppId()) : installerContext.getNewExportId();
        List<String> ecodeConIdfigList = configList.stream().filter(config -> StringUtils.isNoneEmpty(config.getEcodeId()) && config.getEcodeId().equalsIgnoreCase("id")).map(ExportConfig::getEId).collect(Collectors.toList());
        Map<String, String> ecodeMap = (Map) installerContext.getModuleEcodeMap().get(installerContext.getServiceName());
        Map<String, String> tplBindMap = idMap.entrySet().stream().filter(entry -> ecodeConIdfigList.contains(entry.getKey())).flatMap(entry -> entry.getValue().entrySet().stream()).collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()), (e1, e2) -> e1));
        Map<String, String> rplValueMap = getAllServerIdMap(installerContext, allServerIdMap, dynamicTableMap, fileIdMap);
        Map<String, String> ecodeAppMap = getEcodeAppIds(installerContext, oldExportId, ecodeMap);
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "ecodeParams", newExportId, "", JSON.toJSONString(installerContext.getAppBindDtos()), "");
        logger.error("start handle ecode, taskId:{}, exportid:{}, service:{},  other ecode:{}, app ecode:{}, ecodeAppMap:{}, allecode:{}, ecodeIdMap:{}", installerContext.getTaskId(), newExportId, installerContext.getServiceName(), JSON.toJSONString(installerContext.getAppBindDtos()), installerContext.getEcodeAppIds(), ecodeAppMap, ecodeMap, ecodeIdMap);
        Map<Object, Object> ecodeNewMap = new HashMap<>();
        handleEcode(installerContext, rplValueMap, tplBindMap, ecodeAppMap, ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.APP.getType(), preImportApp);
        handleEcode(installerContext, rplValueMap, tplBindMap, new HashMap<>(), ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.ECODE_COMPONET.getType(), preImportApp);
        handleEcode(installerContext, rplValueMap, tplBindMap, new HashMap<>(), ecodeNewMap, ecodeIdMap, EbuilderEcodeEnums.FORMULA.getType(), preImportApp);
        long end = System.currentTimeMillis();
        logger.error("end handle ecode, all_ecode:{},  cost_time:{}", ecodeNewMap, end - start);
        if (MapUtils.isNotEmpty(ecodeNewMap)) {
            idMap.put("ecode", ecodeNewMap);
            allServerIdMap.computeIfAbsent("ecode", k -> new HashMap<>()).putAll(ecodeNewMap);
        }
        return ecodeNewMap;
    }

    private Map<Object, Object> importEcode(EbuilderEcodeDto ebuilderEcodeDto, EbuilderInstallerContext installerContext, Map<Object, Object> ecodeNewMap, String appMode, EbuilderEcodeEnums preImportApp) {
        // A null preImportApp selects the enum entry for appMode with an empty type.
        EbuilderEcodeEnums ebuilderEcodeEnums = EbuilderEcodeEnums.get(appMode, preImportApp == null ? "" : preImportApp.getType());
        WeaResult<Map<Object, Object>> weaResult = commonRestService.postForObject(dynamicQueueService.getRealUriByService(ebuilderEcodeEnums.getUrl(), ebuilderEcodeEnums.getService()), MediaType.APPLICATION_JSON, WeaResult.class, ebuilderEcodeDto);
        // Cleared only after the request has been posted, so the remote call still receives the
        // replacement map while the logged JSON leaves it out.
        ebuilderEcodeDto.setRplValueMap(null); //手动清空，不在exception中记录
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "importEcode", installerContext.getNewExportId(), "", JSON.toJSONString(ebuilderEcodeDto), "");

        // Returned ids are merged only for a pre-import with a 200 code; a non-200 result throws
        // below, before any caller sees the map.
        if (preImportApp != null && Util.null2String(weaResult.getCode()).equalsIgnoreCase("200") && MapUtils.isNotEmpty(weaResult.getData())) {
            Map<Object, Object> data = weaResult.getData();
            ecodeNewMap.putAll(data);
        }
        if (!Util.null2String(weaResult.getCode()).equalsIgnoreCase("200")) {
            throw new EbInstallerException(weaResult.getMsg());
        }

        return ecodeNewMap;
    }

    /**
     * 分行,符合应用过滤
     */
    private static Map<String, String> getEcodeAppIds(EbuilderInstallerContext installerContext, String oldExportId, Map<String, String> ecodeMap) {
        Map<String, String> ecodeAppMap = new HashMap<>();
        if (MapUtils.isNotEmpty(installerContext.getEcodeAppIds())) { //分行场景
            Map<String, List<String>> ecodeAppIds = installerContext.getEcodeAppIds();
            List<String> ecodeAppList = ecodeAppIds.get(oldExportId);
            // Assumes the branch map has an entry for oldExportId; a missing entry gives a null
            // list and contains throws NullPointerException. Entries whose app id is in the list
            // are kept.
            ecodeAppMap = ecodeMap.entrySet().stream().filter(entry -> ecodeAppList.contains(entry.getValue())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (CollectionUtils.isNotEmpty(installerContext.getAppBindDtos())) { //普通分包应用编码
            List<String> ecodeAppIds = installerContext.getAppBindDtos().stream().map(t -> Util.null2String(t.getAppId())).collect(Collectors.toList());
            // Bind records are excluded here: entries whose app id belongs to any bind record are
            // dropped, the reverse of the branch filter above.
            ecodeAppMap = ecodeMap.entrySet().stream().filter(entry -> !ecodeAppIds.contains(entry.getValue())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else {
            // With no filtering information, the caller's map itself is returned rather than a
            // copy.
            ecodeAppMap = ecodeMap;
        }
        return ecodeAppMap;
    }

    private static Map<String, String> getAllServerIdMap(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> allServerIdMap, Map<Object, Object> dynamicTableMap, Map fileIdMap) {
        // An empty or null server map yields an empty result even when dynamic-table or file
        // mappings are present.
        if (MapUtils.isEmpty(allServerIdMap)) {
            return new HashMap<>();
        }

        //处理allServerIdMap
        Map<String, String> rplValueMap = Optional.ofNullable(allServerIdMap)
                .orElse(new HashMap<>())
                .entrySet()
                .stream()
                .flatMap(entry -> entry.getValue().entrySet().stream())
                .collect(Collectors.toMap(
                        e -> Util.null2String(e.getKey()),
                        e -> Util.null2String(e.getValue()),
                        (e1, e2) -> e1 // 处理键冲突时保留第一个值
                ));

        //处理dynamicTableMap
        if (MapUtils.isNotEmpty(dynamicTableMap)) {
            // Unlike the other merges here, this toMap has no merge function, so two dynamic-table
            // keys that become equal after null2String throw IllegalStateException; entries added
            // here overwrite same-named server-id entries.
            rplValueMap.putAll(dynamicTableMap.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue())))));
        }

        //处理附件id
        if (MapUtils.isNotEmpty(fileIdMap)) {
            // Only the emptiness check uses the fileIdMap parameter; the mappings merged come from
            // installerContext.getFileIdMap(), so a non-empty argument with an empty context map
            // adds nothing.
            Map<Object, Object> fileIdMapObject = Optional.ofNullable(installerContext.getFileIdMap())
                    .orElse(new HashMap<>());
            rplValueMap.putAll(fileIdMapObject.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue())))));
        }

        //处理esb的应用id
        rplValueMap.putAll(Optional.ofNullable(allServerIdMap.get("esb_application"))
                .orElse(new HashMap<>())
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        e -> Util.null2String(e.getKey()),
                        e -> Util.null2String(e.getValue()),
                        (e1, e2) -> e1 // 处理重复键
                )));
        return rplValueMap;
    }

    public void handleEcode(EbuilderInstallerContext installerContext, Map<String, String> rplValueMap, Map<String, String> tplBindMap, Map<String, String> ecodeMap, Map<Object, Object> ecodeNewMap, Map<Object, Object> ecodeIdMap, String appMode, EbuilderEcodeEnums preImportApp) {
        EbuilderEcodeDto ebuilderEcodeDto = new EbuilderEcodeDto();

        // In non-app modes with bind records, the supplied ecodeMap is replaced with fileId ->
        // appId taken only from records whose appMode matches; forceNewFlag "n" set here can still
        // be overridden in buildEcodeDto.
        if (!appMode.equalsIgnoreCase(EbuilderEcodeEnums.APP.getType()) && CollectionUtils.isNotEmpty(installerContext.getAppBindDtos())) { //非应用模式时按绑定关系重建编码映射
            ecodeMap = new HashMap<>();
            for (EcodeAppBindDto appBindDto : installerContext.getAppBindDtos()) {
                if (Util.null2String(appBindDto.getAppMode()).equalsIgnoreCase(appMode)) {
                    ecodeMap.put(appBindDto.getFileId(), Util.null2String(appBindDto.getAppId()));
                }
            }
            ebuilderEcodeDto.setForceNewFlag("n");
        }

        // Nothing to import: no request is sent and ecodeNewMap stays unchanged.
        if (MapUtils.isEmpty(ecodeMap)) {
            return;
        }

        buildEcodeDto(installerContext, rplValueMap, tplBindMap, ecodeMap, ecodeIdMap, appMode, ebuilderEcodeDto, preImportApp);
        // A pre-import runs synchronously so ecodeNewMap already holds the returned ids when this
        // method returns.
        if (preImportApp != null) { //预导入时同步执行，否则异步导入
            importEcode(ebuilderEcodeDto, installerContext, ecodeNewMap, appMode, preImportApp);
        } else {
            // The lambda captures ecodeNewMap, so on this path the map is filled later on a pool
            // thread, and a failure surfaces inside AsyncUtil rather than to the caller of
            // handleEcode.
            AsyncUtil.async(() -> importEcode(ebuilderEcodeDto, installerContext, ecodeNewMap, appMode, preImportApp), eBuilderSystemImportEcodePoolExecutor);
        }
    }

    private static void buildEcodeDto(EbuilderInstallerContext installerContext, Map<String, String> rplValueMap, Map<String, String> tplBindMap, Map<String, String> ecodeMap, Map<Object, Object> ecodeIdMap, String appMode, EbuilderEcodeDto ebuilderEcodeDto, EbuilderEcodeEnums preImportApp) {
        ebuilderEcodeDto.setTaskId(Util.null2String(installerContext.getTaskId()));
        ebuilderEcodeDto.setExportId(installerContext.getNewExportId());
        // The DTO tenant key is lower-cased, while each bind entry below keeps the original case.
        ebuilderEcodeDto.setTenantKey(Util.null2String(installerContext.getTenantKey()).toLowerCase());
        ebuilderEcodeDto.setEmployeeId(Util.null2String(installerContext.getEmployeeId()));
        ebuilderEcodeDto.setEbPoolTenantKey(false);
        ebuilderEcodeDto.setAppMode(appMode);
        ebuilderEcodeDto.setRplValueMap(rplValueMap);
        ebuilderEcodeDto.setSpPackage(installerContext.isSpPackage());

        //appId,新旧appId映射
        if (MapUtils.isNotEmpty(ecodeIdMap)) {
            // Keys and values are stringified; for example, 12 -> 34 becomes "12" -> "34".
            Map<String, String> ecodeStringMap = ecodeIdMap.entrySet().stream().collect(Collectors.toMap(entry -> Util.null2String(entry.getKey()), entry -> Util.null2String(String.valueOf(entry.getValue()))));
            ebuilderEcodeDto.setAppIdMap(ecodeStringMap);
        }

        //导入应用编码处理
        if (appMode.equalsIgnoreCase(EbuilderEcodeEnums.IMPORT_APP_ECODE.getAppMode()) && MapUtils.isNotEmpty(ecodeMap) && installerContext.getTrueImportType().equalsIgnoreCase("update")) {
            ebuilderEcodeDto.setForceNewFlag("n");
        } else if (appMode.equalsIgnoreCase(EbuilderEcodeEnums.IMPORT_APP_ECODE.getAppMode()) && MapUtils.isNotEmpty(ecodeMap) && installerContext.getTrueImportType().equalsIgnoreCase("insert")) {
            ebuilderEcodeDto.setForceNewFlag("y");
        }

        //是否走polling池
        if (installerContext.isPollImport()) {
            ebuilderEcodeDto.setForceNewFlag("y");
            ebuilderEcodeDto.setEbPoolTenantKey(true);
        }

        //设置pkg
        if (Util.null2String(installerContext.getSegmentType()).equalsIgnoreCase("segment")) {
            ebuilderEcodeDto.setPkgMode(1);
        } else {
            ebuilderEcodeDto.setPkgMode(0);
        }

        List<EcodeAppBindDto> ecodeAppBindDtoList = new ArrayList<>();
        for (Map.Entry<String, String> ecodeEntry : ecodeMap.entrySet()) {
            String fieldId = ecodeEntry.getKey();
            String ecodeId = ecodeEntry.getValue();
            EcodeAppBindDto ecodeAppBindDto = new EcodeAppBindDto();
            ecodeAppBindDto.setTaskId(Util.null2String(installerContext.getTaskId()));
            ecodeAppBindDto.setExportId(installerContext.getNewExportId());
            ecodeAppBindDto.setTenantKey(Util.null2String(installerContext.getTenantKey()));
            ecodeAppBindDto.setEmployeeId(Util.null2String(installerContext.getEmployeeId()));
            ecodeAppBindDto.setFileId(fieldId);
            ecodeAppBindDto.setCloudFlag("n");
            ecodeAppBindDto.setAsyncPublishFlag("y");
            // Each value of ecodeMap is an app id read as a long; for example, "1024" becomes
            // 1024L.
            ecodeAppBindDto.setAppId(Util.getLongValue(ecodeId));
            // Every bind entry shares the same tplBindMap instance.
            ecodeAppBindDto.setTplBindMap(tplBindMap);
            ecodeAppBindDto.setAppMode(appMode);
            ecodeAppBindDtoList.add(ecodeAppBindDto);
        }

        ebuilderEcodeDto.setImportEcodeDtos(ecodeAppBindDtoList);
    }
}
