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

}
