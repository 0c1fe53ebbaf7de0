package com.zalmevel.ebuilder.common.installer.handle.data;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.IeConflictRecord;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallUpdateUtils;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.util.StopWatch;
import cn.hutool.core.convert.Convert;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportModuleConflict;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ConflictInfoDetail;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUniversalDto;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbRecordUpdateIdMapServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.service.business.extra.support.I18nDataHandleSupport;
import com.zalmevel.ebuilder.common.installer.utils.EiIdMapDataHandleUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.ebuilder.common.installer.common.sql.SqlMapperWrapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecordDt;
import com.zalmevel.ebuilder.common.installer.common.enmus.OptTypeEnum;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import java.time.LocalDateTime;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.EiPrimaryKeyUtils;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.common.ei.config.UpdateCompareConfig;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.i18n.cache.LabelCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetMultilineCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetRichtextCache;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import cn.hutool.core.util.ObjectUtil;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;

/**
 * Handles installer data import in update mode.
 */
public final class EbInstallerDataUpdateHandle extends EbInstallerDataHandle<UpdateDataHandleBuilder> {

    Map<String, List<String>> tablePkList;

    Map<String, Map<String, String>> tablePkMap;

    BaseCache baseCache;

    InstallerExecuteSqlService executeSqlService;

    InstallerBatchSqlConfig batchSqlConfig;

    InstallerRpcService installerRpcService;

    InstallerMqTransferConfig mqTransferConfig;

    ImportDatasMapper importDatasMapper;

    InstallerGlobalIdReplaceService globalIdReplaceService;

    ExecutorService updateParseFinalDataMapExecutor;

    ExecutorService updateDataExistsCheckExecutor;

    ExecutorService installerSqlBatchPoolExecutor;


    EiBindConfigDataUtil eiBindConfigDataUtil;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    private String trueImportType;



    private Map<String, String> dynamicTableMapping;

    private final static List<String> tableNameList = Arrays.asList("custom_outform", "custom_outform_detail", "custom_outform_table");

    /**
     * 按照固定格式 构建一个静态时间格式化对象
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * 时间部分正则表达式匹配
     */
    private final static String DATE_TIME_REGEX = "\\(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\)";

    /**
     * 当前离线包的ID映射关系
     */
    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    /**
     * 当前环境数据映射关系
     */
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    private Map<String, List<Map<String, Object>>> currIeImportDataMap;

    private Map<String, Map<Object, Object>> currIeImportDataIdMap;

    private List<IeConflictRecord> currIeConflictRecord;


    private Map<String, Set<String>> tableIsCommonRecord;

    private Map<String, Set<String>> tableIsCompareCommonRecord;

    private Map<String,Set<String>> tableIsCommonRecordOld;

    private Map<String, Set<String>> tableHandleRecord;

    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    Map<String, List<IeLinkIdDTO>> linkIdMap;

    Map<String, Map<Object, Object>> linkReplaceIdMap;

    List<IeLinkIdDTO> notReplaceLinkList;

    private final int CPU_SIZE = Runtime.getRuntime().availableProcessors();

    private final int MAX_THREAD_SIZE = CPU_SIZE << 1;

    Map<String, List<String>> notHandleRecord;

    Map<String, Map<Object, Object>> nowCrossServerTmpPkMap;

    private Map<String, String> updateTargetMap;

    /**
     * Every collaborator the update path depends on is checked up front, so a builder that is
     * missing one fails at construction time rather than partway through an import.
     */
    public EbInstallerDataUpdateHandle(UpdateDataHandleBuilder builder) throws IllegalAccessException {
        super(builder);
        if (Objects.isNull(builder.getBaseCache())) {
            throw new IllegalAccessException(" baseCache not allow null ");
        }
        if (Objects.isNull(builder.getExecuteSqlService())) {
            throw new IllegalAccessException(" executeSqlService not allow null ");
        }
        if (Objects.isNull(builder.getBatchSqlConfig())) {
            throw new IllegalAccessException(" batchSqlConfig not allow null ");
        }
        if (Objects.isNull(builder.getInstallerRpcService())) {
            throw new IllegalAccessException(" installerRpcService not allow null ");
        }
        if (Objects.isNull(builder.getMqTransferConfig())) {
            throw new IllegalAccessException(" mqTransferConfig not allow null ");
        }
        if (Objects.isNull(builder.getImportDatasMapper())) {
            throw new IllegalAccessException(" importDatasMapper not allow null ");
        }
        // This is a Spring Assert, so it throws IllegalArgumentException, not
        // IllegalAccessException like the checks above.
        Assert.notNull(builder.getDataSetService(), " importDatasMapper not allow null ");
        // A missing primary-key list or map becomes an empty HashMap, so lookups return null
        // instead of throwing on a null map.
        this.tablePkList = Objects.isNull(builder.getTablePkList()) ? new HashMap<>() : builder.getTablePkList();
        this.tablePkMap = Objects.isNull(builder.getTablePkMap()) ? new HashMap<>() : builder.getTablePkMap();
        this.baseCache = builder.getBaseCache();
        this.executeSqlService = builder.getExecuteSqlService();
        this.batchSqlConfig = builder.getBatchSqlConfig();
        this.installerRpcService = builder.getInstallerRpcService();
        this.mqTransferConfig = builder.getMqTransferConfig();
        this.importDatasMapper = builder.getImportDatasMapper();
        this.sqlInjectionDetectorUtil = builder.getSQLInjectionDetectorUtil();
        this.exceptionLoggingTemplate = builder.getExceptionLoggingTemplate();
        this.dataSetService = builder.getDataSetService();
        this.globalIdReplaceService =  builder.getGlobalIdReplaceService();
        this.updateParseFinalDataMapExecutor = builder.getUpdateParseFinalDataMapExecutor();
        this.updateDataExistsCheckExecutor = builder.getUpdateDataExistsCheckExecutor();
        this.installerSqlBatchPoolExecutor = builder.getInstallerSqlBatchPoolExecutor();
        this.eiBindConfigDataUtil = builder.getEiBindConfigDataUtil();
        this.trueImportType= builder.getTrueImportType();
        // The id-mapping and per-table record maps ignore case, so table names that differ only in
        // case share one entry.
        packageIdMapping = new CaseInsensitiveMap<>();
        currIdMapping = new CaseInsensitiveMap<>();
        currIeConflictRecord = new ArrayList<>();
        idMap = new CaseInsensitiveMap<>();
        tableIsCommonRecord = new CaseInsensitiveMap<>();
        tableIsCompareCommonRecord = new CaseInsensitiveMap<>();
        tableIsCommonRecordOld = new CaseInsensitiveMap<>();
        tableHandleRecord = new CaseInsensitiveMap<>();
        this.linkReplaceIdMap = new CaseInsensitiveMap<>();
        this.linkIdMap = new CaseInsensitiveMap<>();
        this.notReplaceLinkList = new ArrayList<>();
        this.nowCrossServerTmpPkMap = new CaseInsensitiveMap<>();
    }

    @Override
    void setStopWatch() {
        // The task id is put in the stop-watch id so that timings from parallel imports can be
        // told apart in the logs.
        this.stopWatch = new StopWatch(this.installerContext.getTaskId() + ":迁入更新任务监控");
    }

    @Override
    boolean beforeHandle() {

        boolean result = super.beforeHandle();

        // 获取当前离线包的ID 映射关系
        parseIdMappingInfo();

        // When ending early, the task status is closed through earlyEnd and false is returned, so
        // the caller skips the rest of the handling, even if the base check passed.
        if (isEarlyEnd()) {
            installerCommonService.earlyEnd(installerStatus);
            result = false;
        }

        return result;
    }

    @Override
    boolean isEarlyEnd() {
        // Ending early needs both the base condition and an empty package id mapping. If the
        // package carries any id mapping, the update run goes on, because that mapping may still
        // have to be applied.
        return super.isEarlyEnd() && MapUtils.isEmpty(this.packageIdMapping);
    }

    private String getIdFData(String dataType) {
        // A non-null new app id is used as the export id; otherwise the new export id is used as
        // it is.
        String exportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        String taskId = Util.null2String(installerContext.getTaskId());
        String tenantKey = installerContext.getTenantKey();
        WeaResult<String> dataMap = installerRpcService.getDataMap(tenantKey, null, exportId, taskId, dataType);
        // An empty or null payload is turned into "", so callers get a non-null string. The
        // WeaResult itself is dereferenced without a null check.
        if (StringUtils.isNotEmpty(dataMap.getData())) {
            return dataMap.getData();
        }
        return "";
    }

    private void parseIdMappingInfo() {
        taskWatchStart("预处理:获取离线包以及当前环境中id链路关系");
        // This fills the packageIdMapping and currIdMapping maps passed in from the cached mapping
        // info, and the timing is recorded under this step.
        EbInstallUpdateUtils.parseCacheIdMappingInfo(this.installerContext, this.installerStatus, this.installerCommonService, this.packageIdMapping, currIdMapping);
        taskWatchStop();
    }

    private void handleConflictData() {

        taskWatchStart("冲突对比-数据处理");

        // Conflicts are grouped by table name once, up front, so each config only scans its own
        // records. A conflict record with a null table name makes groupingBy throw a
        // NullPointerException.
        Map<String, List<IeConflictRecord>> conflictMap = currIeConflictRecord.stream().collect(Collectors.groupingBy(IeConflictRecord::getTableName));
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            // 获取主键字段
            String primaryKey = config.getPrimaryKey();
            // A table with no imported rows, or with no recorded conflicts, falls back to an empty
            // list, so the loops below simply do nothing for it.
            List<Map<String, Object>> dataList = Optional.ofNullable(dataMap.get(tableName)).orElse(new ArrayList<>());
            List<IeConflictRecord> conflictList = Optional.ofNullable(conflictMap.get(tableName)).orElse(new ArrayList<>());
            // Optional.of on a groupingBy result is never empty, so the HashMap fallback never
            // applies. The map groups this table's conflicts by data id; a record without a data
            // id makes groupingBy throw a NullPointerException.
            Map<String, List<IeConflictRecord>> listMap = Optional.of(conflictList.stream().collect(Collectors.groupingBy(IeConflictRecord::getDataId))).orElse(new HashMap<>());
            for (Map<String, Object> map : dataList) {
                // The primary key value is turned into a string before lookup, so a null key
                // becomes the same string as an empty one and matches conflicts recorded under an
                // empty data id.
                String strId = Util.null2String(map.get(primaryKey));
                List<IeConflictRecord> ieConflictRecords = listMap.get(strId);


                if (CollectionUtils.isNotEmpty(ieConflictRecords)) {

                    for (int i = 0; i < ieConflictRecords.size(); i++) {
                        IeConflictRecord ieConflictRecord = ieConflictRecords.get(i);

                        // Conflict types are compared ignoring case, so "update", "UPDATE" and
                        // "Update" all remove the column. This edits the row map in dataMap in
                        // place, so later steps see the row without that column.
                        if (StringUtils.equalsIgnoreCase("update", ieConflictRecord.getConflictType())) {
                            // 直接删除冲突字段
                            map.remove(ieConflictRecord.getColumnName());
                        } else if (StringUtils.equalsIgnoreCase("DELETE", ieConflictRecord.getConflictType())) {
                        }

                    }

                }

            }
        }
        taskWatchStop();

    }


    @Override
    void dataHandle() {
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "datahandle开始");
        //提前处理需要在其他地方用到
        preHandleCusIdmData();
        EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext = new EbPrePrimaryKeyInstallerServiceContext(installerContext, dataMap, configList);
        if (!prePrimaryKeyHandle(prePrimaryKeyInstallerServiceContext)) {
            return;
        }
        //校验处理两条数据更新至同一条的情况 一个变更  一个成单独del才能变更  否则报错
        taskWatchStart("校验检查同时更新");
       checkUpdateSameTime(prePrimaryKeyInstallerServiceContext);
        taskWatchStop();
        // Conflict handling runs only when the same-target check recorded conflicts.
        if (CollectionUtils.isNotEmpty(currIeConflictRecord)) {
            dataConflictHandle();
        }
        //获取打包时标记的基准库类型
        String packingDatabaseId = Util.null2String(baseCache.get("ebuilder-installer", "packingDatabaseId:" + installerContext.getTaskId()));
        // The packing database type is read from the cache per task. If the entry is absent, an
        // empty string is passed on instead of null.
        EbPreInstallerServiceContext preInstallerServiceContext = new EbPreInstallerServiceContext(installerContext, dataMap, configList, idMap, packageIdMapping, currIdMapping, packingDatabaseId);
        if (!preHandle(preInstallerServiceContext)) {
            return;
        }
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新prehandle结束");
        //动态表映射，id不变
        Map<String, String> dynamicTableMap = Optional.ofNullable(preInstallerServiceContext.getDynamicTableMap()).orElse(new HashMap<>());
        //新增配置的处理
        newAddConfigHandle(preInstallerServiceContext);
        taskWatchStart("处理ecode导入");
        //ecode数据导入
        Map<Object, Object> ecodeIdMap = installerCommonService.handleEcodes(installerContext, idMap, new HashMap<>(), configList, new HashMap<>(dynamicTableMap), installerContext.getFileIdMap(), new HashMap<>(), EbuilderEcodeEnums.PRE_IMPORT_APP);
        taskWatchStop();
        taskWatchStart("i18n数据处理");
        I18nDataHandleSupport.handleData(installerContext, dataMap);
        taskWatchStop();
        // Outform tables are taken out of the current mapping before partitioning, so their rows
        // are not matched through existing mappings.
        for (String tmpWorkFlowTable : tableNameList) {
            currIdMapping.remove(tmpWorkFlowTable);
        }

        taskWatchStart("数据分区");
        // 数据分区
        UpdateDataPartitionHandle partitionHandle = UpdateDataPartitionHandle.builder().originalDataMap(dataMap)
                .packageIdMapping(packageIdMapping).currIdMapping(currIdMapping).pkListMap(tablePkList)
                .installerContext(installerContext)
                .executeSqlService(executeSqlService)
                .configList(configList)
                .customDataReplace(preInstallerServiceContext.getCustomDataReplace())
                .installerCommonService(installerCommonService)
                .dataSetService(dataSetService)
                .updateDataExistsCheckExecutor(updateDataExistsCheckExecutor)
                .exceptionLoggingTemplate(exceptionLoggingTemplate)
                .build();
        //有映射不需要考虑中间表结构
        partitionHandle.setNoMidField(true);
        // Case-insensitive, so table names that differ only in letter case resolve to the same
        // entry.
        partitionHandle.setUpdateCurrDataMap(new CaseInsensitiveMap<>());
        partitionHandle.dataPartition();
        updateTargetMap = partitionHandle.buildUpdateTargetMap();
        taskWatchStop();
        updateMap = partitionHandle.getUpdateMap();
        insertMap = partitionHandle.getInsertMap();
        deleteMap = partitionHandle.getDeleteMap();

        EbRecordUpdateIdMapServiceContext ebRecordUpdateIdMapServiceContext = new EbRecordUpdateIdMapServiceContext(installerContext, insertMap, updateMap, deleteMap, configList, packageIdMapping, currIdMapping);
        if (!preRecordUpdateIdMapHandle(ebRecordUpdateIdMapServiceContext)) {
            return;
        }
        // The hook may replace the maps, so the handler reads them back and works on whatever it
        // returns.
        insertMap = ebRecordUpdateIdMapServiceContext.getInsertMap();
        updateMap = ebRecordUpdateIdMapServiceContext.getUpdateMap();
        deleteMap = ebRecordUpdateIdMapServiceContext.getDeleteMap();
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新数据分区结束");
        // 预校验冲突中选择保留数据库数据的记录,不参与插入、更新和删除
        String serviceName = installerContext.getServiceName();
        ImportModuleConflict moduleConflicts = installerContext.getModuleConflicts();
        if (Objects.nonNull(moduleConflicts)) {
            taskWatchStart("处理" + serviceName + "预校验冲突事项");
            List<ModulePreCheckConflict> moduleConflictInfoList = moduleConflicts.getModuleConflictInfoList();
            // Conflicts with no chosen solution are skipped. Only the "database" group is used
            // below.
            Map<String, List<ModulePreCheckConflict>> conflictInfoMap = Optional.ofNullable(moduleConflictInfoList).orElse(new ArrayList<>()).stream().filter(v -> Objects.nonNull(v.getConflictSolution())).collect(Collectors.groupingBy(ModulePreCheckConflict::getConflictSolution));
            if (MapUtils.isNotEmpty(conflictInfoMap)) {
                List<ModulePreCheckConflict> database = conflictInfoMap.get("database");
                if (CollectionUtils.isNotEmpty(database)) {
                    List<ConflictInfoDetail> allConflictInfoDetailList = new ArrayList<>();
                    for (ModulePreCheckConflict modulePreCheckConflict : database) {
                        List<ConflictInfoDetail> conflictInfoList = modulePreCheckConflict.getConflictInfoList();
                        if (CollectionUtils.isNotEmpty(conflictInfoList)) {
                            allConflictInfoDetailList.addAll(conflictInfoList);
                        }
                    }
                    // groupingBy rejects a null key, so every conflict detail here must carry a
                    // table name.
                    Map<String, List<ConflictInfoDetail>> detailMap = allConflictInfoDetailList.stream().collect(Collectors.groupingBy(ConflictInfoDetail::getTableName));
                    for (String key : detailMap.keySet()) {
                        List<ConflictInfoDetail> conflictInfoDetailList = detailMap.get(key);
                        Set<String> idList = conflictInfoDetailList.stream().map(ConflictInfoDetail::getId).collect(Collectors.toSet());
                        //  先删除插入的数据
                        List<Map<String, Object>> insertList = insertMap.get(key);
                        if (CollectionUtils.isNotEmpty(insertList)) {
                            // Rows whose id the user chose to keep from the database are left out
                            // of insert, update and delete. Ids are compared as strings, so a
                            // numeric 42 in the row matches the string "42". A row with no "id"
                            // value is never filtered.
                            List<Map<String, Object>> newInsertList = insertList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            insertMap.put(key, newInsertList);
                        }
                        //  先删除修改的数据
                        if (CollectionUtils.isNotEmpty(updateMap.get(key))) {
                            List<Map<String, Object>> updateList = updateMap.get(key);
                            List<Map<String, Object>> newUpdateMapList = updateList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            updateMap.put(key, newUpdateMapList);
                        }
                        //  先删除的数据
                        if (CollectionUtils.isNotEmpty(deleteMap.get(key))) {
                            List<Map<String, Object>> deleteList = deleteMap.get(key);
                            List<Map<String, Object>> newDeleteMapList = deleteList.stream().filter(map -> !idList.contains(Convert.toStr(map.get("id")))).collect(Collectors.toList());
                            deleteMap.put(key, newDeleteMapList);
                        }
                    }
                }
            }
            taskWatchStop();
        }
        // 同租户下公用数据处理
        taskWatchStart("同租户下公用数据处理");
        commonRecordPreHandle(partitionHandle);
        taskWatchStop();
        taskWatchStart("应用级配置");
        eiBindConfigDataUtil.bindDataSpecialCommonHandle(installerContext, configList, dataMap, null);
        taskWatchStop();
        taskWatchStart("生成数据idMap信息");
        //生成id映射信息
        recordUpdateIdMap();
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新生成数据idMap信息");
        taskWatchStop();
        taskWatchStart("非主键字段参与外键替换");
        //非主键字段参与外键替换的处理
        updateNotPriGenColumnHandle();
        taskWatchStop();
        //外键预处理
        EbUpdateBeforeKfInstallerServiceContext beforeKfInstallerServiceContext = new EbUpdateBeforeKfInstallerServiceContext(installerContext, insertMap, updateMap, deleteMap, idMap);
        // Rows the foreign key pre-handling could not process are carried on through pre-main and
        // post handling.
        updateBeforeFkHandle(beforeKfInstallerServiceContext);
        notHandleRecord = beforeKfInstallerServiceContext.getNotHandleRecord();
        installerCommonService.cacheOrgRelatedKey(installerContext,idMap,configList);
        //抽取维护动态表的IdMap
        taskWatchStart("抽取维护动态表的IdMap");
        EiIdMapDataHandleUtils.genDynamicTableIdMappingByUpdate(dynamicTableMap,idMap);
        taskWatchStop();
        // 去除无需处理的字段
        compareColumnsHandle(partitionHandle, true);
        //处理存在与目标服务器不需要导入的数据
        taskWatchStart("处理存在不迁入的数据,外键替换前");
        // The true flag marks the pass before foreign key replacement. The second call after
        // replacement passes false.
        existIgnoreInsertHandle(installerContext, insertMap, true);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新existIgnoreInsertHandle结束");
        taskWatchStop();
        //缓存映射信息
        installerCommonService.cacheExportIdMap(configList, installerStatus, idMap);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新缓存Idmap结束");
        Map<Object, Object> dynamicTableMapObj = new HashMap<>(dynamicTableMap);
        //当前的服务器下的缓存记录
        SystemEiEachServerContext nowServerEiCacheContext = installerCommonService.
                cacheSystemEiEachServerContext(
                        installerContext,
                        idMap,
                        dynamicTableMapObj,
                        new HashMap<>(),
                        this.nowCrossServerTmpPkMap
                );

       // toMap throws on two configs with the same eid, so eids must be unique within configList.
       EiCrossCtxParam ctxParam = EiCrossCtxParam.builder()
                .taskId(installerStatus.getTaskId())
                .newExportId(installerStatus.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId()))
                .nowServerName(installerStatus.getServiceName())
                .nowServerEiCacheContext(nowServerEiCacheContext)
                .nowServerConfigMap(configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item)))
                .idMap(idMap)
                .insertMap(insertMap)
                .updateMap(updateMap)
                .strMappingMap(installerContext.getStrMappingMap())
                .build();
        SystemEiCrossContext crossServerContext = installerCommonService.getCrossServerContext(ctxParam);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新getCrossServerContext结束");
        //跨服务器的id映射
        Map<String, Map<Object, Object>> mergeAllServerIdMap = crossServerContext.getAllServerIdMap();
        Map<String, Map<String, Map<Object, Object>>> allServerIdMap = crossServerContext.getServerIdMap();
        taskWatchStart("处理ecode导入");
        //ecode数据导入
        installerCommonService.handleEcodes(installerContext, idMap, mergeAllServerIdMap, configList, dynamicTableMapObj, installerContext.getFileIdMap(), ecodeIdMap,null);
        taskWatchStop();
        taskWatchStart("替换字段中的字符内容");
        installerCommonService.handleTableColumnContent(installerContext, crossServerContext, dataMap, configList);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "处理数据中包含表名的数据结束");
        taskWatchStop();
        //替换外键
        EbForeignKeyInstallerServiceContext foreignKeyContext = new EbForeignKeyInstallerServiceContext(installerContext, dataMap, configList, mergeAllServerIdMap, idMap, dynamicTableMap);
        foreignKeyContext.setFileIdMap(installerContext.getFileIdMap());
        foreignKeyContext.setInsertMap(insertMap);
        foreignKeyContext.setUpdateMap(updateMap);
        foreignKeyContext.setDeleteMap(deleteMap);
        foreignKeyHandle(foreignKeyContext);
        //最新的动态物理表映射
        dynamicTableMap.putAll(Optional.ofNullable(foreignKeyContext.getDynamicTableMap()).orElse(new HashMap<>()));
        taskWatchStart("检查分区后更新的数据是否真的存在");
        // The existence check runs after foreign key replacement, so it sees the replaced values.
        // It may move rows between sets, which is why all three maps are read back afterwards.
        partitionHandle.setUpdateMap(updateMap);
        partitionHandle.setInsertMap(insertMap);
        partitionHandle.setDeleteMap(deleteMap);
        partitionHandle.updateDataExistsCheck();
        insertMap = partitionHandle.getInsertMap();
        updateMap = partitionHandle.getUpdateMap();
        deleteMap = partitionHandle.getDeleteMap();
        taskWatchStop();
        taskWatchStart("外键替换");
        //分段导入时构建跨服务器id映射
        if (StringUtils.equals(installerContext.getSegmentType(), "segment")) {
            buildCrossServerIdMap(mergeAllServerIdMap);
        }
        //替换外键数据
        installerCommonService.handleForeignKey(updateMap, configList, installerContext, mergeAllServerIdMap, installerContext.getFileIdMap());
        installerCommonService.handleForeignKey(insertMap, configList, installerContext, mergeAllServerIdMap, installerContext.getFileIdMap());
        taskWatchStop();
        //处理同模块下的动态物理表id替换
        taskWatchStart("动态物理表ID替换");
        installerCommonService.updateProcessCache(installerContext,null,InstallerProcessI18nEnum.INSERT_HANDLE_DYNAMIC_TABLE);
        Map<Object, Object> copyDynamicTableMap = new HashMap<>();
        // Shares the same instance, so entries added to dynamicTableMap later, after pre-main
        // handling, also show up through dynamicTableMapping.
        dynamicTableMapping = dynamicTableMap;
        // Copied into an Object-keyed map because the dynamic table replacement takes Map<Object,
        // Object>.
        dynamicTableMap.forEach((k, v) -> copyDynamicTableMap.put(k, v));
        installerCommonService.handleDynamicTableForeignKey(updateMap, installerContext, mergeAllServerIdMap, copyDynamicTableMap);
        installerCommonService.handleDynamicTableForeignKey(insertMap, installerContext, mergeAllServerIdMap, copyDynamicTableMap);
        taskWatchStop();
        // 处理需要删除的建模数据
        deleteModelData(configList);
        // Second pass of column trimming, after foreign keys and dynamic tables are replaced.
        compareColumnsHandle(partitionHandle, false);
        taskWatchStart("二次外键替换");
        // Merges this server's idMap into the cross-server map table by table. putAll runs after
        // the existing entries are loaded, so on a key clash the local mapping wins over the other
        // servers' value.
        idMap.forEach((tbName, tbIdMap) -> {
            Map<Object, Object> trueIdMap = Optional.ofNullable(mergeAllServerIdMap.get(tbName)).orElse(new HashMap<>());
            trueIdMap.putAll(tbIdMap);
            mergeAllServerIdMap.put(tbName, trueIdMap);
        });
        // The second replacement pass only covers configs whose eid was recorded in
        // existsForeignUpdateRelEid. It uses the local idMap only, not the merged cross-server
        // map.
        List<ExportConfig> needHandlerConfigList = configList.stream().filter(s -> existsForeignUpdateRelEid.contains(s.getEId())).collect(Collectors.toList());
        logger.info(" taskId: {} 更新，二次外键替换 eid范围 is [{}]", installerContext.getTaskId(), JSONObject.toJSONString(existsForeignUpdateRelEid));
        installerCommonService.handleForeignKey(updateMap, needHandlerConfigList, installerContext, idMap, installerContext.getFileIdMap(), true);
        installerCommonService.handleForeignKey(insertMap, needHandlerConfigList, installerContext, idMap, installerContext.getFileIdMap(), true);
        taskWatchStop();

        //主动删除动态物理表的映射
        idMap.remove("system_ei_dynamic_table");
        //处理存在与目标服务器不需要导入的数据
        taskWatchStart("处理存在不迁入的数据,外键替换后");
        existIgnoreInsertHandle(installerContext, insertMap, false);
        taskWatchStop();

        // Keys and values are normalised with null2String. If two keys become equal, the first
        // value is kept, so toMap does not throw.
        Map<Object, Object> dynamicMapObject = dynamicTableMap.entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()),(e1,e2)->e1));
        EbPreMainInstallerServiceContext preMainInstallerServiceContext = new EbPreMainInstallerServiceContext(installerContext, dataMap, configList, idMap, installerContext.getFileIdMap(), insertMap, updateMap, deleteMap, packingDatabaseId,mergeAllServerIdMap,dynamicMapObject);
        preMainInstallerServiceContext.setAllServerIdMap(allServerIdMap);
        preMainInstallerServiceContext.setNotHandleRecord(notHandleRecord);
        if (!preMainHandle(preMainInstallerServiceContext)) {
            return;
        }
        // Uses the same normalisation and first-wins rule before merging into dynamicTableMap.
        // Existing entries are overwritten by the hook's values.
        Map<String, String> collect = preMainInstallerServiceContext.getDynamicTableMap().entrySet().stream().collect(Collectors.toMap(e -> Util.null2String(e.getKey()), e -> Util.null2String(e.getValue()),(e1,e2)->e1));
        dynamicTableMap.putAll(collect);
        notHandleRecord = preMainInstallerServiceContext.getNotHandleRecord();
        insertMap = preMainInstallerServiceContext.getInsertMap();
        updateMap = preMainInstallerServiceContext.getUpdateMap();
        deleteMap = preMainInstallerServiceContext.getDeleteMap();
        globalIdReplacePreProcess();
        String updateRange = installerContext.getUpdateRange();
        if (StringUtils.isNotEmpty(updateRange) && !updateRange.contains("delete")) {
            // Deletes are dropped only when an update range is given and it lacks "delete". An
            // empty or null range keeps every pending delete.
            deleteMap.clear();
        }
        filterSubSubTypeNoDelete();
        //数据更新
        EbuilderUniversalDto<String> pass = executeDataUpdateImport(partitionHandle);
        //后置处理
        EbPostInstallerServiceContext postServiceContext = new EbPostInstallerServiceContext(installerContext, dataMap, idMap, configList, dynamicTableMap);
        postServiceContext.setAllServerIdMap(allServerIdMap);
        postServiceContext.setUpdateMap(updateMap);
        postServiceContext.setInsertMap(insertMap);
        postServiceContext.setDeleteMap(deleteMap);
        postServiceContext.setNotHandleRecord(notHandleRecord);
        postHandle(postServiceContext);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新后置处理结束");
        notHandleRecord = postServiceContext.getNotHandleRecord();
        taskWatchStart("组装id更新后id链路信息");
        // 记录各表id更新后的id链路信息
        List<IdMappingRecordDTO> idMappingDTOList = new ArrayList<>();
        List<String> allTargetExportList = new ArrayList<>();
        // Built on success and on failure. The outcome flag is passed in so the records can
        // reflect it.
        buildIdMappingIeRecord(pass.isOk(),partitionHandle,  idMappingDTOList, allTargetExportList);
        taskWatchStop();
        installerCommonService.setStatusCache(installerContext, pass.isOk() ? "success" : "fail");

        // On failure the update caches are left in place.
        if (pass.isOk()) {
            // 只有导入成功了，才清除
            updateCacheClear();
        }

        installerStatus.setStatus(pass.isOk() ? "success" : "fail");
        // Set to 100% whether the import passed or failed.
        installerStatus.setProcess("100%");
        //history数据处理
        taskWatchStart("全局id替换历史数据处理");
        // Runs after the status is set and uses the final idMap, including ids produced by the
        // write.
        List<Map<String, Object>> replaceLinkList = globalIdReplaceService.replaceHistoryGlobalId(idMap, installerStatus);
        taskWatchStop();
        taskWatchStart("缓存当前无法处理的全局id替换数据,以及已经替换了的历史全局id替换数据");
        globalIdReplaceService.cacheGlobalIdReplaceConfig(notReplaceLinkList, replaceLinkList, idMap, installerStatus);
        taskWatchStop();
        taskWatchStart("批量全局id数据处理");
        globalIdReplaceService.cacheMultiGlobalIdReplaceConfig(installerContext, mergeAllServerIdMap);
        taskWatchStop();
        taskWatchStart("角色绑定人员");
        // If no role mappings were produced, an empty map is passed instead of null.
        Map<Object, Object> authRoleIdMap = Optional.ofNullable(idMap.get("auth_role")).orElse(new HashMap<>());
        installerOrgMappingHandleService.buildRoleEmpRelation(
                installerContext.getTaskId(),
                authRoleIdMap
        );
        taskWatchStop();
        setUpdateCacheInfo(idMappingDTOList, dynamicTableMap, allTargetExportList);
        installerStatus.setImportType(trueImportType);
        installerStatus.setTransferMap(installerContext.getTransferMap());
        installerStatus.setCustomParams(installerContext.getCustomParams());
        // Sent last, after the import type, transfer map and custom params are copied onto the
        // status.
        dynamicQueueService.sendInstallerResult(installerStatus);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "更新模块逻辑结束");
    }

    /**
     * Only the "org" and "personal_record" types are handled. The parameter insertMap is not used;
     * the field this.insertMap is passed on instead.
     */
    private void existIgnoreInsertHandle(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> insertMap, Boolean beforePk){
        if (StringUtils.equalsIgnoreCase(installerContext.getIetype(), "org") || StringUtils.equalsIgnoreCase(installerContext.getIetype(), "personal_record")) {
            installerCommonService.handleExistDataIdRelation(installerContext, configList, idMap, this.insertMap, tablePkList,beforePk,new HashMap<>(),new HashMap<>(), new ArrayList<>());
        }
    }

    private void deleteModelData(List<ExportConfig> configList) {
        try {
            // The app id takes priority over the export id whenever it is set.
            String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
            String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());

            configList.stream().filter(x -> {
                boolean result = x.getConfigDetailBean() != null
                        && x.getConfigDetailBean().getBackupConfig() != null
                        && StringUtils.isNotEmpty(x.getConfigDetailBean().getBackupConfig().getUpdateDataDelete());
                if (result) {
                    String deleteField = x.getConfigDetailBean().getBackupConfig().getUpdateDataDelete();
                    // A first entry of "&full&" in the delete setting means matching values from
                    // updated records are used as well, so the table is processed even with no
                    // inserts.
                    boolean withFull = "&full&".equals(deleteField.split(",")[0]);
                    result = withFull || CollectionUtils.isNotEmpty(insertMap.get(x.getTableName()));
                }
                return result;
            }).forEach(exportConfig -> {
                String tableName = exportConfig.getTableName();
                //获取插入数据
                List<Map<String, Object>> insertRecordLis = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
                List<Map<String, Object>> updateRecordList =  Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                String deleteField = exportConfig.getConfigDetailBean().getBackupConfig().getUpdateDataDelete();
                // Each entry is "type~field" or just "field"; a missing type means string. Numeric
                // values go through Long.parseLong, so a non-numeric value throws and ends the
                // whole pass in the catch below.
                String[] deleteFieldList = deleteField.split(",");
                boolean withFull = "&full&".equals(deleteField.split(",")[0]);

                StringBuilder sql = new StringBuilder("select * from " + tableName + " where ");
                boolean isWhereSql = false;
                for (String delete : deleteFieldList) {
                    String[] split = delete.split("~");
                    String fieldType = split.length > 1 ? split[0] : "string";
                    String fieldName = split.length > 1 ? split[1] : split[0];

                    //用于去重，全表更新配置可能和插入重复
                    Set<String> deleteValueSet = new HashSet<>();

                    for (Map<String, Object> data : insertRecordLis) {
                        String val = Util.null2String(data.get(fieldName));
                        if (StringUtils.isNotBlank(val)){
                            switch (fieldType){
                                case "number":
                                    deleteValueSet.add(SqlMapperWrapper.get().handleValue(Long.parseLong(val),null));
                                    break;
                                default:
                                    deleteValueSet.add(SqlMapperWrapper.get().handleValue(val,null));
                                    break;
                            }
                        }
                    }

                    if (withFull){
                        for (Map<String, Object> data : updateRecordList) {
                            String val = Util.null2String(data.get(fieldName));
                            if (StringUtils.isNotBlank(val)){
                                switch (fieldType){
                                    case "number":
                                        deleteValueSet.add(SqlMapperWrapper.get().handleValue(Long.parseLong(val),null));
                                        break;
                                    default:
                                        deleteValueSet.add(SqlMapperWrapper.get().handleValue(val,null));
                                        break;
                                }
                            }
                        }
                    }

                    // A field with no values adds no condition; if no field adds one, the query is
                    // skipped, so the select never runs with an empty where clause.
                    if (!deleteValueSet.isEmpty()){
                        String join = String.join(",", deleteValueSet);
                        sql.append(fieldName).append(" in(").append(join).append(")")
                                .append(" and ");
                        isWhereSql = true;
                    }
                }

                if (!isWhereSql){
                    return;
                }
                //替换掉最后一个and
                sql.delete(sql.length()-4,sql.length());

                String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
                if(StringUtils.isBlank(deleteTypeColumn)){
                    deleteTypeColumn = "delete_type";
                }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                    deleteTypeColumn = null;
                }

                // Only rows not marked deleted ('0') are picked up as candidates for removal.
                if (StringUtils.isNotBlank(deleteTypeColumn)){
                    sql.append(" and ").append(deleteTypeColumn).append(" ='0'");
                }

                List<Map<String, Object>> result = executeSqlService.executeQuerySql(sql.toString(), exportConfig.getServiceName(), installerContext.getPublishkitGroupKey());
                if (CollectionUtils.isEmpty(result)){
                    return;
                }


                // 生成当前更新包的导入id映射集合
                List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
                // Keyed by import id; when two entries share an id, the first is kept.
                Map<String, IdMappingRecordDTO> tableCurrIdmMap = tableCurrIdmList.stream().collect(Collectors.toMap(item -> Util.null2String(item.getImportId()), item -> item, (k1, k2) -> k1));

                // 生成更新包导出id与导入Id对应的mapping
                getPackTableImportIdMap(tableName);

                List<Map<String, Object>> tableDeleteMap = Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>());
                List<String> tableExistDeletePkList = tableDeleteMap.stream().map(record -> Util.null2String(record.get("id"))).collect(Collectors.toList());

                List<Map<String, Object>> tableUpdateMap = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                List<String> tableUpdatePkList = tableUpdateMap.stream().map(record -> Util.null2String(record.get("id"))).collect(Collectors.toList());


                for (Map<String, Object> item : result) {
                    // Copied into a case-insensitive map so that "id" matches whatever column-name
                    // case the database returns.
                    Map<String, Object> record = new CaseInsensitiveMap();
                    record.putAll(item);

                    Object objectId= record.get("id");
                    if (Objects.isNull(objectId)) {
                        continue;
                    }

                    String strPkVal = Util.null2String(objectId);
                    // Rows already queued for delete or present in the update list are skipped, so
                    // one row is never both deleted and updated, nor added twice.
                    if (tableExistDeletePkList.contains(strPkVal) || tableUpdatePkList.contains(strPkVal)) {
                        continue;
                    }

                    // A row that has no mapping in the current package gets one whose import and
                    // source id are its own id, so the delete can still be tracked.
                    if (!tableCurrIdmMap.containsKey(strPkVal)) {
                        IdMappingRecordDTO tmpCurrIdmItem = new IdMappingRecordDTO();
                        tmpCurrIdmItem.setImportId(String.valueOf(objectId));
                        tmpCurrIdmItem.setSourceId(String.valueOf(objectId));
                        tmpCurrIdmItem.setSourceTargetId(installerContext.getHomologyMarkerField());
                        tmpCurrIdmItem.setImportTargetId(normalNewExportId);
                        tmpCurrIdmItem.setIeType(installerContext.getIetype());
                        tmpCurrIdmItem.setTableName(tableName);
                        tmpCurrIdmItem.setServiceName(installerContext.getServiceName());
                        tableCurrIdmList.add(tmpCurrIdmItem);
                    }

                    // 添加删除数据
                    tableDeleteMap.add(record);
                }

                // The updated lists are put back because Optional.orElse may have produced new
                // lists that the maps do not hold yet.
                currIdMapping.put(tableName, tableCurrIdmList);

                // 设置删除数据
                deleteMap.put(tableName, tableDeleteMap);
            });

        } catch (Exception e) {
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "deleteModelData", "", e, "");
            logger.error("deleteModelData异常,{}", e.getMessage(), e);
        }
    }

    /**
     * Builds importId to "sourceId:importTargetId" for one table; its result is not used inside
     * deleteModelData.
     */
    private Map<String,String> getPackTableImportIdMap(String eid){
        List<IdMappingRecordDTO> packIdMappingRecordList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
        HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdMappingRecordList.size());
        packIdMappingRecordList.forEach(item -> {
            String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
            importTableIeImportIdMap.put(String.valueOf(item.getImportId()), sourceInfo);
        });
        return importTableIeImportIdMap;
    }

    private void globalIdReplacePreProcess(){
        // 全局id替换-数据整理
        taskWatchStart("全局id替换，获取缓存数据");
        // 获取缓存数据
        linkIdMap = globalIdReplaceService.getCacheLinkIdList(installerStatus,idMap);
        taskWatchStop();
        // 当不存在关联id的时候，应该不执行全局替换的逻辑
        boolean doGlobalIdReplace = MapUtils.isNotEmpty(linkIdMap);
        // 查询历史的导入id映射
        taskWatchStart("全局id替换，获取历史导入idMap");
        linkReplaceIdMap = doGlobalIdReplace? globalIdReplaceService.queryLinkIdReplaceIdMap(linkIdMap,installerStatus) : new HashMap<>();
        notReplaceLinkList = doGlobalIdReplace? new ArrayList<>() : globalIdReplaceService.queryFuzzyNotReplaceLinkConfig(installerStatus);
        taskWatchStop();
    }

    private void preHandleCusIdmData(){
        // toMap without a merge function throws if two configs share the same EId.
        Map<String, ExportConfig> tableConfig = configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));

        ((Map) Optional.ofNullable(dataMap).orElse(new HashMap<>())).forEach((BiConsumer<String, List>) (tableName, recordList) -> {
            ExportConfig config = tableConfig.get(tableName);
            String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
            Long taskId = installerContext.getTaskId();
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_pkg_data", String.valueOf(taskId) ,newExportId,installerStatus.getServiceName(),config,recordList);
        });
    }

    private void buildCrossServerIdMap(Map<String, Map<Object, Object>> mergeAllServerIdMap){
        // 构建跨服务关联数据
        String crossServerIdMapStr = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", "update_idmapping_key_import_segment:" + installerContext.getTaskId() + ":" + installerContext.getNewExportId()));
        logger.info("taskId:{},获取细粒度迁入的跨服务关联数据,crossServerIdMap:{}",installerContext.getTaskId(),crossServerIdMapStr);
        Map<String, Map<String, Map<Object, Object>>> crossServerIdMap = Optional.ofNullable(JSON.parseObject(crossServerIdMapStr, new TypeReference<Map<String, Map<String, Map<Object, Object>>>>() {}))
                .orElse(new HashMap<>());
        crossServerIdMap.forEach((serviceName, serverIdMap) -> {
            Optional.ofNullable(serverIdMap).orElse(new HashMap<>()).forEach((tableName, tableIdMap) -> {
                // A new table map is case-insensitive on its keys, while an existing one keeps
                // whatever map type it already had.
                Map<Object, Object> nowTableIdMap = Optional.ofNullable(mergeAllServerIdMap.get(tableName)).orElse(new CaseInsensitiveMap());
                Optional.ofNullable(tableIdMap).orElse(new HashMap<>()).forEach((oldKey, newKey) -> {
                    Object nowNewKey = nowTableIdMap.get(oldKey);
                    // Ids already present in mergeAllServerIdMap take priority; cross-service
                    // entries only fill in the gaps.
                    if (Objects.isNull(nowNewKey)){
                        nowTableIdMap.put(oldKey,newKey);
                    }
                });
                mergeAllServerIdMap.put(tableName,nowTableIdMap);
            });
        });
    }

    private void priKeyRuleConflict() {
        //拿到所有登记的表，然后判断关联的表的id规则
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            String rule = config.getPrimaryKeyRule();
            List<Map<String, Object>> tableInsertRecord = insertMap.get(tableName);
            if (ImportUtils.idRuleWithOtherTable(rule)
                    && CollectionUtils.isNotEmpty(tableInsertRecord)) {
                List<Map<String, Object>> trueInsertRecord = new ArrayList<>();
                List<Map<String, Object>> trueUpdateRecord = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                Map<Object, IdMappingRecordDTO> nowTablePackingIdMapping = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>())
                        .stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (k1, k2) -> k2));

                List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
                Map<Object, Object> nowTableRevIdMap = new HashMap<>();
                // Reverses idMap for this table (new id to old id) so a clashing new key can be
                // traced back to its exported id.
                Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>()).forEach((k, v) -> {
                    nowTableRevIdMap.put(v, k);
                });
                List<Map<String, Object>> nowTableExistRecord = new ArrayList<>();
                List<String> pkList = tablePkList.get(tableName);
                List<Object> lastTimeAllNewId = tableInsertRecord.stream()
                        .map(item -> ImportUtils.getPkValueMatchKey(pkList, item))
                        .filter(Objects::nonNull).collect(Collectors.toList());
                // A table whose insert records yield no primary key values needs no existence
                // check.
                if (CollectionUtils.isEmpty(lastTimeAllNewId)) {
                    continue;
                }

                String tenantKeyColumn = config.getTenantKeyColumn();
                String deleteTypeColumn = config.getDeleteTypeColumn();
                // A blank delete-type column falls back to "delete_type", and the value "no" means
                // the table has no such column.
                if(StringUtils.isBlank(deleteTypeColumn)){
                    deleteTypeColumn = "delete_type";
                }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                    deleteTypeColumn = null;
                }
                if (StringUtils.isBlank(tenantKeyColumn)) {
                    tenantKeyColumn = "tenant_key";
                }
                Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
                ImportUtils.buildCacheField3(pkList, config.getPrimaryKey(), lastTimeAllNewId, whereContextMap, config);
                Collection<List<String>> whereContextList = whereContextMap.values();
                // Records are checked 30 keys per query; e.g. 65 keys give 65/30 = 2 with
                // remainder 5, so bout becomes 3 rounds. Each list in whereContextMap is read at
                // the same index per round.
                int bout = lastTimeAllNewId.size() / 30;
                int boutVar = lastTimeAllNewId.size() % 30;
                if (boutVar != 0) {
                    bout++;
                }
                int i = 0;
                while (i < bout) {
                    List<String> whereContextItemList = new ArrayList<>();
                    int finalI = i;
                    whereContextList.forEach(item -> {
                        whereContextItemList.add(item.get(finalI));
                    });
                    String whereContext = String.join(" and ", whereContextItemList);
                    //复合主键且存在租户字段自动添加租户字段
                    if (pkList.size() != 1 && !tenantKeyColumn.equalsIgnoreCase("no")) {
                        whereContext = whereContext + " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "' ";
                    }
                    nowTableExistRecord.addAll(executeSqlService.executeQueryDataIdListSql(installerContext, config, whereContext));
                    i++;
                }
                nowTableExistRecord = nowTableExistRecord.stream().map(item -> new CaseInsensitiveMap<>(item)).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(nowTableExistRecord)) {
                    List<Object> nowTableExistId = nowTableExistRecord.stream()
                            .map(item -> ImportUtils.getPkValueMatchKey(pkList, item))
                            .filter(Objects::nonNull).collect(Collectors.toList());
                    tableInsertRecord.forEach(item -> {
                        Object itemNewId = ImportUtils.getPkValueMatchKey(pkList, item);
                        // An insert whose key already exists in the target table is moved to the
                        // update list, and a mapping from its old id, found through the reversed
                        // idMap, to the new id is recorded.
                        if (nowTableExistId.contains(itemNewId)) {
                            Object itemOldId = nowTableRevIdMap.get(itemNewId);
                            // The package mapping is keyed by import id with later duplicates
                            // winning; recordDTO is dereferenced directly, so every clashing key
                            // needs a package mapping entry.
                            IdMappingRecordDTO recordDTO = nowTablePackingIdMapping.get(Util.null2String(itemOldId));
                            IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                            idMappingRecordDTO.setSourceId(Util.null2String(recordDTO.getSourceId()));
                            idMappingRecordDTO.setExportId(Util.null2String(itemOldId));
                            idMappingRecordDTO.setImportId(Util.null2String(itemNewId));
                            tableIdMappingRecordList.add(idMappingRecordDTO);
                            trueUpdateRecord.add(item);
                        } else {
                            trueInsertRecord.add(item);
                        }
                    });
                    // The split lists replace the table's insert and update entries only when at
                    // least one existing record was found; otherwise the original insert list
                    // stays as it is.
                    insertMap.put(tableName, trueInsertRecord);
                    updateMap.put(tableName, trueUpdateRecord);
                    currIdMapping.put(tableName, tableIdMappingRecordList);
                }
            }
        }
    }

    private void setUpdateCacheInfo(List<IdMappingRecordDTO> idMappingDTOList, Map<String, String> dynamicTableMap, List<String> allTargetExportList) {
        // Nothing is cached when no installer status is set. All keys are scoped by task, new
        // export or app id, and service name, so parallel services and tasks do not overwrite each
        // other.
        if (Objects.nonNull(installerStatus)) {
            String taskId = installerStatus.getTaskId();
            String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
            String serverName = installerStatus.getServiceName();

            // 缓存自定义参数,应用,服务纬度的自定义参数
            String serverCustomParamsKey = "install_update_server_custom_params" + ":" + taskId + ":" + newExportId + ":" + serverName;
            Map<String, Object> serverCustomParams = Optional.ofNullable(installerStatus.getCustomParams()).orElse(new HashMap<>());
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverCustomParamsKey, JSON.toJSONString(serverCustomParams),taskId);

            // 缓存完整id对应集合,应用下所有登记表纬度的安装的idMapping集合
            String serverUpdateAllKeysKey = "install_update_server_all_keys" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverUpdateAllKeysKey, idMappingDTOList,taskId);

            /*缓存服务维度所有动态表数据*/
            String serverDynamicTableKey = "install_update_server_dynamic_table_map" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverDynamicTableKey, JSON.toJSONString(dynamicTableMap),taskId);

            //缓存当前安装节点全量的修改模块
            String serverAllExportIdMapKey = "install_server_all_export_id_map" + ":" + taskId + ":" + newExportId + ":" + serverName;
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverAllExportIdMapKey, JSON.toJSONString(allTargetExportList),taskId);
        }
    }

    /** 记录需要更新的ID，原始主键和新ID的映射
     */
    private void recordUpdateIdMap() {
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = this.packageIdMapping;
        Map<String, List<IdMappingRecordDTO>> currIdMapping = this.currIdMapping;

        boolean firstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        Map<String, List<String>> existPkValueListMap = new HashMap<>();
        if(firstIdOrigin){
            existPkValueListMap = installerCommonService.batchQueryExistPkValueList(configList, installerContext, insertMap);
        }

        //需要修改的表，收集本次导入更新数据
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());

        for (ExportConfig config : configList) {
            String eid = config.getEId();

            List<Map<String, Object>/*更新数据集合*/> trueUpdateList = new ArrayList<>();

            // 需要修改的数据
            List<Map<String, Object>/*更新数据集合*/> updateList = new ArrayList<>();
            // 需要删除的数据
            List<Map<String, Object>/*更新数据集合*/> deleteList = new ArrayList<>();

            // 当前表已经执行安装
            Set<String> tableAllCommonOldPkVal = Optional.ofNullable(tableIsCommonRecordOld.get(eid)).orElse(new HashSet<>(0));
            // 当前表需要安装的所有id映射
            List<IdMappingRecordDTO> tablePackIdmList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
            int tablePackIdmSize = tablePackIdmList.size();
            //根据导入包信息，描述当前表目标id映射信息
            Map<String/*导入字段*/, String/*源和目标id*/> importTableIeImportIdInfoMap = new HashMap<>(tablePackIdmSize);

            tablePackIdmList.forEach(item -> {
                // 导入信息
                String itemImportSourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                // 数据导入infoMap
                importTableIeImportIdInfoMap.put(String.valueOf(item.getImportId()), itemImportSourceInfo);
            });

            List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
            int tableCurrIdmSize = tableCurrIdmList.size();
            Map<Object/*源和目标id*/, Object/*导入字段*/> currTableIeSourceInfoMap = new HashMap<>(tableCurrIdmSize);
            tableCurrIdmList.forEach(item -> {
                String itemCurrSourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                currTableIeSourceInfoMap.put(itemCurrSourceInfo, item.getImportId());
            });

            //需要处理表的主键字段和字段类型映射
            Map<String/*主键字段*/, String/*字段类型信息*/> tablePkMap = this.tablePkMap.get(eid);
            //需要处理表的主键字段映射
            List<String> tablePkList = this.tablePkList.get(eid);

            // 当前需要更新的表所有数据
            List<Map<String, Object>/*更新数据集合*/> orUpdateList = Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>(0));
            // 当前删除的表的所有数据
            List<Map<String, Object>/*更新数据集合*/> orDelateList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>(0));
            // 当前需要更新的所有表所有数据
            Map<Object, Object/*导入字段*/> tableIdMap = Optional.ofNullable(idMap.get(eid)).orElse(new HashMap<>(orUpdateList.size() + orDelateList.size()));

            // 如果需要安装中间表的数据，并且中间表配置了过滤条件
            if (config.getConfigDetailBean() != null && config.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(config.getConfigDetailBean().getBackupConfig().getMidField()) && config.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                EiSimpleConditionBean condition = config.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                if (Objects.isNull(condition)) {
                    continue;
                }
                EiSimpleConditionBean finalCondition = condition;
                // 判断当前更新的数据是否需要新增，
                // 1. 如果数据不符合过滤条件，说明是新增
                // 2. 如果数据符合过滤条件，说明是更新
                updateList = orUpdateList.stream().filter(record -> {
                    // 如果当前更新的数据不符合过滤条件，说明当前更新实际是新增
                    if (!EiSimpleConditionUtils.recordMeetCondition(record, finalCondition)) {
                        return true;
                    }
                    // 如果更新满足条件，怎获取之前的id
                    Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    // 之前的id信息 exportId=importId
                    String updateRecordPkSourceInfo = importTableIeImportIdInfoMap.get(Util.null2String(updateRecordPkValue));

                    // 当前需要更新的ID存在记录
                    if (Objects.nonNull(updateRecordPkSourceInfo)) {
                        // 获取之前的id
                        String updateRecordPkSourceId = updateRecordPkSourceInfo.split(":")[0];
                        // 当前需要更新的id的安装包Id
                        String oldExportId = updateRecordPkSourceInfo.split(":")[1];
                        // 获取新安装包id映射的当前系统安装包Id
                        String targetExportId = updateTargetMap.get(oldExportId);
                        // 当前需要更新的ID对应的新安装包和ID的信息映射
                        String targetSourceInfo = updateRecordPkSourceId + ":" + targetExportId;

                        // 获取更新ID（实际是新增id对应原始主键）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(targetSourceInfo), updateRecordPkValue.getClass());
                        // 更新主键存在，说明ID存在。
                        if (Objects.nonNull(updateRecordPkImportId)) {
                            tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        }
                    } else {
                        // 如果不存在原始记录，说明新安装包是新增
                        // 目前需要更新的ID信息
                        String currSourceInfo = String.valueOf(updateRecordPkValue) + ":" + newExportId;
                        // 获取当前更新ID（实际是新增ID）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(Util.null2String(currSourceInfo)), updateRecordPkValue.getClass());
                        if (Objects.nonNull(updateRecordPkImportId)) {
                            tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        }
                    }
                    return false;
                }).collect(Collectors.toList());

                // 获取原始数据中被删除的数据
                List<Object> deletePkList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).stream().map(record -> {
                    Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    return Util.null2String(updateRecordPkValue);
                }).collect(Collectors.toList());
                // 存在不符合过滤条件的数据
                if (CollectionUtils.isNotEmpty(deletePkList)) {
                    // 根据已经获取的pkList查询原始记录
                    Map<String/*主键值*/, Map<String/*字段名称*/, Object/*字段值*/>> dbDeleteRecordList = installerCommonService.queryDataByIds(config, tablePkList, deletePkList, installerContext);
                    // 将存在对应原始记录的数据作为删除数据
                    if (deleteMap.containsKey(eid)) {
                        deleteMap.put(eid, new ArrayList<>(dbDeleteRecordList.values()));
                    }
                }
                // 过滤后，删除数据是需要删除的数据
                deleteList = orDelateList.stream().filter(record -> {
                    return !EiSimpleConditionUtils.recordMeetCondition(record, finalCondition);
                }).collect(Collectors.toList());

                // 之前出现了配置条件引用之前更新数据中的ID变量。更新后需要处理下游的数据。
                String conditionStr = JSON.toJSONString(condition);
                for (Object key : tableIdMap.keySet()) {
                    conditionStr = conditionStr.replaceAll(String.valueOf(key), String.valueOf(tableIdMap.get(key)));
                }
                condition = JSONObject.parseObject(conditionStr, EiSimpleConditionBean.class);
                config.getConfigDetailBean().getBackupConfig().setMidFieldCondition(condition);
                updateList = orUpdateList;

            } else {
                updateList = orUpdateList;
                deleteList = orDelateList;
            }

            // 当前更新表不存在任何数据。
            int dataSize = updateList.size() + deleteList.size();
            if (dataSize == 0) {
                continue;
            }

            // 遍历所有更新的数据
            updateList.forEach(record -> {
                // 根据主键配置过滤获取当前主键值
                Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String updateRecordStrPkVal = Util.null2String(updateRecordPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(updateRecordStrPkVal);

                // 获取主键ID之前是否存在于对应的安装包中。
                String updateRecordPkSourceInfo = importTableIeImportIdInfoMap.get(Util.null2String(updateRecordPkValue));
                // 当前更新的主键值映射，存在从之前数据根据主键更新的映射
                if (Objects.nonNull(updateRecordPkSourceInfo)) {
                    String updateRecordPkSourceId = updateRecordPkSourceInfo.split(":")[0];
                    String oldExportId = updateRecordPkSourceInfo.split(":")[1];
                    // 获取新安装包id映射的当前系统安装包Id
                    String targetExportId = updateTargetMap.get(oldExportId);
                    // 当前需要更新的ID对应的新安装包和ID的信息映射
                    String targetSourceInfo = updateRecordPkSourceId + ":" + targetExportId;
                    // 之前存在对应的主键,获取对应主键ID
                    Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(targetSourceInfo), updateRecordPkValue.getClass());
                    // 更新的ID存在，说明实际是更新。
                    if (Objects.nonNull(updateRecordPkImportId)) {

                        // 整理现在更新的ID是
                        if (tablePkMap.size() == 1) {
                            String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                            record.put(pk, updateRecordPkImportId);
                        } else {
                            String[] split = updateRecordPkImportId.toString().split(",");
                            if (split.length == tablePkList.size()) {
                                for (int i = 0; i < tablePkList.size(); i++) {
                                    String updateRecordPkImportIdItem = split[i];
                                    record.put(tablePkList.get(i), ImportUtils.convertKey(updateRecordPkImportIdItem, updateRecordPkValue.getClass()));
                                }
                            }
                        }

                        tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        if (isCommon) {
                            tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(updateRecordPkImportId));
                        }
                    }
                } else {
                    // 目前需要更新的ID信息
                    String currSourceInfo = String.valueOf(updateRecordPkValue) + ":" + newExportId;
                    // 获取当前更新ID（实际是新增ID）
                        Object updateRecordPkImportId = ImportUtils.convertKey(currTableIeSourceInfoMap.get(Util.null2String(currSourceInfo)), updateRecordPkValue.getClass());

                    if (Objects.nonNull(updateRecordPkImportId)) {

                        // 整理现在更新的ID是
                        if (tablePkMap.size() == 1) {
                            String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                            record.put(pk, updateRecordPkImportId);
                        } else {
                            String[] split = updateRecordPkImportId.toString().split(",");
                            if (split.length == tablePkList.size()) {
                                for (int i = 0; i < tablePkList.size(); i++) {
                                    String updateRecordPkImportIdItem = split[i];
                                    record.put(tablePkList.get(i), ImportUtils.convertKey(updateRecordPkImportIdItem, updateRecordPkImportId.getClass()));
                                }
                            }
                        }

                        tableIdMap.put(updateRecordPkValue, updateRecordPkImportId);
                        if (isCommon) {
                            tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(updateRecordPkImportId));
                        }
                    }

                }
                trueUpdateList.add(record);
            });
            // 循环遍历所有删除的数据
            deleteList.forEach(record -> {
                // 获取ID
                Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String oldStrPkVal = Util.null2String(oldPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(oldStrPkVal);
                if (isCommon) {
                    tableIsCommonRecord.computeIfAbsent(eid, k -> new HashSet<>(tableAllCommonOldPkVal.size())).add(Util.null2String(oldStrPkVal));
                }
                // 这里简单处理ID一直使用-1。如果原始数据存在记录不会删除，是更新与其无任何数据。
                tableIdMap.put(oldPkValue, ImportUtils.convertKey(-1, oldPkValue.getClass()));
            });

            // 更新原来的updateMap与idMap
            updateMap.put(eid, trueUpdateList);
            idMap.put(eid, tableIdMap);
        }


        /**
         * 初始化主键ID
         */
        // 获取禁用新安装包ID锁
        String initNewIdlockKey = null;
        Boolean initNewIdLocked = null;

        String commonLockKey = null;
        boolean commonLocked = false;

        // 获取需要安装的数据表
        for (ExportConfig config : configList) {
            String eid = config.getEId();

            // 批量导入所有主键ID，之前替换为新的ID
            // 根据当前表导入的ID映射配置，获取该表在所有ID中新映射的ID
            // （如果之前出现导入了其他安装包的ID，通过导入信息获取到被导入安装包生成的新ID。
            // 比如安装包a和b公用部分部门c，两个包有先后顺序，最后生成部门记录只剩下C的内容。A和B两个安装包安装后产生自己新ID，但是部门C引用A或者B中生成的新ID。最后则会全部指向被覆盖的新ID。）.

            String primaryKey = config.getPrimaryKey();
            //插入集合
            List<Map<String, Object>> insertList = new ArrayList<>();
            List<Map<String, Object>> trueInsertList = new ArrayList<>();
            //需要处理表的主键字段和字段类型映射
            Map<String, String> tablePkMap = this.tablePkMap.get(eid);
            //需要处理表的主键字段映射
            List<String> tablePkList = this.tablePkList.get(eid);
            // 判断当前新增的数据是否需要新增
            List<Map<String, Object>> orInsertRecordList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>(0));

            // 当前需要记录的所有新增的所有ID，实际数据插入在后面。
            Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(eid)).orElse(new HashMap<>(orInsertRecordList.size()));

            // 获取到需要安装的数据
            // 如果中间表配置了条件同时中间表需要安装，需要每条数据去比对数据是否满足条件。
            if (config.getConfigDetailBean() != null && config.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(config.getConfigDetailBean().getBackupConfig().getMidField()) && config.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                EiSimpleConditionBean condition = config.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                // 中间表未配置条件，直接结束该表数据安装
                if (Objects.isNull(condition)) {
                    continue;
                }
                insertList = orInsertRecordList.stream().filter(record -> {
                    // 当前记录不满足中间表的安装条件则过滤
                    if (!EiSimpleConditionUtils.recordMeetCondition(record, condition)) {
                        return true;
                    }
                    // 当前需要新增的数据，都作为新增id。
                    Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    tableIdMap.put(oldPkValue, oldPkValue);
                    trueInsertList.add(record);
                    return false;
                }).collect(Collectors.toList());
            } else {
                insertList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>());
            }

            try {
                // 获取禁用新安装包ID锁
                initNewIdlockKey = "new_id_first_origin_lock_key_" + config.getServiceName() + "_" + config.getTableName() + "_" + installerContext.getTaskId();
                initNewIdLocked = lockUtil.tryLock(initNewIdlockKey);

                // 指定服务的当前已经新增的数据
                Map<String, String> tableCommonPackIdMap = new HashMap<>();
                // 当前表已经执行安装
                Set<String> tableAllCommonOldPkVal = Optional.ofNullable(tableIsCommonRecordOld.get(eid)).orElse(new HashSet<>(0));
                // 多套安装，重复数据
                if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                    // 获取锁
                    commonLockKey = "install_update_server_exist_update_keys:" + installerStatus.getTaskId() + ":" + eid;
                    commonLocked = lockUtil.tryLock(commonLockKey);
                    if (!commonLocked) {
                        throw new RuntimeException(" commonLock fail");
                    }
                    // 获取当前服务曾经增加的数据
                    String paramKey = commonLockKey + ":update_exist_new";
                    tableCommonPackIdMap = Optional.ofNullable((Map<String, String>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
                }

                // 当前表需要安装的所有id映射
                List<IdMappingRecordDTO> tablePackIdmList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>(0));
                int tablePackIdmSize = tablePackIdmList.size();
                // 当前表已经安装的id映射
                Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eid)).orElse(new HashSet<>(tableAllCommonOldPkVal.size()));
                // 已存在的主键值集合
                Set<String> existPkValueList = new HashSet<>();
                if(firstIdOrigin){
                    List<String> existTablePkValueList = installerCommonService.getExistPkValueList(config, installerContext.getTaskId());
                    existPkValueList = new HashSet<>(insertList.size() + existTablePkValueList.size());
                    existPkValueList.addAll(existTablePkValueList);
                    existPkValueList.addAll(Optional.ofNullable(existPkValueListMap.get(config.getEId())).orElse(new ArrayList<>()));
                }
                Set<String> tableSubRecordPkList = null;
                tableSubRecordPkList = EiConfigHandleUtils.baseTableSubRecordPkList(config,
                        installerContext.getIetype(),
                        dataMap.get(eid));

                // 遍历所有新增数据
                for (final Map<String, Object> record : insertList) {
                    // 根据主键配置过滤获取当前主键值
                    Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    String strOldPkVal = Util.null2String(oldPkValue);
                    boolean isCommon = tableAllCommonOldPkVal.contains(strOldPkVal);

                    // 获取当前安装所有ID库中实际新增的ID
                    Object newPk = oldPkValue;
                    if ("update".equalsIgnoreCase((installerContext.getImportType()))) {
                        // 根据主键规则获取新主键值
                        newPk = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(), installerContext.getTenantKey(), tablePkMap, record, tableIdMap, idMap);
                    }

                    //保证原ID不存在时，不用生成新ID
                    boolean skipFirstId = StringUtils.equalsIgnoreCase(config.getTableType(), "dynamic") || StringUtils.equals(config.getConfigDetailBean().getFirstOriginIgnore(), "ignore");
                    if(firstIdOrigin && !skipFirstId ){
                        if (!existPkValueList.contains(String.valueOf(oldPkValue))){
                            if (logger.isInfoEnabled())
                                logger.info("recordUpdateIdMap ,firstIdOrigin:{}, eid:{}  oldId:{}  existPkValueList:{} ",firstIdOrigin, eid, oldPkValue, JSONObject.toJSONString(existPkValueList));
                            existPkValueList.add(oldPkValue.toString());
                            newPk = oldPkValue;
                        }
                    }

                    // 是否是当前主表中的附属表。如果是则不需要替换
                    boolean baseSubRecord = tableSubRecordPkList.contains(strOldPkVal);

                    // 判断如果收藏了appId相关字段。且非主表数据。需要将原来的appId替换为新的appId.
                    if (!baseSubRecord
                            && (
                            ImportUtils.containsCondition(config.getWhereCondition(), primaryKey + "=$appid$")
                                    || ImportUtils.containsCondition(config.getWhereCondition(), primaryKey + "=$exportid$")
                    )) {
                        newPk = ImportUtils.convertKey(newExportId, oldPkValue.getClass());
                    }

                    if (isCommon && Objects.nonNull(newPk)) {
                        String otherCommonNewId = tableCommonPackIdMap.get(Util.null2String(oldPkValue));
                        if (StringUtils.isNotBlank(otherCommonNewId)) {
                            newPk = ImportUtils.convertKey(otherCommonNewId, newPk.getClass());
                        } else {
                            tableCommonPackIdMap.put(Util.null2String(oldPkValue), String.valueOf(newPk));
                        }
                        String newPkStrVal = String.valueOf(newPk);
                        if (!nowTableIsCommonRecord.contains(newPkStrVal)) {
                            // 添加到实际新增数据列表中。
                            record.put(config.getPrimaryKey(), newPk);
                            trueInsertList.add(record);
                        }
                        nowTableIsCommonRecord.add(newPkStrVal);
                    } else {
                        // 添加到实际新增数据列表中。
                        record.put(config.getPrimaryKey(), newPk);
                        trueInsertList.add(record);
                    }

                    tableIdMap.put(oldPkValue, newPk);

                }
                if (MapUtils.isNotEmpty(tableIdMap) && ImportUtils.judgeOtherServerPkRule(config)) {
                    String primaryKeyRule = config.getPrimaryKeyRule();
                    nowCrossServerTmpPkMap.put(eid + String.valueOf('\u0006') + primaryKeyRule, tableIdMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, installerStatus.getTaskId());
                }
                //缓存当前最新ID
                tableIsCommonRecord.put(eid, nowTableIsCommonRecord);
                //更新原来的插入map。（过滤条件可能导致数据缺失）
                insertMap.put(eid, trueInsertList);
                //当前表的id映射过程
                idMap.put(eid, tableIdMap);

                if(firstIdOrigin){
                    installerCommonService.cacheExistPKValueList(config,installerContext.getTaskId(),new ArrayList<>(existPkValueList));
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (initNewIdLocked) {
                    lockUtil.unLock(initNewIdlockKey);
                }
                if (commonLocked) {
                    lockUtil.unLock(commonLockKey);
                    commonLocked = false;
                }
            }
        }
    }

    //按表依次执行前置处理、删除/新增/更新以及后置处理
    private EbuilderUniversalDto<String> executeDataUpdateImport(UpdateDataPartitionHandle partitionHandle) {
        EbuilderUniversalDto<String> pass = new EbuilderUniversalDto<String>();
        pass.setOk(Boolean.TRUE);
        installerStatus.setIdMap(JSONObject.toJSONString(idMap));
        //记录结果数据
        List<EbuilderInstallerRecordDetail> recordDetailList = new ArrayList<>();
        //当前进度: rank/totalTableNo
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        int totalTableNo = configList.size();
        int successTableNO = 0, failTableNo = 0, rank = 0;
        //处理新增的数据中的displayName数据
        installerCommonService.handleDisplayName(installerContext, configList, insertMap, true);
        //按导入类型调整form_field的执行顺序
        configList.stream().forEach(config -> {
            if (StringUtils.equals(config.getEId(), "form_field") && StringUtils.equals(installerContext.getIetype(), "ebuilder")) {
                config.setiOrder("513");
            }
            if (StringUtils.equals(config.getEId(), "form_field") && StringUtils.equals(installerContext.getIetype(), "workflow")) {
                config.setiOrder("4360");
            }
        });
        // Sorting compares iOrder as a String, so order is lexicographic: "4360" sorts before
        // "513" because '4' < '5', and "1000" would sort before "513". The form_field overrides
        // above must run first so the sort sees them; a null iOrder here would throw.
        configList = configList.stream().sorted(Comparator.comparing(ExportConfig::getiOrder)).collect(Collectors.toList());
        //执行更新导入操作
        for (ExportConfig exportConfig : configList) {
            StringBuilder builder = new StringBuilder("");
            int successCount = 0;
            int failCount = 0;
            rank++;
            String progress = numberFormat.format((double) rank / totalTableNo);
            String eid = exportConfig.getEId();
            Integer optType = exportConfig.getOptType();
            List<EbuilderInstallerUpdateRecord> sqlRecord = new ArrayList<>();
            List<EbuilderInstallerUpdateRecordDt> sqlRecordDt = new ArrayList<>();
            EbuilderInstallerRecordDetail installerDetail = installerCommonService.buildInstallerDetail(installerContext, exportConfig, 0);
            // The new app id takes precedence; the new export id is used only when no app id is
            // set.
            String newExportId = (installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId()));
            Long taskId = installerContext.getTaskId();
            // Current update and insert data for this table are cached under the task id and
            // export or app id before any pre-table handling changes them.
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_curr_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, updateMap.get(eid));
            installerCommonService.cacheCusIdmDataMap("cus_id_mapping_curr_data", String.valueOf(taskId), newExportId, installerStatus.getServiceName(), exportConfig, insertMap.get(eid));
            try {
                //执行表前置处理
                EbPreTableInstallerServiceContext preTableInstallerServiceContext = new EbPreTableInstallerServiceContext(
                        installerContext, Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()), exportConfig);
                // Counts the records before pre-table handling so a change in size can be logged
                // as a warning below.
                int beforeTotal = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                preTableInstallerServiceContext.setNotHandleRecord(notHandleRecord);
                preTableHandle(preTableInstallerServiceContext);
                // Pre-table handlers may replace the record lists and the not-handle map, so the
                // results are written back into the shared maps before anything reads them.
                notHandleRecord = preTableInstallerServiceContext.getNotHandleRecord();
                insertMap.put(eid, preTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, preTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, preTableInstallerServiceContext.getDeleteRecord());
                //执行不同的映射策略
                if (optType != null && !OptTypeEnum.match(optType, OptTypeEnum.DEFAULT_TYPE)) {
                    handleUpdateOptType(eid, optType);
                }
                int total = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                if (beforeTotal != total) {
                    logger.warn(" {} preTableHandle changed dataSize before:{} after:{} ", eid, beforeTotal, total);
                }
                //处理全局id替换
                globalIdReplaceHandle(exportConfig, eid);
                // Success and fail counts start at zero here. updateHandleImport adds to them for
                // each delete, insert and update batch.
                installerDetail.setTotalCount(total);
                installerDetail.setSuccessCount(successCount);
                installerDetail.setFailCount(failCount);
                updateHandleImport(builder, exportConfig, installerDetail, partitionHandle);
                EbPostTableInstallerServiceContext postTableInstallerServiceContext = new EbPostTableInstallerServiceContext(installerContext,
                        insertMap.get(eid), updateMap.get(eid), deleteMap.get(eid), exportConfig);
                ArrayList<Map<String, Object>> tableAllRecord = new ArrayList<>();
                // Insert, update and delete lists for eid are assumed non-null at this point,
                // since they were written back from the pre-table context.
                tableAllRecord.addAll(insertMap.get(eid));
                tableAllRecord.addAll(updateMap.get(eid));
                tableAllRecord.addAll(deleteMap.get(eid));
                postTableInstallerServiceContext.setRecords(tableAllRecord);
                postTableHandle(postTableInstallerServiceContext);
                insertMap.put(eid, postTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, postTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, postTableInstallerServiceContext.getDeleteRecord());
                // Any text appended to builder by the SQL steps marks the table as failed, but the
                // loop goes on to the next table.
                if (StringUtils.isBlank(builder.toString())) {
                    installerDetail.setResult("更新成功");
                } else {
                    installerDetail.setResult("更新异常");
                    installerDetail.setMessage(builder.toString());
                    logger.error("[ table {} update error ] , msg {} ", eid, builder.toString());
                    pass.setOk(Boolean.FALSE);
                }
                installerDetail.setSqlRecord(sqlRecord);
                installerDetail.setSqlRecordDt(sqlRecordDt);
                installerCommonService.updateProcessCache(installerContext, progress);
                successTableNO++;
            } catch (Exception e) {
                pass.setOk(Boolean.FALSE);
                logger.error("[table update error] msg: ", e);
                builder.append("[table import error], msg:").append(e);
                installerDetail.setResult("更新异常");
                installerDetail.setMessage(builder.toString());
                failTableNo++;
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
            }
            recordDetailList.add(installerDetail);
        }
        installerStatus.setDetails(recordDetailList);
        //检查所有表的公共记录是否处理完成
        installerCommonService.checkAllCommonRecordDone(String.valueOf(installerContext.getTaskId()), tableIsCommonRecord);
        return pass;
    }

    private void globalIdReplaceHandle(ExportConfig exportConfig, String eid) {
        String tableName = exportConfig.getTableName();
        // Replacement runs only when some replacement ids exist and this table has link
        // definitions. Delete records are never passed to the replacement service.
        if(MapUtils.isNotEmpty(linkReplaceIdMap) && linkIdMap.containsKey(tableName)){
            ArrayList<Map<String, Object>> recordList = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(insertMap.get(eid))){
                recordList.addAll(insertMap.get(eid));
            }
            if (CollectionUtils.isNotEmpty(updateMap.get(eid))){
                recordList.addAll(updateMap.get(eid));
            }
            if(CollectionUtils.isEmpty(recordList)){
                return;
            }
            taskWatchStart("全局id替换，执行当前服务数据替换"+tableName);
            List<IeLinkIdDTO> lastLinks = globalIdReplaceService.replaceGlobalId(linkIdMap.get(tableName), linkReplaceIdMap, recordList, installerStatus);
            taskWatchStop();
            // Links the service could not replace pile up across tables in notReplaceLinkList.
            if(CollectionUtils.isNotEmpty(lastLinks)){
                notReplaceLinkList.addAll(lastLinks);
            }
        }
    }

    private void handleUpdateOptType(String eid, Integer optType) {
        // NOT_UPDATE, NOT_DELETE and NOT_UPDATE_DELETE each empty only their own lists. NOT_ALL
        // also empties inserts, so the table ends up with no SQL at all.
        if (OptTypeEnum.match(optType, OptTypeEnum.NOT_UPDATE)) {
            updateMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_DELETE)) {
            deleteMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_UPDATE_DELETE)) {
            updateMap.put(eid, new ArrayList<>());
            deleteMap.put(eid, new ArrayList<>());
        } else if (OptTypeEnum.match(optType, OptTypeEnum.NOT_ALL)) {
            updateMap.put(eid, new ArrayList<>());
            deleteMap.put(eid, new ArrayList<>());
            insertMap.put(eid, new ArrayList<>());
        }
    }

    //处理增加删除更新
    private void updateHandleImport(StringBuilder failMsg,
                                      ExportConfig exportConfig,
                                      EbuilderInstallerRecordDetail installerDetail,
                                      UpdateDataPartitionHandle partitionHandle) {
        // The table's field metadata is queried once and shared by all three operations.
        List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        //1.处理删除
        assignDeleteSqlList(failMsg, installerDetail, exportConfig,fields);
        //2.处理新增
        insertDataImport(failMsg, installerDetail, exportConfig, fields);
        //3.处理更新
        assignUpdateSqlList(failMsg, installerDetail, exportConfig, fields, partitionHandle);
    }

    private List<Map<String, Object>> filterNoHandleRecord(List<Map<String, Object>> recordList, String eid) {
        // A table with no entry in notHandleRecord keeps every record. The "id" value goes through
        // null2String before comparison, so ids must be stored as strings to match.
        List<String> tableNoHandleRecord = Optional.ofNullable(notHandleRecord.get(eid)).orElse(new ArrayList<>());
        return recordList.stream().filter(record -> !tableNoHandleRecord.contains(Util.null2String(record.get("id")))).collect(Collectors.toList());
    }

    /**
     * 执行删除数据入库，跳过公共记录和不处理的记录，并记录当前表已处理的数据
     */
    private void assignDeleteSqlList(StringBuilder failMsg,
                                     EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig,
                                     List<Map<String, String>> fields) {
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        CommonRecordParams params = CommonRecordParams.builder().taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId).setCommonRecord(nowTableIsCommonRecord).eidAllRecordList(deleteMap.get(eId)).primaryKey(primaryKey).build();
        // Common records for this table are dropped first, then ids listed in notHandleRecord for
        // this eid. Both filters compare the record's "id" as a string.
        List<Map<String, Object>> deleteRecord = filterNoHandleRecord(installerCommonService.filterTableCommonRecord(params), eId);
        //备份配置开启中间字段时，满足条件的记录不删除；未配置条件时不执行删除
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig()
                != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) &&
                exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if(Objects.isNull(condition)){
                return;
            }
            deleteRecord = deleteRecord.stream()
                    .filter(record1 -> !EiSimpleConditionUtils.recordMeetCondition(record1, condition)).collect(Collectors.toList());
        }
        //记录当前表已处理的数据
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(deleteRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        tableHandleRecord.put(eId, nowTableHandleRecord);
        // An empty delete list still caches the table's common records, so
        // checkAllCommonRecordDone can see this table as processed.
        if (CollectionUtils.isEmpty(deleteRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        checkDataIsContainSql(deleteRecord, exportConfig, installerDetail);
        taskWatchStart(eId+":删除数据入库:size"+deleteRecord.size());
        //批处理模式 , 优先级 exportConfig > batchSqlConfig
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            List<List<Map<String, Object>>> deletePartition = Lists.partition(deleteRecord, batchNum);
            //并发执行
            if (batchSqlConfig.getConcurrent() && deletePartition.size() > 1) {
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                StringBuffer stringBuffer = new StringBuffer();
                // Each partition runs on installerSqlBatchPoolExecutor with the tenant key and
                // employee id passed along. Counters and the StringBuffer are shared across
                // threads, so they must stay atomic or synchronized types.
                List<CompletableFuture<Void>> completableFutures = deletePartition.stream().map(partition -> AsyncUtil.async(() -> {
                    try {
                        executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, partition);
                        successCountAtomic.getAndAdd(partition.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(partition.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                                installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor) ).collect(Collectors.toList());
                // Join every future before reading the counters; reading earlier would report
                // partial success and fail counts.
                completableFutures.forEach(CompletableFuture::join);
                // Counts are added to what the detail already holds, so delete results sit
                // alongside insert and update results for the same table.
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    failMsg.append("[sql-delete-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : deletePartition) {
                    try {
                        executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, partition);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("assignDeleteSqlList, table[{}] import batch delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                                installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            for (Map<String, Object> record : deleteRecord) {
                try {
                    executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignDeleteSqlList, table[{}] import delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()),
                            installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Runs after every delete path, whether individual batches failed or not, so common-record
        // tracking does not depend on SQL success.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }

    /**
     * 新增导入
     */
    private void insertDataImport(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig
            , List<Map<String, String>> fields) {
        // Fills the import-id set for this table, checks for SQL content and inserts the new rows.
        // Failures are counted on installerDetail and written to failMsg instead of being thrown.
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        // 各表得共用数据 筛选出新增记录
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        Set<String> nowTableIsCompareCommonRecord = Optional.ofNullable(tableIsCompareCommonRecord.get(eId)).orElse(new HashSet<>(0));
        Set<String> allCommonRecord = new HashSet<>(nowTableIsCommonRecord.size() + nowTableIsCompareCommonRecord.size());
        allCommonRecord.addAll(nowTableIsCommonRecord);
        allCommonRecord.addAll(nowTableIsCompareCommonRecord);
        CommonRecordParams params = CommonRecordParams.builder()
                .taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId)
                .setCommonRecord(allCommonRecord)
                .eidAllRecordList(insertMap.get(eId))
                .primaryKey(primaryKey)
                .build();
        List<Map<String, Object>> insertRecord = installerCommonService.filterTableCommonRecord(params);
        insertRecord = filterNoHandleRecord(insertRecord, eId);
        //数据生成逻辑与备份不一致时处理
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if (Objects.isNull(condition)) {
                return;
            }
            // Keeps only the records that do not meet the mid-field condition. Records that match
            // are left out of the insert.
            insertRecord = insertRecord.stream().filter(e -> !EiSimpleConditionUtils.recordMeetCondition(e, condition)).collect(Collectors.toList());
        }
        // The table's handled set is reused when one exists. A new set is only put into
        // tableHandleRecord by the put below.
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(insertRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        // Insert also marks the compared common records as handled. The update path adds only
        // params.getHandleTableRecord().
        nowTableHandleRecord.addAll(nowTableIsCompareCommonRecord);
        this.tableHandleRecord.put(eId, nowTableHandleRecord);

        // Even with nothing to insert, the common records are cached so later tables see this
        // table as processed.
        if (CollectionUtils.isEmpty(insertRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        // Checked before the per-record rewriting below, so it sees the records as filtered.
        checkDataIsContainSql(insertRecord, exportConfig, installerDetail);
        taskWatchStart(eId + ":新增数据入库:size" + insertRecord.size());
        String timeStr = "(" + LocalDateTime.now().format(formatter) + ")";
        // Order per record is image ids first, then base field replacement, then defaults, ebAppid
        // and the cloud-store fill. Later steps see the values the earlier ones wrote.
        for (Map<String, Object> record : insertRecord) {
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, true);
            installerCommonService.fillDefaultData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // 备份脚本支持ebAppid自动构建
            installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            //迁移库存商品插入云商城商品记录表的数量
            installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
        }
        // A batch size on the export config overrides the global one.
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        // 批量导入
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // Lists.partition gives consecutive views. For example, 250 rows with batchNum 100
            // give 3 batches of 100, 100 and 50.
            List<List<Map<String, Object>>> insertPartition = Lists.partition(insertRecord, batchNum);
            // Concurrency is used only when there is more than one batch. A single batch runs on
            // the calling thread.
            if (batchSqlConfig.getConcurrent() && insertPartition.size() > 1) {
                // 异步并发导入也是不进行异常重试
                // 异步+并发可直接采用线程安全的计数器实现
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                // Workers append from several threads, so this uses the synchronized StringBuffer
                // together with atomic counters.
                StringBuffer stringBuffer = new StringBuffer();
                // Each batch catches its own exception, so one failed batch does not stop the
                // others. A failed batch counts all of its rows as failed.
                List<CompletableFuture<Void>> completableFutures = insertPartition.stream().map(x -> AsyncUtil.async(() -> {
                    try {
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, x);
                        successCountAtomic.getAndAdd(x.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(x.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor)).collect(Collectors.toList());
                // Waits for every batch. installerDetail is only updated after this, from this
                // thread.
                completableFutures.forEach(CompletableFuture::join);
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    // On the concurrent path the full exception text is collected, and the prefix
                    // is written once for all batches.
                    failMsg.append("[sql-insert-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : insertPartition) {
                    try {
                        // A batch failure counts every row in that partition as failed and moves
                        // on to the next batch.
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, partition);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("insertDataImport, table[{}] import batch insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            for (Map<String, Object> record : insertRecord) {
                try {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("insertDataImport, table[{}] import insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Caches the common records after all batches run, whether or not they failed.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }

    /**
     * Prepares the update rows, loads the current database rows for their keys, and records id
     * mappings. It then runs updates that pass both the new and current rows, with the same
     * failure counting as the insert path.
     */
    private void assignUpdateSqlList(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig
            , List<Map<String, String>> fields, UpdateDataPartitionHandle partitionHandle) {
        String eId = exportConfig.getEId();
        String primaryKey = exportConfig.getPrimaryKey();
        // 各表得共用数据 筛选出更新记录
        Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(eId)).orElse(new HashSet<>(0));
        CommonRecordParams params = CommonRecordParams.builder()
                .taskId(String.valueOf(installerContext.getTaskId()))
                .eid(eId)
                .setCommonRecord(nowTableIsCommonRecord)
                .eidAllRecordList(updateMap.get(eId))
                .primaryKey(primaryKey)
                .build();
        List<Map<String, Object>> updateRecord = installerCommonService.filterTableCommonRecord(params);
        updateRecord = filterNoHandleRecord(updateRecord, eId);
        // Same rule as for insert: a midField of "1" without a condition ends the method before
        // anything is cached or marked handled.
        if (exportConfig.getConfigDetailBean() != null && exportConfig.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(exportConfig.getConfigDetailBean().getBackupConfig().getMidField()) && exportConfig.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
            EiSimpleConditionBean condition = exportConfig.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
            if (Objects.isNull(condition)) {
                return;
            }
            updateRecord = updateRecord.stream().filter(e -> !EiSimpleConditionUtils.recordMeetCondition(e, condition)).collect(Collectors.toList());
        }
        Set<String> nowTableHandleRecord = Optional.ofNullable(tableHandleRecord.get(eId)).orElse(new HashSet<>(updateRecord.size()));
        nowTableHandleRecord.addAll(params.getHandleTableRecord());
        this.tableHandleRecord.put(eId, nowTableHandleRecord);
        // An empty update list still caches the common records.
        if (CollectionUtils.isEmpty(updateRecord)) {
            installerCommonService.cacheTableExecuteCommonRecord(params);
            return;
        }
        checkDataIsContainSql(updateRecord, exportConfig, installerDetail);
        taskWatchStart(eId + ":更新数据入库预处理:size" + updateRecord.size());
        // The same timestamp suffix is used for every record in this call.
        String timeStr = "(" + LocalDateTime.now().format(formatter) + ")";
        // 表的映射关系
        List<IdMappingRecordDTO> tableCurrIdmList = Optional.ofNullable(currIdMapping.get(eId)).orElse(new ArrayList<>(0));
        Set<String> currIdmImportId = tableCurrIdmList.stream().map(item -> Util.null2String(item.getImportId())).collect(Collectors.toSet());
        List<String> pkList = tablePkList.get(exportConfig.getEId());
        // 当前数据库表的数据
        List<Object> needQueryUpdatePkList = new ArrayList<>(updateRecord.size());
        // Current rows are keyed by the string form of the primary key value. A missing table
        // entry gives a new map here, which is not put into partitionHandle.
        Map<String, Map<String, Object>> currDataRecordMap = Optional.ofNullable(partitionHandle.updateCurrDataMap.get(exportConfig.getEId())).orElse(new HashMap<>(0));
        for (Map<String, Object> record : updateRecord) {
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            // The time suffix is added only on the update path.
            concatTimeSuffix(exportConfig, record, timeStr);
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, false);
            installerCommonService.fillUpdateData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // 备份脚本支持ebAppid自动构建
            installerCommonService.builderEbAppid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            //迁移库存商品插入云商城商品记录表的数量
            installerCommonService.supplementCloudStorePaid(installerContext, exportConfig, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
            // Excluded columns are handled after all fill steps, so the fills cannot bring them
            // back.
            updateExcludeColumnHandle(record, exportConfig);
            // The key is built from tablePkList. It must match how queryDataByIds keys its result,
            // or the lookup below fails.
            Object pkValue = ImportUtils.getPkValueMatchKey(pkList, record);
            String pkStrValue = Util.null2String(pkValue);
            // Only keys not already loaded are queried again.
            if (!currDataRecordMap.containsKey(pkStrValue)) {
                needQueryUpdatePkList.add(pkValue);
            }
            // Adds a mapping with sourceId equal to importId for keys not yet in the mapping. The
            // set prevents duplicates within this call.
            if (!currIdmImportId.contains(pkStrValue)) {
                IdMappingRecordDTO tmpIdmRecord = new IdMappingRecordDTO();
                tmpIdmRecord.setSourceId(pkStrValue);
                tmpIdmRecord.setImportId(pkStrValue);
                currIdmImportId.add(pkStrValue);
                tableCurrIdmList.add(tmpIdmRecord);
            }
        }
        // Loads all missing current rows in one query before any update runs. queryAllKey asks for
        // every key of each row.
        currDataRecordMap.putAll(installerCommonService.queryDataByIds(exportConfig, tablePkList.get(eId), needQueryUpdatePkList, installerContext, ComQueryByIdParams.builder().queryAllKey(true).build()));
        taskWatchStop();
        taskWatchStart(eId + ":更新数据入库:size" + updateRecord.size());
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        // 批量导入
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // Batching follows the same size rules as insert.
            List<List<Map<String, Object>>> updatePartition = Lists.partition(updateRecord, batchNum);
            if (batchSqlConfig.getConcurrent() && updatePartition.size() > 1) {
                // 异步并发导入也是不进行异常重试
                // 异步+并发可直接采用线程安全的计数器实现
                AtomicInteger successCountAtomic = new AtomicInteger(0);
                AtomicInteger failCountAtomic = new AtomicInteger(0);
                StringBuffer stringBuffer = new StringBuffer();
                List<CompletableFuture<Void>> completableFutures = updatePartition.stream().map(x -> AsyncUtil.async(() -> {
                    try {
                        // Origin rows are built in the same order as the batch, so the update gets
                        // matching pairs.
                        List<Map<String, Object>> originRecordList = x.stream().map(recordItem ->{
                            String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, recordItem));
                            Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                            // A record whose current row was not found fails the whole batch. The
                            // message lists the loaded keys and the class of the first value to
                            // help match the key types.
                            if (Objects.isNull(tmpCurrRecord)) {
                                List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                                throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName(): "no value") + "}");
                            }
                            return tmpCurrRecord;
                        }).collect(Collectors.toList());
                        executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, x, originRecordList);
                        successCountAtomic.getAndAdd(x.size());
                    } catch (Exception e) {
                        failCountAtomic.getAndAdd(x.size());
                        stringBuffer.append(e).append("\n");
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                        logger.error("InstallerPublicService ==> insertData, table[{}] import batch failed, message:", exportConfig.getEId(), e);
                    }
                }, installerContext.getTenantKey(), Long.toString(installerContext.getEmployeeId()), installerSqlBatchPoolExecutor)).collect(Collectors.toList());
                // Waits for all update batches before the counts are merged on this thread.
                completableFutures.forEach(CompletableFuture::join);
                installerDetail.setSuccessCount(installerDetail.getSuccessCount() + successCountAtomic.get());
                installerDetail.setFailCount(installerDetail.getFailCount() + failCountAtomic.get());
                if (stringBuffer.length() > 0) {
                    failMsg.append("[sql-update-error] msg:").append(stringBuffer);
                }
            } else {
                for (List<Map<String, Object>> partition : updatePartition) {
                    try {
                        List<Map<String, Object>> originRecordList = partition.stream().map(recordItem ->{
                            String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, recordItem));
                            Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                            if (Objects.isNull(tmpCurrRecord)) {
                                List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                                throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName() : "no value") + "}");
                            }
                            return tmpCurrRecord;
                        }).collect(Collectors.toList());
                        executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, partition, originRecordList);
                        installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                    } catch (Exception e) {
                        installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                        failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                        logger.error("assignUpdateSqlList, table[{}] import batch update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                    }
                }
            }
        } else {
            // Row-by-row update: a missing current row fails only that record.
            for (Map<String, Object> record : updateRecord) {
                try {
                    String pkStrValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, record));
                    Map<String, Object> tmpCurrRecord = currDataRecordMap.get(pkStrValue);
                    if (Objects.isNull(tmpCurrRecord)) {
                        List<Object> keySet = new ArrayList<>(currDataRecordMap.keySet());
                        throw new RuntimeException(" eid:" + eId + " update curr record most exist currRecordKeyList:{" + JSON.toJSONString(keySet) + "} currRecordOneClassType:{" + (keySet.size() > 0 ? currDataRecordMap.get(keySet.get(0)).getClass().getName() : "no value") + "}");
                    }
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, Collections.singletonList(record), Collections.singletonList(tmpCurrRecord));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignUpdateSqlList, table[{}] import update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), e, "try_catch");
                }
            }
        }
        // Caches the common records after the updates run, whatever their outcome.
        installerCommonService.cacheTableExecuteCommonRecord(params);
        taskWatchStop();
    }

    private void concatTimeSuffix(ExportConfig exportConfig, Map<String, Object> record, String timeStr) {
        try {
            ExportConfigDetail configDetailBean = exportConfig.getConfigDetailBean();
            if (Objects.nonNull(configDetailBean)
                    && Objects.nonNull(configDetailBean.getBackupConfig())
                    && StringUtils.isNotEmpty(configDetailBean.getBackupConfig().getUpdateSuffixField())) {
                String updateSuffixField = configDetailBean.getBackupConfig().getUpdateSuffixField();
                Object name = record.get(updateSuffixField);
                if (Objects.nonNull(name)) {
                    String nameStr = removeTimeSuffix(name, true);
                    record.put(updateSuffixField, nameStr + timeStr);
                }
            }
        } catch (Exception e) {
            logger.error("concatTimeSuffix异常,{}", e.getMessage(), e);
        }
    }

    /**
     * 移除时间后缀 (yyyy-MM-dd HH:mm:ss)
     */
    private String removeTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        if (!replace) {
            return (String) obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        try {
            str = removeDateTimeByREGEX(str);
        } catch (Exception e) {
            // 正则处理失败时改用indexOf方式移除
            logger.error("removeDateTime" + e.getMessage(), e);
            str = removeDateTimeByIndexOf(str);
        }
        return str;
    }

    /**
     * 移除时间后缀 (yyyy-MM-dd HH:mm:ss)
     */
    private String removeDateTimeByIndexOf(String str) {
        int leftIndex = str.lastIndexOf("(");
        int rightIndex = str.lastIndexOf(")");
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

    /**
     * 使用正则表达式移除时间后缀
     */
    public static String removeDateTimeByREGEX(String input) {
        // 定义正则表达式
        Pattern pattern = Pattern.compile("\\(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\)");
        Matcher matcher = pattern.matcher(input);
        // 替换匹配的字符串为空
        return matcher.replaceAll("");
    }

    /**
     * 构建IdMapping记录
     */
    private void buildIdMappingIeRecord(Boolean updateSuccess, UpdateDataPartitionHandle partitionHandle,
            List<IdMappingRecordDTO> currUpdateIeRecord, List<String> allTargetExportList) {
        /**
         * 只有更新成功后当前record才能被写入到Idmaping,所以在SQL执行完毕后处理id Mapping.
         */
        if (updateSuccess) {
            Map<String, List<IdMappingRecordDTO>> importIeRecordDetailMap = this.packageIdMapping;
            Map<String, List<IdMappingRecordDTO>> currIeRecordDetailMap = this.currIdMapping;
            Map<String, List<Object>> notHandleRecordPkMap = new CaseInsensitiveMap<>();
            Map<String, List<IdMappingRecordDTO>> tmpCurrIeRecordDetailMap = new CaseInsensitiveMap<>();
            Map<String, Map<Object, Object>> revTableIdMap = new CaseInsensitiveMap<>();
            Map<String, Set<String>> cusIdmIdMap = new HashMap<>();
            for (ExportConfig config : configList) {
                String tableName = config.getEId();
                Set<String> cusIdmIdSet = cusIdmIdMap.computeIfAbsent(tableName, k -> new HashSet<>());
                List<Map<String, Object>> tableInsertDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.insertMap.get(tableName)).orElse(new ArrayList<>()), tableName);
                List<Map<String, Object>> tableUpdateDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.updateMap.get(tableName)).orElse(new ArrayList<>()), tableName);
                List<Map<String, Object>> tableDeleteDataList = filterNoHandleRecord(
                        Optional.ofNullable(this.deleteMap.get(tableName)).orElse(new ArrayList<>()), tableName);

                List<IdMappingRecordDTO> tableImportIeRecord =
                        Optional.ofNullable(importIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                List<String> noNewIdList =
                        Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                                .orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(noNewIdList)) {
                    String key = "ie_cus_idm\u0006" + tableName;
                    tableImportIeRecord.addAll(Optional.ofNullable(importIeRecordDetailMap.get(key)).orElse(new ArrayList<>()));
                }
                HashMap<Object, Object> tableImportIeImportIdMap = new HashMap<>();
                tableImportIeRecord.forEach(item -> tableImportIeImportIdMap.put(item.getImportId(), item.getSourceId()));

                List<IdMappingRecordDTO> tableCurrIeRecord =
                        Optional.ofNullable(currIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(noNewIdList)) {
                    String key = "ie_cus_idm\u0006" + tableName;
                    tableCurrIeRecord.addAll(Optional.ofNullable(currIeRecordDetailMap.get(key)).orElse(new ArrayList<>()));
                }
                HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap = new HashMap<>();
                tableCurrIeRecord.forEach(item -> tableCurrIeImportMap.put(item.getImportId(), item));

                Map<Object, Object> tableIdMap =
                        Optional.ofNullable(this.idMap.get(tableName)).orElse(new HashMap<>());
                HashMap<Object, Object> tableReIdMap = new HashMap<>();
                tableIdMap.forEach((k, v) -> tableReIdMap.put(v, k));
                revTableIdMap.put(tableName, tableReIdMap);

                List<String> tablePkList = this.tablePkList.get(tableName);

                List<IdMappingRecordDTO> idMappingList = Optional
                        .ofNullable(tmpCurrIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>(
                                tableInsertDataList.size() + tableUpdateDataList.size() + tableDeleteDataList.size()));

                Set<String> handleRecordList = Optional.ofNullable(this.tableHandleRecord.get(tableName)).orElse(new HashSet<>(0));
                // 插入数据处理
                idMappingList.addAll(buildInsertIdmList(tableInsertDataList, tableImportIeImportIdMap, tableReIdMap,
                        tableCurrIeImportMap, tablePkList, config, cusIdmIdSet));
                // 更新数据处理
                idMappingList.addAll(buildUpdateIdmList(tableName, tableUpdateDataList, tableImportIeImportIdMap,
                        tableCurrIeImportMap, tableReIdMap, tablePkList, config, cusIdmIdSet));
                // 删除数据处理
                idMappingList.addAll(buildDeleteIdmList(tableName, tableDeleteDataList, tableCurrIeImportMap, tablePkList));
                // 未处理数据处理
                List<Object> notHandleRecordPk = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(tableCurrIeRecord)) {
                    buildNotHandleIdmList(tableCurrIeRecord, idMappingList, notHandleRecordPk);
                }
                // 去除处理失败数据id
                idMappingList = idMappingList.stream().filter(item -> {
                    String itemTbName = Util.null2String(item.getTableName());
                    String itemImportId = Util.null2String(item.getImportId());
                    return (itemTbName.startsWith("ie_cus_idm")
                            && StringUtils.isNotBlank(itemImportId)) ||
                            handleRecordList.contains(itemImportId);
                }).collect(Collectors.toList());

                notHandleRecordPkMap.put(tableName, notHandleRecordPk);
                tmpCurrIeRecordDetailMap.put(tableName, idMappingList);
            }

            // 提取EXPORT ID 的主键值.
            ParseSubExportParam param = buildDataMapPkValueParam(
                    partitionHandle, notHandleRecordPkMap, revTableIdMap);
            Map<String, Map<String, List<Object>>> dataMapPkValueMap =
                    EiSubTableUtils.parseModuleDataPkValue(param);
            if (CollectionUtils.isNotEmpty(param.getIgnoreParseErrorInfo())) {
                String exportId = param.getMainExportId();
                String uniqueKey = "IgnoreErrorInfo(update)[" + exportId + "][" + this.installerContext.getTaskId() + "]";
                this.exceptionLoggingTemplate.insertExceptionMessage(
                        String.valueOf(this.installerContext.getTaskId()), this.installerContext.getServiceName(), uniqueKey,
                        "", "", JSON.toJSONString(param.getIgnoreParseErrorInfo()), "");
            }
            Map<String, EiTableGroup> tableGroupMap = EiSubTableUtils.parseModuleTableGroup(param);
            perfectAllIdm(dataMapPkValueMap, tmpCurrIeRecordDetailMap, allTargetExportList, tableGroupMap, currUpdateIeRecord);
        }
    }

    /**
     * 构造插入数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildInsertIdmList(List<Map<String, Object>> tableInsertDataList,
            HashMap<Object, Object> tableImportIeImportIdMap, HashMap<Object, Object> tableReIdMap,
            HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap, List<String> tablePkList, ExportConfig config,
            Set<String> cusIdmIdSet) {
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId()
                : String.valueOf(installerStatus.getNewAppId());
        List<IdMappingRecordDTO> result = new ArrayList<>();

        List<String> noNewIdList =
                Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                        .orElse(new ArrayList<>());
        Set<String> notPriColumnSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(notPriGenColumn));
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(updateNotPriGenColumn));
        }

        tableInsertDataList.forEach(insertRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, insertRecord);
            // 获取record原始 版本id
            Object oldPkValue = Optional.ofNullable(tableReIdMap.get(newPkValue)).orElse(newPkValue);
            IdMappingRecordDTO insertIdmItem = new IdMappingRecordDTO();
            // 存在上一级导出数据则采用上一级的sourceId
            Object sourcePkValue = Objects.nonNull(
                    tableImportIeImportIdMap.get(String.valueOf(oldPkValue)))
                            ? tableImportIeImportIdMap.get(String.valueOf(oldPkValue))
                            : oldPkValue;
            insertIdmItem.setSourceId(Util.null2String(sourcePkValue));
            insertIdmItem.setExportId(Util.null2String(oldPkValue));
            insertIdmItem.setImportId(Util.null2String(newPkValue));
            insertIdmItem.setImportTargetId(newExportId);
            insertIdmItem.setProcessMode(1); // 插入数据
            buildNotPriNoNewIdIdm(tableImportIeImportIdMap, tableCurrIeImportMap, tableReIdMap,
                    insertRecord, notPriColumnSet, noNewIdList, newExportId, result, cusIdmIdSet);
            result.add(insertIdmItem);
        });
        return result;
    }

    /**
     * 构造更新数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildUpdateIdmList(String tableName, List<Map<String, Object>> tableUpdateDataList,
            HashMap<Object, Object> tableImportIeImportIdMap, HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap,
            HashMap<Object, Object> tableReIdMap, List<String> tablePkList, ExportConfig config,
            Set<String> cusIdmIdSet) {
        String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId()
                : String.valueOf(installerStatus.getNewAppId());
        List<IdMappingRecordDTO> result = new ArrayList<>();

        List<String> noNewIdList =
                Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId())
                        .orElse(new ArrayList<>());
        Set<String> notPriColumnSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(notPriGenColumn));
            notPriColumnSet.addAll(Util.parseNotPriGenColumnField(updateNotPriGenColumn));
        }

        tableUpdateDataList.forEach(updateRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, updateRecord);
            // 获取record原始 版本id
            Object oldPkValue = Optional.ofNullable(tableReIdMap.get(newPkValue)).orElse(newPkValue);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO recordCurrIeInfo =
                    tableCurrIeImportMap.get(String.valueOf(newPkValue));
            // currUpdateIeRecordList中必定存在更新数据id,若不存在则表示id场景错误
            if (Objects.isNull(recordCurrIeInfo)) {
                throw new RuntimeException("tableName:" + tableName + " newPkValue:" + newPkValue
                        + " update record must has ieInfo in currUpdateIeRecordList ");
            }
            IdMappingRecordDTO updateIdmItem = new IdMappingRecordDTO();
            updateIdmItem.setId(recordCurrIeInfo.getId());
            updateIdmItem.setSourceId(recordCurrIeInfo.getSourceId());
            updateIdmItem.setExportId(Util.null2String(oldPkValue));
            updateIdmItem.setImportId(Util.null2String(newPkValue));
            updateIdmItem.setImportTargetId(newExportId);
            updateIdmItem.setProcessMode(0);// 更新数据
            result.add(updateIdmItem);

            buildNotPriNoNewIdIdm(tableImportIeImportIdMap, tableCurrIeImportMap, tableReIdMap,
                    updateRecord, notPriColumnSet, noNewIdList, newExportId, result, cusIdmIdSet);
        });
        return result;
    }

    /**
     * 构建非主键不新生成idmaping
     */
    private static void buildNotPriNoNewIdIdm(HashMap<Object, Object> tableImportIeImportIdMap,
            HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap, HashMap<Object, Object> tableReIdMap,
            Map<String, Object> record, Set<String> notPriColumnSet, List<String> noNewIdList, String newExportId,
            List<IdMappingRecordDTO> result, Set<String> cusIdmIdSet) {
        for (String field : notPriColumnSet) {
            if (!noNewIdList.contains(field)) {
                continue;
            }
            Object fieldNewVal = record.get(field);
            // 重复出现的担CUS_IDM不需要再生成
            if (cusIdmIdSet.contains(Util.null2String(fieldNewVal))) {
                break;
            } else {
                cusIdmIdSet.add(Util.null2String(fieldNewVal));
            }
            // 获取来源表version id
            Object fieldOldVal = Optional.ofNullable(tableReIdMap.get(fieldNewVal)).orElse(fieldNewVal);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO noNewIdCurrIeInfo =
                    tableCurrIeImportMap.get(String.valueOf(fieldNewVal));
            // 一般是之前版本未新生成的值
            if (Objects.isNull(noNewIdCurrIeInfo)) {
                IdMappingRecordDTO noNewIdIdmItem = new IdMappingRecordDTO();
                Object fieldSourceVal = Objects.nonNull(tableImportIeImportIdMap.get(String.valueOf(fieldOldVal)))
                                ? tableImportIeImportIdMap.get(String.valueOf(fieldOldVal))
                                : fieldOldVal;
                noNewIdIdmItem.setSourceId(Util.null2String(fieldSourceVal));
                noNewIdIdmItem.setExportId(Util.null2String(fieldOldVal));
                noNewIdIdmItem.setImportId(Util.null2String(fieldNewVal));
                noNewIdIdmItem.setImportTargetId(newExportId);
                noNewIdIdmItem.setProcessMode(1);// 插入数据
                noNewIdIdmItem.setTableName("ie_cus_idm");
                result.add(noNewIdIdmItem);
            } else {
                IdMappingRecordDTO noNewIdIdmItem = new IdMappingRecordDTO();
                noNewIdIdmItem.setId(noNewIdCurrIeInfo.getId());
                noNewIdIdmItem.setSourceId(noNewIdCurrIeInfo.getSourceId());
                noNewIdIdmItem.setExportId(Util.null2String(fieldOldVal));
                noNewIdIdmItem.setImportId(Util.null2String(fieldNewVal));
                noNewIdIdmItem.setImportTargetId(newExportId);
                noNewIdIdmItem.setProcessMode(0);// 更新数据
                noNewIdIdmItem.setTableName(noNewIdCurrIeInfo.getTableName());
                result.add(noNewIdIdmItem);
            }
        }
    }

    /**
     * 构造删除数据 IdMapping
     */
    private List<IdMappingRecordDTO> buildDeleteIdmList(String tableName,
            List<Map<String, Object>> tableDeleteDataList,
            Map<Object, IdMappingRecordDTO> tableCurrIeImportMap, List<String> tablePkList) {
        List<IdMappingRecordDTO> result = new ArrayList<>();

        tableDeleteDataList.forEach(deleteRecord -> {
            Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, deleteRecord);
            // 更新操作需根据导出版本获取本版本记录信息
            IdMappingRecordDTO recordCurrIeInfo = tableCurrIeImportMap.get(String.valueOf(newPkValue));
            if (Objects.isNull(recordCurrIeInfo)) {
                throw new RuntimeException("tableName:" + tableName + " dataId:" + newPkValue
                        + " delete record must has ieInfo in currUpdateIeRecordList ");
            }
            // 为后续删除操作保留原始exportId
            recordCurrIeInfo.setExportId(Util.null2String(recordCurrIeInfo.getExportId()));
            recordCurrIeInfo.setProcessMode(-1);// 删除数据
            result.add(recordCurrIeInfo);
        });
        return result;
    }

    /**
     * 未处理数据处理 更新对应id map信息
     */
    private void buildNotHandleIdmList(List<IdMappingRecordDTO> tableCurrIeRecord,
            List<IdMappingRecordDTO> idMappingList, List<Object> notHandleCurrPkList) {
        Set<String> tableCurrAllSourceIdSet = idMappingList.stream()
                .map(item -> Util.null2String(item.getSourceId())).collect(Collectors.toSet());
        tableCurrIeRecord.forEach(item -> {
            String itemSourceId = Util.null2String(item.getSourceId());
            if (!tableCurrAllSourceIdSet.contains(itemSourceId)) {
                tableCurrAllSourceIdSet.add(itemSourceId);
                item.setProcessMode(2);// 未处理数据不进行重复同步
                idMappingList.add(item);
                notHandleCurrPkList.add(Util.null2String(item.getImportId()));
            }
        });
    }

    /**
     * 补全各表id映射记录的保存域及导入导出标识
     */
    private void perfectAllIdm(Map<String, Map<String, List<Object>>> dataMapPkValueMap,
                               Map<String, List<IdMappingRecordDTO>> tmpCurrIeRecordDetailMap,
                               List<String> allTargetExportList,
                               Map<String, EiTableGroup> tableGroupMap,
                               List<IdMappingRecordDTO> currUpdateIeRecord) {
        // The old app id takes precedence over the old export id when present.
        String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
        // 本次ie流程主表保存域标识
        String normalHomologyMarkerField = installerContext.getHomologyMarkerField();
        // 本次ie流程子表保存域标识
        Map<String, Map<String, String>> subHomologyMarkerFieldMap = Optional.ofNullable(installerContext.getSubHomologyMarkerFieldMap())
                .orElse(new HashMap<>());
        String ieType = installerStatus.getIetype();
        String taskId = installerStatus.getTaskId();
        String serviceName = installerStatus.getServiceName();
        // This set is shared across every group and table in the loop. A mapping id or import id
        // is therefore added to currUpdateIeRecord at most once per call. Matching records in the
        // branch above bypass this check.
        Set<String> existIdmId = new HashSet<>();

        dataMapPkValueMap.forEach((moduleExportTag, pkValueMap) -> {
            // The key is split on the (char) 6 separator. Part 0 is the target export id and part
            // 1 is the group key. An optional part 2 is the old export id; with only two parts,
            // normalOldExportId is used instead.
            String[] tagArr = moduleExportTag.split(String.valueOf((char) 6));

            String trueTargetExportId = tagArr[0];

            String groupKey = tagArr[1];
            String trueOldExportId = tagArr.length == 3 ? tagArr[2] : normalOldExportId;
            // A group or old export id with no sub-table marker yields null here, which falls
            // through to the next rule below.
            String subHomologyMarkerField = Optional.ofNullable(subHomologyMarkerFieldMap.get(groupKey)).orElse(new HashMap<>()).get(trueOldExportId);

            EiTableGroup tableGroup = tableGroupMap.get(groupKey);
            String mainEid = tableGroup.getMainEid();
            Map<String, String> mainTbImportIdMap = new HashMap<>();
            // Maps import id to source id for the group's main table. Both are stringified, so a
            // null id becomes "null".
            Optional.ofNullable(packageIdMapping.get(mainEid)).orElse(new ArrayList<>()).stream()
                    .forEach(idmItem -> {
                        mainTbImportIdMap.put(String.valueOf(idmItem.getImportId()),
                                String.valueOf(idmItem.getSourceId()));
                    });
            // The marker field is chosen in priority order. First comes the sub-table marker when
            // it is not blank. Next is the main marker when the old export id matches the normal
            // one, ignoring case. Otherwise it is the source id that the main table's id mapping
            // gives for trueOldExportId, which may be null.
            String trueHomologyMarkerField = StringUtils.isNotBlank(subHomologyMarkerField) ? subHomologyMarkerField :
                    normalOldExportId.equalsIgnoreCase(trueOldExportId) ? normalHomologyMarkerField :
                            mainTbImportIdMap.get(trueOldExportId);

            // Each entry is joined with the same (char) 6 separator in a fixed order: old export
            // id, target export id, marker field, group key. Readers of allTargetExportList depend
            // on this order.
            allTargetExportList.add(trueOldExportId + (char) 6 + trueTargetExportId + (char) 6 + trueHomologyMarkerField + (char) 6 + groupKey);
            pkValueMap.forEach((eid, pkValueList) -> {
                String tableName = eid;
                // Custom id-mapping eids carry the real table name after the separator. The
                // mapping list is looked up by that name, while the records are stamped with the
                // full eid.
                boolean cusIdmData = eid.startsWith("ie_cus_idm");
                if (cusIdmData) {
                    tableName = eid.split(String.valueOf((char) 6))[1];
                }
                // A mapping list is expected for every table name that has key values here. The
                // following forEach does not allow for a missing entry.
                List<IdMappingRecordDTO> eidIdmList = tmpCurrIeRecordDetailMap.get(tableName);

                Set<String> pkStrValueList = pkValueList.stream().map(String::valueOf).collect(Collectors.toSet());
                List<String> allExistDataIdList = new ArrayList<>();
                // Records whose import id appears among the table's key values are stamped with
                // this group's marker field, export and import targets, type, table and task. They
                // are also marked not deleted (deleteType 0).
                eidIdmList.forEach(idmItem -> {
                    if (pkStrValueList.contains(String.valueOf(idmItem.getImportId()))) {
                        idmItem.setDeleteType(0);
                        idmItem.setSourceTargetId(trueHomologyMarkerField);
                        idmItem.setExportTargetId(trueOldExportId);
                        idmItem.setImportTargetId(trueTargetExportId);
                        idmItem.setIeType(ieType);
                        idmItem.setTableName(eid);
                        idmItem.setTaskId(taskId);
                        idmItem.setServiceName(serviceName);
                        currUpdateIeRecord.add(idmItem);
                    }else {
                        // Records not in this batch's key list are kept only when processMode is 2
                        // or -1. They get the current taskId but keep their other fields.
                        if(idmItem.getProcessMode()== 2|| idmItem.getProcessMode()== -1){
                            String idmId = Util.null2String(idmItem.getId());
                            //添加对应的taskId
                            idmItem.setTaskId(taskId);
                            // A record without an id is kept only when its import id equals its
                            // source id. It is then deduplicated by import id in the same set that
                            // holds real ids.
                            if(StringUtils.isBlank(idmId)){
                                if(Util.null2String(idmItem.getImportId()).equals(Util.null2String(idmItem.getSourceId()))){
                                    String importId =Util.null2String(idmItem.getImportId());
                                    if(!existIdmId.contains(importId)){
                                        existIdmId.add(importId);
                                        currUpdateIeRecord.add(idmItem);
                                    }
                                }
                            }else{
                                if(!existIdmId.contains(idmId)){
                                    existIdmId.add(idmId);
                                    currUpdateIeRecord.add(idmItem);
                                }
                            }

                        }

                    }
                });
            });
        });
    }

    /**
     * 过滤出不需要删除的子子表数据
     */
    private void filterSubSubTypeNoDelete() {
        // Case-insensitive maps let eid lookups match config ids regardless of letter case.
        Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
        Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
        configList.forEach(item -> {
            String eId = item.getEId();
            eiConfigDetailMap.put(eId, item.getConfigDetailBean());
            // An empty or blank primary key falls back to "id". Otherwise the value is trimmed.
            eidPkRule.put(eId, StringUtils.isBlank(item.getPrimaryKey()) ? "id" : item.getPrimaryKey().trim());
            eidFkRule.put(eId, item.getForeignKey());
            eidSupplementFkRule.put(eId, item.getExtraChainRelations());
            eidCacheColumnCovertRule.put(eId, item.getCacheColumnConvertRule());
        });

        String normalExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        // Sub-module handling is on only when a sub marker map exists. A missing EXPORT_SUB_MODULE
        // switch counts as enabled.
        boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
                Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);
        // revIdMap is a fresh empty map because delete filtering here uses no reverse id mapping.
        ParseSubExportParam param = ParseSubExportParam.builder()
                .mainExportId(normalExportId)
                .mainIeType(installerContext.getIetype())
                .dataMap(deleteMap)
                .eiConfigDetailMap(eiConfigDetailMap)
                .revIdMap(new HashMap<>())
                .eidPkRule(eidPkRule)
                .eidFkRule(eidFkRule)
                .eidSupplementFkRule(eidSupplementFkRule)
                .eidCacheColumnCovertRule(eidCacheColumnCovertRule)
                .useSubModule(useSubModule)
                .packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
                .build();

        // deleteMap is replaced with the filtered result, so later steps see only the retained
        // delete rows.
        deleteMap = EiSubTableUtils.filterSubSubTypeNoDelete(param);
    }

    private ParseSubExportParam buildDataMapPkValueParam(UpdateDataPartitionHandle partitionHandle,
                                                         Map<String, List<Object>> notHandleRecordPkMap,
                                                         Map<String, Map<Object, Object>> revTableIdMap) {
        Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
        Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
        Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
        Map<String, ExportConfig> configMap = new CaseInsensitiveMap<>();
        // Every configured eid gets an entry, even when it has no records.
        Map<String, List<Map<String, Object>>> finalDataMap = new CaseInsensitiveMap<>();
        configList.forEach(item -> {
            String eId = item.getEId();
            eiConfigDetailMap.put(eId, item.getConfigDetailBean());
            eidPkRule.put(eId, StringUtils.isBlank(item.getPrimaryKey()) ? "id" : item.getPrimaryKey().trim());
            eidFkRule.put(eId, item.getForeignKey());
            eidSupplementFkRule.put(eId, item.getExtraChainRelations());
            eidCacheColumnCovertRule.put(eId, item.getCacheColumnConvertRule());
            configMap.put(eId, item);

            List<Map<String, Object>> tableUpdateRecord = Optional.ofNullable(updateMap.get(eId)).orElse(new ArrayList<>());
            List<Map<String, Object>> tableInsertRecord = Optional.ofNullable(insertMap.get(eId)).orElse(new ArrayList<>());

            // Inserted rows come before updated rows in each table's list. A table with neither
            // still gets an empty list.
            List<Map<String, Object>> tbRecordList = new ArrayList<>(tableUpdateRecord.size() + tableInsertRecord.size());
            tbRecordList.addAll(tableInsertRecord);
            tbRecordList.addAll(tableUpdateRecord);
            finalDataMap.put(eId, tbRecordList);
        });

        String normalExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
                Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);
        return ParseSubExportParam.builder()
                .mainExportId(normalExportId)
                .mainIeType(installerContext.getIetype())
                .dataMap(finalDataMap)
                .eiConfigDetailMap(eiConfigDetailMap)
                .revIdMap(revTableIdMap)
                .eidPkRule(eidPkRule)
                .eidFkRule(eidFkRule)
                .eidSupplementFkRule(eidSupplementFkRule)
                .eidCacheColumnCovertRule(eidCacheColumnCovertRule)
                .useSubModule(useSubModule)
                .packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
                .eiConfigMap(configMap)
                .build();
    }

    /**
     * Unlike the method above, this one lists updated rows before inserted rows.
     */
    @Deprecated
    private CompletableFuture<Map<String, Object>> getFinalRecordListFuture(ExportConfig config, UpdateDataPartitionHandle partitionHandle, Map<String, List<Object>> notHandleRecordPkMap) {
        String taskId = String.valueOf(installerContext.getTaskId());
        String tenantKey = installerContext.getTenantKey();
        String employeeId = String.valueOf(installerContext.getEmployeeId());
        String eId = config.getEId();
        Map<String, String> pkMap = EiPrimaryKeyUtils.getPkMap(config.getPrimaryKey());
        List<String> pkFieldList = new ArrayList<>(pkMap.keySet());
        // Runs on updateParseFinalDataMapExecutor. The result map holds the eid under "table" and
        // the rows under "recordList".
        return CompletableFuture.supplyAsync(() -> {
            GeneralUtil generalUtil = new GeneralUtil();
            Map<String, Object> result = new HashMap<>();
            List<Map<String, Object>> tbRecordList = new ArrayList<>();
            tbRecordList.addAll(Optional.ofNullable(updateMap.get(eId)).orElse(new ArrayList<>()));
            tbRecordList.addAll(Optional.ofNullable(insertMap.get(eId)).orElse(new ArrayList<>()));
            // The worker thread sets its tenant and user context and logs it before and after.
            // Failures are logged with the table and rethrown, which fails the future.
            try {
                logger.info("taskId:{} getFinalRecordListFuture - setBefore,子线程租户上下文信息,tenantKey:{},employeeId:{}", taskId, TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
                generalUtil.setTenantPpcUserContext(tenantKey, employeeId);
                logger.info("taskId:{} getFinalRecordListFuture - setAfter,子线程租户上下文信息,tenantKey:{},employeeId:{}", taskId, TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
            } catch (Exception e) {
                logger.error(" taskId:{} table:{} 查询实际数据情况异常", taskId, eId, e);
                throw e;
            } finally {
                // The context is always cleared so the pooled executor thread does not carry this
                // tenant into later tasks.
                generalUtil.removeTenantRpcUserContext();
            }
            result.put("table", eId);
            result.put("recordList", tbRecordList);
            return result;
        }, updateParseFinalDataMapExecutor);
    }

    /**
     * 数据冲突处理
     */
    private void dataConflictHandle() {
        // groupingBy never creates empty lists, so any data id found below has at least one
        // conflict record.
        Map<String, List<IeConflictRecord>> ieConflictTypeMap = currIeConflictRecord.stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getConflictType));

        Map<String, List<IeConflictRecord>> insertIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("INSERT")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<IeConflictRecord>> updateIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("UPDATE")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<IeConflictRecord>> deleteIeConflictMap = Optional.ofNullable(ieConflictTypeMap.get("DELETE")).orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.groupingBy(IeConflictRecord::getTableName));

        Map<String, List<Map<String, Object>>> tmpDataMap = new CaseInsensitiveMap<>();
        // Only tables that have a primary key list are copied into tmpDataMap. Tables without one
        // are dropped from dataMap entirely when it is replaced.
        dataMap.forEach((tableName, tableRecord) -> {
            List<String> tbPkList = tablePkList.get(tableName);
            if (Objects.nonNull(tbPkList)) {
                Map<String, List<IeConflictRecord>> tableInsertConflictDataIdMap = Optional.ofNullable(insertIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));

                Map<String, List<IeConflictRecord>> tableUpdateConflictDataIdMap = Optional.ofNullable(updateIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));

                Map<String, List<IeConflictRecord>> tableDeleteConflictDataIdMap = Optional.ofNullable(deleteIeConflictMap.get(tableName)).orElse(new ArrayList<>())
                        .stream()
                        .collect(Collectors.groupingBy(IeConflictRecord::getDataId));
                List<Map<String, Object>> tmpTableRecord = new ArrayList<>();
                // Every check uses pkValue.toString(), so conflict data ids must match the string
                // form of the key.
                for (Map<String, Object> record : tableRecord) {
                    // 获取主键值
                    Object pkValue = ImportUtils.getPkValueMatchKey(tbPkList, record);
                    // A record with an INSERT conflict is kept only if one of its conflict entries
                    // chose UPDATE. Otherwise it is skipped.
                    if (tableInsertConflictDataIdMap.containsKey(pkValue.toString())) {
                        List<String> recordConflictOperateType = Optional.ofNullable(tableInsertConflictDataIdMap.get(pkValue.toString()))
                                .orElse(new ArrayList<>())
                                .stream()
                                .map(IeConflictRecord::getOperateType)
                                .collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(recordConflictOperateType)) {
                            if (!recordConflictOperateType.contains("UPDATE")) {
                                continue;
                            }
                        }
                        tmpTableRecord.add(record);
                        logger.info("taskId:{} dataConflictHandle insert record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                    } else {
                        // A record with UPDATE conflicts is always kept. Only entries whose
                        // operate type is SAVE (ignoring case) overwrite a column with the target
                        // value.
                        if (tableUpdateConflictDataIdMap.containsKey(pkValue.toString())) {
                            List<IeConflictRecord> recordIeConflictList = Optional.ofNullable(tableUpdateConflictDataIdMap.get(pkValue.toString())).orElse(new ArrayList<>());
                            if (CollectionUtils.isEmpty(recordIeConflictList)) {
                                logger.info("taskId:{} dataConflictHandle update record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                            } else {
                                logger.info("taskId:{} dataConflictHandle update record confirm no recordPkValue:{}", installerContext.getTaskId(), pkValue);
                                recordIeConflictList.forEach(item -> {
                                    if ("SAVE".equalsIgnoreCase(item.getOperateType())) {
                                        String columnName = item.getColumnName();
                                        String targetData = item.getTargetData();
                                        Object sourceData = record.get(columnName);
                                        // The target value is converted to the runtime type of the
                                        // current column value. The column therefore needs a
                                        // non-null value in the record.
                                        record.put(columnName, ImportUtils.convertKey(targetData, sourceData.getClass()));
                                        logger.info("taskId:{} dataConflictHandle update record confirm no table:{} dataId:{} column:{} sourceValue:{} targetValue:{} ",
                                                installerContext.getTaskId(), item.getTableName(), item.getDataId(), item.getColumnName(), sourceData, targetData);
                                    }
                                });
                            }
                            tmpTableRecord.add(record);
                        } else {
                            // DELETE conflicts follow the same rule as INSERT: the record survives
                            // only when an UPDATE choice exists.
                            if (tableDeleteConflictDataIdMap.containsKey(pkValue.toString())) {
                                List<String> recordIeConflictList = Optional.ofNullable(tableDeleteConflictDataIdMap.get(pkValue.toString()))
                                        .orElse(new ArrayList<>())
                                        .stream()
                                        .map(IeConflictRecord::getOperateType)
                                        .collect(Collectors.toList());
                                if (!CollectionUtils.isEmpty(recordIeConflictList)) {
                                    if (!recordIeConflictList.contains("UPDATE")) {
                                        continue;
                                    }
                                }
                                logger.info("taskId:{} dataConflictHandle delete record confirm yes recordPkValue:{}", installerContext.getTaskId(), pkValue);
                                tmpTableRecord.add(record);
                            } else {
                                // Records with no conflict of any type pass through unchanged.
                                tmpTableRecord.add(record);
                            }
                        }
                    }
                }
                tmpDataMap.put(tableName, tmpTableRecord);
            }
        });
        // dataMap is replaced by a case-insensitive map holding only the filtered records.
        dataMap = tmpDataMap;
    }

    /**
     * Removes excluded columns from an update record. Nothing happens without a config or without
     * an exclude value.
     */
    private void updateExcludeColumnHandle(Map<String, Object> record, ExportConfig exportConfig) {
        if (Objects.isNull(exportConfig) || StringUtils.isEmpty(exportConfig.getUpdateExcludeColumn())) {
            return;
        }
        // The list is split on commas without trimming, so names must match column keys exactly,
        // with no spaces.
        String[] updateExcludeColumnList = exportConfig.getUpdateExcludeColumn().split(",");
        for (String updateExcludeColumn : updateExcludeColumnList) {
            record.remove(updateExcludeColumn);
        }
    }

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

    /**
     * type 1.更新数据对比自定义校验字段逻辑处理 历史数据更新 - 记录历史数据中需要对比的字段信息，后端过滤 - 每一个eid都处理一次即可 2.新增对比逻辑处理 -
     * 后端校验处理
     *
     * @param partitionHandle
     * @param compareColumnNoFkField 为 true 时 idMap 以旧pk作为映射键
     * @param config
     * @param tableNeedCompareData
     * @param compareColumnList
     * @param targetTableList
     * @param insertCompareRecordPkList
     * @param noNeedDeletePkList
     * @param reverseForeignTableMap
     * @param trueUpdateMap
     * @param targetUpdatePkValueList
     * @param updatePkMap
     * @param trueInsertMap
     * @param oldUpdatePkMap
     * @param targetDeletePkValueList
     * @param tmpIdMap
     */
    private void updateCompareDataHandle(
            UpdateDataPartitionHandle partitionHandle,
            boolean compareColumnNoFkField,
            ExportConfig config,
            List<Map<String, Object>> tableNeedCompareData, List<String> compareColumnList,
            List<Map<String, Object>> targetTableList,
            List<Object> insertCompareRecordPkList,
            List<String> noNeedDeletePkList,
            Map<String, List<String>> reverseForeignTableMap,
            List<Map<String, Object>> trueUpdateMap,
            List<Object> targetUpdatePkValueList,
            Map<String, String> updatePkMap,
            List<Map<String, Object>> trueInsertMap,
            Map<String, String> oldUpdatePkMap,
            List<Object> targetDeletePkValueList,
            Map<Object, Object> tmpIdMap) {

        String eid = config.getEId();
        List<String> pkList = tablePkList.get(eid);

        // 更新对比配置信息
        UpdateCompareConfig updateCompareConfig = config.getConfigDetailBean().getUpdateCompareConfig();
        // 默认是非严谨模式
        //  唯一性验证规则
        boolean useStrict =  "1".equalsIgnoreCase(updateCompareConfig.getUseStrict());

        // 用户传入  的原始  的数据信息
        Map<Object, Map<String, Object>> userData = buildCompareDataMap(config, tableNeedCompareData, compareColumnList, "pack", useStrict);
        // 当前服务器当中  最新的数据信息
        Map<Object, Map<String, Object>> targetData = buildCompareDataMap(config, targetTableList, compareColumnList, "curr", useStrict);


        // 当前表的ie记录
        List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());

        List<IdMappingRecordDTO> packIdMappingRecordList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());

        HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdMappingRecordList.size());
        packIdMappingRecordList.forEach(item -> {
            String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
            importTableIeImportIdMap.put(String.valueOf(item.getImportId()), sourceInfo);
        });

        Map<String, Map<String, Object>> tbCurrUpdateRecordMap = Optional.ofNullable(partitionHandle.getUpdateCurrDataMap().get(eid)).orElse(new HashMap<>());

        // idMap 反向映射: 新pk -> 旧pk
        Map<Object, Object> tableReverseIdMap = new HashMap<>();
        idMap.get(eid).forEach((k, v) -> {
            tableReverseIdMap.put(v, k);
        });

        // 遍历用户数据
        for (Object match : userData.keySet()) {
            // 为了剥离 pk
            Map<String, Object> tempUserData = userData.get(match);
            // 服务器本地数据
            Map<String, Object> tempTargetData = targetData.get(match);

            String matchKey = Util.null2String(match);
            // 用户传递的  ID信息
            Object tmpUseDataNewPkValue = ImportUtils.getPkValueMatchKey(pkList, tempUserData);
            // targetData
            Object tmpTargetDataPkValue = Objects.isNull(tempTargetData) ? null : ImportUtils.getPkValueMatchKey(pkList, tempTargetData);

            //  用户传递的一些  更新的字段信息与  targetId 不一致
            if (MapUtils.isNotEmpty(tempTargetData) && !tmpUseDataNewPkValue.toString().equalsIgnoreCase(tmpTargetDataPkValue.toString())) {

                logger.info(" taskId:{} importData:{} compareColumn currData:{} targetData:{}",
                        installerContext.getTaskId(), ImportUtils.getPkValueMatchKey(pkList, tempUserData),
                        tmpUseDataNewPkValue, tmpTargetDataPkValue);

                // 以当前包作为物料来源 扫描 currIdMapping 寻找 targetId
                // import ID - IdMappingRecordDTO
                Map<Object, IdMappingRecordDTO> currImportIdMap = tableIdMappingRecordList.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));

                // 如果 pkList.size = 1则 直接替换 targetId
                if (pkList.size() == 1) {

                    String pk = pkList.get(0);

                    tempUserData.put(pk, tmpTargetDataPkValue);

                } else {

                    // 联合主键
                    String[] split = tmpTargetDataPkValue.toString().split(",");
                    if (split.length == pkList.size()) {

                        for (int i = 0; i < pkList.size(); i++) {
                            String s = split[i];
                            Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                            tempUserData.put(pkList.get(i), o);
                        }

                    }
                }

                // 当前数据表比对新增
                if (insertCompareRecordPkList.contains(tmpUseDataNewPkValue)) {

                    // 当前数据表 currImportIdMap 在 currIdMapping 中 没有映射关系 则 新增映射
                    if (!currImportIdMap.containsKey(Util.null2String(tmpTargetDataPkValue))) {
                        IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                        idMappingRecordDTO.setSourceId(Util.null2String(tmpTargetDataPkValue));
                        idMappingRecordDTO.setExportId(Util.null2String(tmpUseDataNewPkValue));
                        idMappingRecordDTO.setImportId(Util.null2String(tmpTargetDataPkValue));

                        // 反向 查询  旧的
                        Object tmpUseDataOldPkValue = tableReverseIdMap.get(tmpUseDataNewPkValue);
                        String sourceInfo = importTableIeImportIdMap.get(String.valueOf(tmpUseDataOldPkValue));
                        // 旧的  exportId
                        String oldExportId = sourceInfo.split(":")[1];
                        idMappingRecordDTO.setImportTargetId(updateTargetMap.get(oldExportId));

                        tableIdMappingRecordList.add(idMappingRecordDTO);

                    } else {
                        noNeedDeletePkList.add(Util.null2String(tmpTargetDataPkValue));
                    }
                } else { // 修改

                    // 修改记录必须已有映射关系
                    IdMappingRecordDTO idMappingRecord = currImportIdMap.get(Util.null2String(tmpUseDataNewPkValue));

                    if (Objects.isNull(idMappingRecord)) {
                        throw new RuntimeException(" update compare importData:" + tmpUseDataNewPkValue + " update record must has ieInfo in currUpdateIeRecordList ");
                    }
                    idMappingRecord.setImportId(Util.null2String(tmpTargetDataPkValue));
                }

                // 缓存idMap
                Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);

                // 映射关系的id以旧pk作为主
                if (compareColumnNoFkField) {
                    idMap.get(eid).put(trueOldPkVal, tmpTargetDataPkValue);
                } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                    idMap.get(eid).remove(trueOldPkVal);
                    idMap.get(eid).put(tmpUseDataNewPkValue, tmpTargetDataPkValue);
                }

                tmpIdMap.put(tmpTargetDataPkValue, tmpUseDataNewPkValue);

                existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));

                trueUpdateMap.add(tempUserData);
                targetUpdatePkValueList.add(tmpTargetDataPkValue);

                // 记录更新前的targetDataMap
                if (!tbCurrUpdateRecordMap.containsKey(String.valueOf(tmpTargetDataPkValue))) {
                    tbCurrUpdateRecordMap.put(String.valueOf(tmpTargetDataPkValue), tempTargetData);
                }

                // 记录更新主键映射
                updatePkMap.put(String.valueOf(tmpUseDataNewPkValue), String.valueOf(tmpTargetDataPkValue));
                continue;
            }

            // 当前数据表比对新增
            if (insertCompareRecordPkList.contains(tmpUseDataNewPkValue)) {

                // 缓存数据 是否存在用于 规避 同一批次中 存在两个相同key数据的情况处理
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer",
                        eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":" + installerContext.getTaskId()));

                // 本地已存在 该数据  替换 mainKey
                if (StringUtils.isNotBlank(newCacheId)) {
                    Object newPkVal = ImportUtils.convertKey(newCacheId, tmpUseDataNewPkValue.getClass());

                    // 如果 pkList.size = 1则 直接替换 targetId
                    if (pkList.size() == 1) {

                        String pk = pkList.get(0);

                        tempUserData.put(pk, newPkVal);

                    } else {

                        // 联合主键
                        String[] split = newCacheId.split(",");
                        if (split.length == pkList.size()) {

                            for (int i = 0; i < pkList.size(); i++) {
                                String s = split[i];
                                Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                                tempUserData.put(pkList.get(i), o);
                            }

                        }
                    }

                    Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);
                    // 映射关系的id以旧pk作为主
                    if (compareColumnNoFkField) {
                        idMap.get(eid).put(trueOldPkVal, newPkVal);
                    } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                        idMap.get(eid).remove(trueOldPkVal);
                        idMap.get(eid).put(tmpUseDataNewPkValue, newPkVal);
                    }
                    tmpIdMap.put(newPkVal, tmpUseDataNewPkValue);

                    existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));
                } else { // 缓存中不存在 则新增

                    // 服务器本地 新增对象
                    trueInsertMap.add(tempUserData);

                    // 没有就执行
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":"
                                    + installerContext.getTaskId(), String.valueOf(tmpUseDataNewPkValue), "" + installerContext.getTaskId());
                }

                continue;
            }

            // 目标数据不存在 且开启 noIdm
            if (MapUtils.isEmpty(tempTargetData) && "1".equalsIgnoreCase(updateCompareConfig.getNoIdm())){

                // 缓存数据 是否存在用于 规避 同一批次中 存在两个相同key数据的情况处理
                String newCacheId = Util.null2String(baseCache.get("ebuilder-installer",
                        eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":" + installerContext.getTaskId()));

                // 本地已存在 该数据  替换 mainKey
                Object newPkVal = null;
                if (StringUtils.isNotBlank(newCacheId)) {
                    newPkVal = ImportUtils.convertKey(newCacheId, tmpUseDataNewPkValue.getClass());

                    // 如果 pkList.size = 1则 直接替换 targetId
                    if (pkList.size() == 1) {

                        String pk = pkList.get(0);

                        tempUserData.put(pk, newPkVal);

                    } else {

                        // 联合主键
                        String[] split = newCacheId.split(",");
                        if (split.length == pkList.size()) {

                            for (int i = 0; i < pkList.size(); i++) {
                                String s = split[i];
                                Object o = ImportUtils.convertKey(s, tmpUseDataNewPkValue.getClass());
                                tempUserData.put(pkList.get(i), o);
                            }

                        }

                    }

                } else {
                    Map<String, String> tablePkMap = this.tablePkMap.get(eid);
                    // 获取真实新增的主键值
                    newPkVal = ImportUtils.getInsertNewPkValue(config.getPrimaryKeyRule(),
                            installerContext.getTenantKey(), tablePkMap, tempUserData,
                            new HashMap<>(), idMap);
                    // 服务器本地 新增对象
                    trueInsertMap.add(tempUserData);

                    // 没有就执行
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            eid + ":" + config.getUpdateCompareColumn() + ":" + matchKey + ":"
                                    + installerContext.getTaskId(), String.valueOf(newPkVal), "" + installerContext.getTaskId());
                }

                Object trueOldPkVal = tableReverseIdMap.get(tmpUseDataNewPkValue);
                // 映射关系的id以旧pk作为主
                if (compareColumnNoFkField) {
                    idMap.get(eid).put(trueOldPkVal, newPkVal);
                } else { // 其余的  则是 校验字段的 ID值 作为前提区分
                    idMap.get(eid).remove(trueOldPkVal);
                    idMap.get(eid).put(tmpUseDataNewPkValue, newPkVal);
                }
                tmpIdMap.put(newPkVal, tmpUseDataNewPkValue);

                existsForeignUpdateRelEid.addAll(Optional.ofNullable(reverseForeignTableMap.get(eid)).orElse(new ArrayList<>()));
                continue;
            }

            // 普通更新记录
            trueUpdateMap.add(tempUserData);
            String trueOldDataPkValue = oldUpdatePkMap.get(String.valueOf(tmpUseDataNewPkValue));
            targetUpdatePkValueList.add(tmpUseDataNewPkValue);
            updatePkMap.put(trueOldDataPkValue, String.valueOf(tmpUseDataNewPkValue));

        }

        insertMap.put(eid, trueInsertMap);
        updateMap.put(eid, trueUpdateMap);
        if (CollectionUtils.isNotEmpty(noNeedDeletePkList)) {
            List<Map<String, Object>> trueDeleteMap = new ArrayList<>();
            Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).forEach(item -> {
                String deleteRecordPkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, item));
                if (!noNeedDeletePkList.contains(deleteRecordPkValue)) {
                    trueDeleteMap.add(item);
                    targetDeletePkValueList.add(deleteRecordPkValue);
                }
            });
            deleteMap.put(eid, trueDeleteMap);
            partitionHandle.getTargetDeletePkValueMap().put(eid, targetDeletePkValueList);
        }

        currIdMapping.put(eid, tableIdMappingRecordList);
        partitionHandle.getTargetUpdatePkValueMap().put(eid, targetUpdatePkValueList);
        partitionHandle.getUpdateRecordPkMap().put(eid, updatePkMap);

        logger.error("testLog jdoeTest1108 taskId:{} eid:{} 008 trueInsertMap:{} trueUpdateMap:{} tmpIdMap:{}",
                installerContext.getTaskId(), eid,
                JSON.toJSONString(trueInsertMap), JSON.toJSONString(trueUpdateMap), JSON.toJSONString(tmpIdMap));
    }

    private List<String> needAgainFkHandle(Map<String, List<String>> reverseForeignTableMap, String compareEid) {
        List<String> result = new ArrayList<>();
        for (String eid : reverseForeignTableMap.keySet()) {
            // 如果出现过说明更新了
            if (reverseForeignTableMap.get(eid).contains(compareEid)){
                logger.error("jdoeTest001 needAgainFkHandle taskId:{} compareEid:{} eid:{}", installerContext.getTaskId(), compareEid, eid);
                result.add(eid);
            }
        }
        return result;
    }

    /**
     * 每批次组装的 where context 的大小
     */
    private final static int HALF_CRUCIAL_NUM = 30;

    /**
     * 查询比对字段数据：通过给定值与 检查表字段比对 存在关系取 检查表字段值
     *
     * @param tableNeedCompareData
     * @return
     */
    private List<Map<String, Object>> queryCompareRecord(ExportConfig config,
                                                         List<Map<String, Object>> tableNeedCompareData) {

        List<Map<String, Object>> result = new ArrayList<>();

        String updateCompareColumns = config.getUpdateCompareColumn();
        String tenantKeyColumn = config.getTenantKeyColumn();
        // 假删表的删除字段
        String deleteTypeColumn = config.getDeleteTypeColumn();

        if (StringUtils.isBlank(deleteTypeColumn)){
            deleteTypeColumn = "delete_type";
        }else if ("no".equalsIgnoreCase(deleteTypeColumn)){
            deleteTypeColumn = null;
        }

        // key是原数据列名，value是固定值
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(updateCompareColumns);
        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());

        // 根据compareColumnMap中的键从每条数据中获取对应的值，以便进行后续的查询操作
        tableNeedCompareData.forEach(item -> {
            Map<String, Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
            for (String key : compareColumnMap.keySet()) {
                Object value = item.get(key);

                // 固定值处理
                String staticValue = compareColumnMap.get(key);
                if (StringUtils.isNotBlank(staticValue)){
                    value = ImportUtils.convertKey(staticValue, value.getClass());
                }

                compareColumnValueMap.put(key, value);
            }
            compareColumnValueList.add(compareColumnValueMap);
        });
        int bout = compareColumnValueList.size() / HALF_CRUCIAL_NUM;
        int boutVar = compareColumnValueList.size() % HALF_CRUCIAL_NUM;
        bout = boutVar == 0 ? bout : bout + 1;
        for (int i = 0; i < bout; i++) {
            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * HALF_CRUCIAL_NUM, Math.min((i + 1) * HALF_CRUCIAL_NUM, size));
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
                        String realValue = getRealValue(entry.getValue()).toString();
                        temp.append(field).append(" = ").append(realValue).append(" and ");
                    }
                }

                if (temp.length() > 5) {
                    temp = new StringBuilder(temp.substring(0, temp.length() - 5));
                    temp.append(" ) ");
                    whereContextItemList.add(temp.toString());
                }
            });
            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";
            // 是否开启多租户key
            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext = whereContext + " and " + tenantKeyColumn + " = " + "'" + installerContext.getTenantKey() + "'";
            }

            // 排出脏物料 逻辑删除的 (不同的物料类型存在删除字段不同)
            if (StringUtils.isNotBlank(deleteTypeColumn)){
                whereContext = whereContext + " and " + deleteTypeColumn + " ='0'";
            }


            List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, config, whereContext);
            logger.info(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), config.getEId(), whereContext, JSONObject.toJSONString(tempData));
            logger.error(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), config.getEId(), whereContext, JSONObject.toJSONString(tempData));
            result.addAll(tempData);
        }

        return result;
    }

    /**
     * 	构建比对数据的 Map 表示
     * @param config
     * @param recordList 待转换的记录列表
     * @param compareColumnList 比对列名列表
     * @param type 数据类型(pack:新数据/curr：数据库已有的)
     * @param useStrict 是否使用严格模式(true 存在相同key,抛出异常,false 保留最后一个)
     * @return 构建并返回的比对数据的 Map 结构
     * @throws IllegalArgumentException 如果在严格模式下找到相同matchKey的记录，抛出此异常
     */
    private Map<Object, Map<String, Object>> buildCompareDataMap(ExportConfig config,
                                                                 List<Map<String, Object>> recordList,
                                                                 List<String> compareColumnList,
                                                                 String type,
                                                                 boolean useStrict) {
        Map<Object, Map<String, Object>> result = new HashMap<>();
        for (Map<String, Object> record : recordList) {
            Object matchKey = ImportUtils.getPkValueMatchKey(compareColumnList, record);
            if (useStrict && Objects.nonNull(result.get(matchKey))) {
                String eId = config.getEId();
                throw new IllegalArgumentException("table:{" + eId + "} update compare with same matchKey:{" + matchKey + "} in {" + type + "} compareColumnList:" + JSON.toJSONString(compareColumnList));
            }
            result.put(matchKey, record);

        }
        return result;
    }

    /**
     * 根据值的类型返回正确的字符串表示
     * @param value
     * @return
     */
    public StringBuilder getRealValue(Object value){
        StringBuilder sb = new StringBuilder();
        if (value instanceof String){
            // 转义单引号 防止拼接的 SQL 被破坏
            sb.append("'").append(((String) value).replace("'", "''")).append("'");
        }else {
            sb.append(value);
        }
        return sb;
    }

    /**
     * 拦截器自定义参数处理 新增流程版本
     */
    @Deprecated
    private void interceptCustomParamHandle(){
        Map<String, Object> customParams = installerContext.getCustomParams();
        if (Objects.nonNull(customParams)) {
            if ("workflow".equalsIgnoreCase(installerContext.getIetype()) && (boolean) customParams.get("add_wfp_version")) {
                // 获取wfp_base表 被重新生成的  脚本的pk值
                List<Map<String, Object>> wfp_base = dataMap.get("wfp_base");
                if (CollectionUtils.isEmpty(wfp_base) || wfp_base.size() != 1){
                    throw new RuntimeException(" taskId:" + installerContext.getTaskId() + " 流程新增版本数据异常 新版本数据不存在或数量异常");
                }

                List<String> tbPkList = tablePkList.get("wfp_base");
                Object trueNewExportId = ImportUtils.getPkValueMatchKey(tbPkList, wfp_base.get(0));
                // 暂存重新生成pkVal的值
                customParams.put("workFlowNewVersionId", trueNewExportId);
            }
            installerStatus.setCustomParams(customParams);
        }
    }

    /**
     * 记录应用的迁入标记，同一应用正在迁入时阻止重复操作
     * @param prePrimaryKeyInstallerServiceContext
     */
    private void checkUpdateSameTime(EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext) {
        String cusOnlyCheckKey = prePrimaryKeyInstallerServiceContext.getCusOnlyCheckKey();
        if (StringUtils.isNotEmpty(cusOnlyCheckKey)) {
            installerStatus.setCusOnlyCheckKey(cusOnlyCheckKey);
            // update_only_check_key 放入缓存，后续有相同应用触达时阻断进行中
            String key = "install_update_only_check_key:" + installerStatus.getServiceName() + ":" + cusOnlyCheckKey;
            logger.info("taskId:{} checkUpdateSameTime key:{}", installerStatus.getTaskId(), key);
            String onlyCheckFlag = Util.null2String(baseCache.get("ebuilder-installer", key));
            String defaultMessage = SystemEnv.getHtmlLabelName(247314L, "当前应用正在迁入中，请勿重复操作");
            if (StringUtils.isNotEmpty(onlyCheckFlag)) {
                throw new EbInstallerException(EbInstallerErrorEnum.INSTALL_UPDATE_HANDLE_CHECK_EXCEPTION.getCode(), defaultMessage);
            }
            String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
            String serverCusOnlyCheckKey = "install_update_only_check_key:" + installerStatus.getTaskId() + ":" + newExportId + ":" + installerStatus.getServiceName();
            EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverCusOnlyCheckKey, cusOnlyCheckKey, installerStatus.getTaskId() + "");
            // 半小时
            baseCache.set("ebuilder-installer", key, "1", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        }
    }

    /**
     * 处理非主键生成列，为其重新生成或映射新值
     */
    private void updateNotPriGenColumnHandle() {

        String commonLockKey = null;
        boolean commonLocked = false;
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            String notPriGenColumn = config.getNotPriGenColumn();
            String updateNotPriGenColumn = config.getUpdateNotPriGenColumn();
            Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
            logger.info("taskId:{} updateNotPriGenColumnHandle tableName:{} notPriGenColumn:{} updateNotPriGenColumn:{} ",
                    installerContext.getTaskId(), tableName, notPriGenColumn, updateNotPriGenColumn);

            Map<String, String> tableCommonPackIdMap = new HashMap<>();
            Set<String> tableAllCommonOldPkVal =
                    Optional.ofNullable(tableIsCommonRecordOld.get(tableName)).orElse(new HashSet<>(0));
            if (CollectionUtils.isNotEmpty(tableAllCommonOldPkVal)) {
                commonLockKey = "install_update_server_exist_update_keys:" + installerStatus.getTaskId() + ":"
                        + tableName;
                commonLocked =
                        lockUtil.tryLock(commonLockKey);
                if (commonLocked == false) {
                    throw new RuntimeException(" commonLock fail");
                }
                String paramKey = commonLockKey + ":update_exist_new";
                tableCommonPackIdMap = Optional.ofNullable((Map<String, String>)EiBaseCacheUtils.getCacheValue("ebuilder-installer", paramKey)).orElse(new HashMap<>());
            }


            Set<String> nowTableIsCommonRecord = Optional.ofNullable(tableIsCommonRecord.get(tableName)).orElse(new HashSet<>(0));
            // 获取表主键
            List<String> tablePkList = this.tablePkList.get(tableName);
            try {
                if (StringUtils.isNotEmpty(notPriGenColumn)) {
                    List<Map<String, Object>> insertList = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
                    tableNotPriGenColumnHandle(insertList, notPriGenColumn, nowTableIsCommonRecord, tablePkList, tableCommonPackIdMap, config, tableIdMap);
                    idMap.put(tableName, tableIdMap);
                }
                if (StringUtils.isNotEmpty(updateNotPriGenColumn)) {
                    List<Map<String, Object>> updateList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                    tableNotPriGenColumnHandle(updateList, updateNotPriGenColumn, nowTableIsCommonRecord, tablePkList, tableCommonPackIdMap, config, tableIdMap);
                    idMap.put(tableName, tableIdMap);
                }
                if (commonLocked) {
                    String paramKey = commonLockKey + ":update_exist_new";
                    EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", paramKey, tableCommonPackIdMap, installerStatus.getTaskId());
                }
            }catch(Exception e) {
                throw e;
            }finally {
                if (commonLocked) {
                    lockUtil.unLock(commonLockKey);
                    commonLocked = false;
                }
            }
        }
    }

    /**
     *
     * @param recordList 记录集合
     * @param notPriGenColumn 非主键生成类
     * @param tableAllCommonOldPkVal 当前表所有验重重复主键
     * @param tablePkList 当前表主键列表
     * @param tableCommonPackIdMap value: 新生成的主键（对端环境已存在的公用）
     * @param config 当前表配置
     * @param changeMap 当前表变化表
     */
    private void tableNotPriGenColumnHandle(List<Map<String, Object>> recordList, String notPriGenColumn,
                                            Set<String> tableAllCommonOldPkVal, List<String> tablePkList, Map<String, String> tableCommonPackIdMap,
                                            ExportConfig config, Map<Object, Object> changeMap) {
        List<String> noNewIdList = Objects.nonNull(config) ? Optional.ofNullable(config.getConfigDetailBean().getNotPriGenColumnConfig().getUpdateNoNewId()).orElse(new ArrayList<>()) : new ArrayList<>();
        Map<String, String> packSourceMap = new HashMap<>();
        Map<String, String> currSourceMap = new HashMap<>();
        // 当前表字段更新需要使用本地环境的目标，获取实体迁移详情和本地对端环境索引关系
        if (CollectionUtils.isNotEmpty(noNewIdList)) {
            String key = "ie_cus_idm\u0006" + config.getEId();
            List<IdMappingRecordDTO> packIdmList = Optional.ofNullable(packageIdMapping.get(key)).orElse(new ArrayList<>());
            List<IdMappingRecordDTO> currIdmList = Optional.ofNullable(currIdMapping.get(key)).orElse(new ArrayList<>());
            packIdmList.forEach(item -> packSourceMap.put(Util.null2String(item.getImportId()), Util.null2String(item.getSourceId())));
            currIdmList.forEach(item -> currSourceMap.put(Util.null2String(item.getSourceId()), Util.null2String(item.getImportId())));
        }
        if (CollectionUtils.isNotEmpty(recordList)) {
            for (Map<String, Object> record : recordList) {
                Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                String strOldPkVal = Util.null2String(oldPkValue);
                boolean isCommon = tableAllCommonOldPkVal.contains(strOldPkVal);
                Arrays.stream(notPriGenColumn.split(",")).filter(StringUtils::isNotBlank).forEach(x -> {
                    String rule = null;
                    String field;
                    if (x.contains("#")) {
                        String[] split = x.split("#");
                        field = split[0];
                        rule = split[1];
                    } else {
                        field = x;
                    }
                    Object oldValue = record.get(field);
                    if (Objects.nonNull(oldValue)) {
                        if (changeMap.containsKey(oldValue)) {
                            record.put(field, changeMap.get(oldValue));
                        } else {
                            // idMap中不存在 需要解析/生成并put
                            Object newValue = null;
                            // 新生成的主键是否从对端环境获取
                            if (noNewIdList.contains(field)) {
                                String sourceVal = packSourceMap.get(Util.null2String(oldValue));
                                String currVal = currSourceMap.get(sourceVal);
                                if (StringUtils.isNotBlank(currVal)) {
                                    newValue = ImportUtils.convertKey(currVal, oldValue.getClass());
                                }
                            }
                            // 若无法从对端环境获取
                            if (Objects.isNull(newValue)) {
                                newValue = ImportUtils.generateIdByRule(rule, oldValue, idMap, installerContext.getTenantKey());
                            }
                            // 若为两端环境的公用，需要保证两端环境该字段为一者
                            if (isCommon) {
                                String otherCommonNewId = tableCommonPackIdMap.get(Util.null2String(oldValue));
                                if (StringUtils.isNotBlank(otherCommonNewId)) {
                                    newValue = ImportUtils.convertKey(otherCommonNewId, newValue.getClass());
                                } else {
                                    tableCommonPackIdMap.put(Util.null2String(oldValue), String.valueOf(newValue));
                                }
                            }
                            changeMap.put(oldValue, newValue);
                            record.put(field, newValue);
                        }
                    }

                });

            }
        }
    }

    /**
     * 公用数据预处理
     * @param partitionHandle
     */
    private void commonRecordPreHandle(UpdateDataPartitionHandle partitionHandle) {
        Map<String, Map<String, String>> existUpdateIdMap =
                Optional.ofNullable(installerCommonService.getExistUpdateIdMap(installerStatus, configList, insertMap, packageIdMapping)).orElse(new HashMap<>());
        Map<String, ExportConfig> tableConfig =
                configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap<>();
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Set<String> supplementCommonRecord =
                installerCommonService.getSupplementCommonRecordNew(
                        CommonRecordParams.builder()
                                .taskId(String.valueOf(installerContext.getTaskId()))
                                .exportId(newExportId)
                                .moduleName(installerContext.getServiceName())
                                .build());

        Map<String, Set<String>> tableSupplementCommonRecord =
                installerCommonService.getTableSupplementCommonRecord(
                        CommonRecordParams.builder()
                                .taskId(String.valueOf(installerContext.getTaskId()))
                                .exportId(newExportId)
                                .moduleName(installerContext.getServiceName())
                                .build());

        tableConfig.forEach((eid, nowTableConfig) -> {
            Map<String, String> existIdMap = Optional.ofNullable(existUpdateIdMap.get(eid)).orElse(new HashMap<>());
            Set<String> trueSupplementCommonRecord = tableSupplementCommonRecord == null ? supplementCommonRecord : tableSupplementCommonRecord.getOrDefault(eid, new HashSet<>());
            String primaryKey = nowTableConfig.getPrimaryKey();
            List<String> pkList = tablePkList.get(eid);
            List<Object> targetUpdatePkValueList = Optional.ofNullable(partitionHandle.getTargetUpdatePkValueMap().get(eid)).orElse(new ArrayList<>());
            List<Object> trueDeletePkValueList = Optional.ofNullable(partitionHandle.getTargetDeletePkValueMap().get(eid)).orElse(new ArrayList<>());
            boolean onceCommon = ImportUtils.judgeOnceCommon(nowTableConfig);
            List<Map<String, Object>> trueInsertList = new ArrayList<>();
            List<Map<String, Object>> tableInsertList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>(0));
            List<Map<String, Object>> tableUpdateList = Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>(0));
            int dataSize = tableInsertList.size() + tableUpdateList.size();
            List<IdMappingRecordDTO> tableCurrIdMapping = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
            Map<Object, IdMappingRecordDTO> tablePackingImportIdMap =
                    Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>()).stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, item -> item, (key1, key2) -> key2));
            // 公用验重 存后续非主键字段处理
            for (Map<String, Object> updateRecord : tableUpdateList) {
                Object oldId = ImportUtils.convertObject(updateRecord.get(primaryKey));
                if (oldId == null) {
                    continue;
                }
                String strOldPkVal = String.valueOf(oldId);
                boolean tkCommon = ImportUtils.judgeExistUpdate(updateRecord, nowTableConfig, commonRecordIdMap);
                boolean supplementCommon = trueSupplementCommonRecord.contains(strOldPkVal);
                ImportUtils.judgeCommonOnly(nowTableConfig, tkCommon, supplementCommon, onceCommon);
                boolean isCommon = (tkCommon || onceCommon || supplementCommon) ? true : false;
                if (isCommon) {
                    tableIsCommonRecordOld.computeIfAbsent(eid, k -> new HashSet<>(dataSize)).add(strOldPkVal);
                }
            }
            for (Map<String, Object> insertRecord : tableInsertList) {
                Object oldId = ImportUtils.getPkValueMatchKey(pkList, insertRecord);
                if (oldId == null) {
                    continue;
                }
                String strOldPkVal = String.valueOf(oldId);
                boolean tkCommon = ImportUtils.judgeExistUpdate(insertRecord, nowTableConfig, commonRecordIdMap);
                boolean supplementCommon = trueSupplementCommonRecord.contains(strOldPkVal);
                ImportUtils.judgeCommonOnly(nowTableConfig, tkCommon, supplementCommon, onceCommon);
                boolean isCommon = (tkCommon || supplementCommon || onceCommon) ? true : false;
                if (isCommon) {
                    tableIsCommonRecordOld.computeIfAbsent(eid, k -> new HashSet<>(dataSize)).add(strOldPkVal);
                    if (MapUtils.isNotEmpty(existIdMap)) {
                        String newId = existIdMap.get(String.valueOf(oldId));
                        if (StringUtils.isEmpty(newId)) {
                            trueInsertList.add(insertRecord);
                        }
                        else {
                            tableUpdateList.add(insertRecord);
                            IdMappingRecordDTO packingRecordIdMapping = tablePackingImportIdMap.get(String.valueOf(oldId));
                            if (Objects.isNull(packingRecordIdMapping)) {
                                throw new RuntimeException(" table[" + eid + "] insert record[" + oldId + "] must has idMapping in packingList ");
                            }
                            IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                            updateInfoDTO.setExportId(String.valueOf(oldId));
                            updateInfoDTO.setImportId(newId);
                            updateInfoDTO.setSourceId(packingRecordIdMapping.getSourceId());
                            String oldExportId = packingRecordIdMapping.getImportTargetId();
                            updateInfoDTO.setImportTargetId(updateTargetMap.get(oldExportId));
                            tableCurrIdMapping.add(updateInfoDTO);
                            targetUpdatePkValueList.add(newId);
                        }
                        insertMap.put(eid, trueInsertList);
                        updateMap.put(eid, tableUpdateList);
                        currIdMapping.put(eid, tableCurrIdMapping);
                    }
                }
                else {
                    trueInsertList.add(insertRecord);
                }
            }
            if (onceCommon) {
                deleteMap.put(eid, new ArrayList<>());
            }

            // 公用表去掉删除
            if (StringUtils.isNotEmpty(nowTableConfig.getExistUpdate())) {
                if ("1".equals(nowTableConfig.getExistUpdate())) {
                    deleteMap.put(eid, new ArrayList<>());
                } else {
                    List<Object> needDeleteIdList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).stream().map(item -> item.get(primaryKey)).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(needDeleteIdList)) {
                        List<Map<String, Object>> nowTableDelateList = new ArrayList<>();
                        String tenantKeyColumn = nowTableConfig.getTenantKeyColumn();
                        String deleteTypeColumn = nowTableConfig.getDeleteTypeColumn();
                        //增加remove字段判断
                        if(StringUtils.isBlank(deleteTypeColumn)){
                            //默认为DELETE_TYPE
                            deleteTypeColumn = "delete_type";
                        }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                            //如果存在no,无需额外处理删除字段
                            deleteTypeColumn = null;
                        }

                        if (StringUtils.isBlank(tenantKeyColumn)) {
                            tenantKeyColumn = "tenant_key";
                        }

                        Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
                        ImportUtils.buildCacheField3(pkList, primaryKey, needDeleteIdList, whereContextMap, nowTableConfig);
                        Collection<List<String>> whereContextList = whereContextMap.values();
                        // 按每批30条分批查询
                        int bout = needDeleteIdList.size() / 30;
                        int boutVar = needDeleteIdList.size() % 30;
                        if (boutVar != 0) {
                            bout++;
                        }
                        for (int i = 0; i < bout; i++) {
                            List<String> whereContextItemList = new ArrayList<>();
                            int finalI = i;
                            whereContextList.forEach(item -> {
                                whereContextItemList.add(item.get(finalI));
                            });
                            String whereContext = String.join(" and ", whereContextItemList);

                            if (pkList.size() != 1 && !tenantKeyColumn.equalsIgnoreCase("no")) {
                                whereContext += " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "' ";
                            }
                            nowTableDelateList.addAll(executeSqlService.executeQueryDataSql(installerContext, nowTableConfig, whereContext));
                        }
                        nowTableDelateList = nowTableDelateList.stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
                        ArrayList<Object> noNeedDelete = new ArrayList<>();
                        nowTableDelateList.forEach(deleteRecord -> {
                            boolean existUpdate = ImportUtils.judgeExistUpdate(deleteRecord, nowTableConfig, commonRecordIdMap);
                            if (existUpdate) {
                                noNeedDelete.add(deleteRecord.get(primaryKey));
                            }
                        });
                        ArrayList<Map<String, Object>> tableTrueDeleteMap = new ArrayList<>();
                        deleteMap.get(eid).forEach(item -> {
                            Object needDeletePkValue = item.get(primaryKey);
                            if (!noNeedDelete.contains(needDeletePkValue)) {
                                trueDeletePkValueList.add(needDeletePkValue);
                                tableTrueDeleteMap.add(item);
                            }
                        });
                        deleteMap.put(eid, tableTrueDeleteMap);
                    }
                }
            }
            partitionHandle.getTargetDeletePkValueMap().put(eid, trueDeletePkValueList);
            partitionHandle.getTargetUpdatePkValueMap().put(eid, targetUpdatePkValueList);
        });
    }

    private void checkDataIsContainSql(List<Map<String, Object>> maps, ExportConfig exportConfig,
                                       EbuilderInstallerRecordDetail installerDetail) {
        sqlInjectionDetectorUtil.checkDataIsContainSql(maps, exportConfig, installerDetail.getServiceName(),
                installerDetail.getTaskId(), installerDetail.getTenantKey(), installerDetail.getCreator());
    }

    @Deprecated
    private void commonTableHandle(EbPrePrimaryKeyInstallerServiceContext prePrimaryKeyInstallerServiceContext) {
    }
}
