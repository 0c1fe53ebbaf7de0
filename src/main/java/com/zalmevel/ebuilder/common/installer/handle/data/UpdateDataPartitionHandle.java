/*
 * Splits the rows of an import package, table by table, into rows to update, insert or delete in
 * the target environment, matching package id-mapping records against current ones on a
 * "sourceId:importTargetId" key. Instances come from the builder, and dataPartition must run
 * first, because it creates the shared per-table result maps that every later step and getter
 * reads. With updateCompare on, dataPartition also re-matches rows on compare columns against live
 * target rows. updateDataExistsCheck then queries the target database in parallel, turning updates
 * without a live target into inserts and narrowing deletes to the rows it finds. The other methods
 * build and run keyed SQL queries.
 */
package com.zalmevel.ebuilder.common.installer.handle.data;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.config.UpdateCompareConfig;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.EiSimpleConditionUtils;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.SubImportDetail;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDataPartitionHandle {

    protected static final Logger logger = LoggerFactory.getLogger(UpdateDataPartitionHandle.class);

    /**
     * Package rows per table id (eid). dataPartition reads them and recordCustomDataReplace edits
     * them in place, so the same row objects end up in the update and insert lists.
     */
    private Map<String, List<Map<String, Object>>> originalDataMap;

    /**
     * Id-mapping records carried in the package, per table id. Each importId is matched against
     * the row keys of the package data and is paired with a sourceId and an importTargetId.
     */
    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    /**
     * Id-mapping records of the current environment, per table id, whose importId holds the key of
     * the target row. compareColumnsHandle edits these records and stores the table's list back,
     * so callers holding this map see the changes.
     */
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;
    /**
     * Primary key column names per table id. A composite key value is handled as its column values
     * joined with commas, and every split on "," in this class relies on that.
     */
    private Map<String, List<String>> pkListMap;

    /**
     * Per-table key map read only by the deprecated updateDataExists, which queries the table
     * instead when this map has no entry for it.
     */
    private Map<String, Map<Object, Object>> currIeImportIdMap;

    private EbuilderInstallerContext installerContext;

    private InstallerExecuteSqlService executeSqlService;

    /**
     * Table configurations. dataPartition walks them in list order, and updateDataExistsCheck
     * indexes them by their trimmed, lower-cased eid.
     */
    private List<ExportConfig> configList;
    /**
     * Per table, then per column, a map from an old value to its replacement, applied by
     * recordCustomDataReplace to non-key columns only.
     */
    private Map<String, Map<String, Map<Object, Object>>> customDataReplace;
    /**
     * The three partition results, keyed by table id without regard to case. dataPartition creates
     * them afresh, and compareColumnsHandle and updateDataExistsCheck replace their per-table
     * lists.
     */
    private Map<String, List<Map<String, Object>>> updateMap;
    private Map<String, List<Map<String, Object>>> insertMap;
    private Map<String, List<Map<String, Object>>> deleteMap;
    /**
     * Per table, the target row keys that the update rows point at, in the order the rows were
     * added.
     */
    private Map<String, List<Object>> targetUpdatePkValueMap;
    /**
     * Per table, the package row key (as a string) mapped to the target row key it updates.
     * updateDataExistsCheck uses it to decide whether an update row still has a live target.
     */
    private Map<String, Map<String, String>> updateRecordPkMap;
    /**
     * Per table, the importIds of the current mapping records whose target rows are to be deleted.
     */
    private Map<String, List<Object>> targetDeletePkValueMap;

    /**
     * When false, queryDataByIds adds a delete-type filter, so rows marked deleted do not count as
     * existing. The builder turns null into true, and the unboxing in queryDataByIds relies on the
     * value being non-null.
     */
    private Boolean updateExistIgnoreDelete;

    private DataSetService dataSetService;

    /**
     * Filled by updateDataExistsCheck as table id, then target row key, then the stored target
     * row. It stays empty when no executor is set.
     */
    Map<String, Map<String, Map<String, Object>>> updateCurrDataMap;

    /**
     * When true, dataPartition calls compareColumnsHandle for each table right after partitioning
     * it. The value is unboxed there, so the builder maps null to false.
     */
    private Boolean updateCompare;
    /**
     * Per related table, a map from an old id to a new id. compareColumnsHandle uses it to
     * translate compare-column values before matching them against target rows.
     */
    private Map<String, Map<String, String>> fkTbIdMap;

    /**
     * Supplies the foreign-table map for allFKTableList and the by-key queries in
     * updateDataExistsCheck. allFKTableList skips the foreign-key part when this service is null.
     */
    private InstallerCommonService installerCommonService;

    // 不存在中间字段相关处理
    private boolean noMidField;

    /**
     * 更新数据存在检查 线程池
     */
    private ExecutorService updateDataExistsCheckExecutor;
    /**
     * The executor above decides whether updateDataExistsCheck queries anything at all. This
     * template, if set, records failures of those asynchronous queries before they are rethrown.
     */
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    public void setOriginalDataMap(Map<String, List<Map<String, Object>>> originalDataMap) {
        this.originalDataMap = originalDataMap;
    }

    public void setPkListMap(Map<String, List<String>> pkListMap) {
        this.pkListMap = pkListMap;
    }

    public void setCurrIeImportIdMap(Map<String, Map<Object, Object>> currIeImportIdMap) {
        this.currIeImportIdMap = currIeImportIdMap;
    }

    public void setInstallerContext(EbuilderInstallerContext installerContext) {
        this.installerContext = installerContext;
    }

    public void setExecuteSqlService(InstallerExecuteSqlService executeSqlService) {
        this.executeSqlService = executeSqlService;
    }

    public void setConfigList(List<ExportConfig> configList) {
        this.configList = configList;
    }

    public void setCustomDataReplace(Map<String, Map<String, Map<Object, Object>>> customDataReplace) {
        this.customDataReplace = customDataReplace;
    }

    public Map<String, List<IdMappingRecordDTO>> getPackageIdMapping() {
        return packageIdMapping;
    }

    public void setPackageIdMapping(Map<String, List<IdMappingRecordDTO>> packageIdMapping) {
        this.packageIdMapping = packageIdMapping;
    }

    public Map<String, List<IdMappingRecordDTO>> getCurrIdMapping() {
        return currIdMapping;
    }

    public void setCurrIdMapping(Map<String, List<IdMappingRecordDTO>> currIdMapping) {
        this.currIdMapping = currIdMapping;
    }

    public Map<String, List<Map<String, Object>>> getUpdateMap() {
        return updateMap;
    }

    public Map<String, List<Map<String, Object>>> getInsertMap() {
        return insertMap;
    }

    public Map<String, List<Map<String, Object>>> getDeleteMap() {
        return deleteMap;
    }

    public void setUpdateMap(Map<String, List<Map<String, Object>>> updateMap) {
        this.updateMap = updateMap;
    }

    public void setInsertMap(Map<String, List<Map<String, Object>>> insertMap) {
        this.insertMap = insertMap;
    }

    public void setDeleteMap(Map<String, List<Map<String, Object>>> deleteMap) {
        this.deleteMap = deleteMap;
    }

    public Map<String, List<Object>> getTargetUpdatePkValueMap() {
        return targetUpdatePkValueMap;
    }

    public Map<String, List<Object>> getTargetDeletePkValueMap() {
        return targetDeletePkValueMap;
    }

    public Map<String, Map<String, String>> getUpdateRecordPkMap() {
        return updateRecordPkMap;
    }

    public Boolean getUpdateExistIgnoreDelete() {
        return updateExistIgnoreDelete;
    }

    public void setUpdateExistIgnoreDelete(Boolean updateExistIgnoreDelete) {
        this.updateExistIgnoreDelete = updateExistIgnoreDelete;
    }

    public DataSetService getDataSetService() {
        return dataSetService;
    }

    public void setDataSetService(DataSetService dataSetService) {
        this.dataSetService = dataSetService;
    }

    public Map<String, Map<String, Map<String, Object>>> getUpdateCurrDataMap() {
        return updateCurrDataMap;
    }

    public void setUpdateCurrDataMap(Map<String, Map<String, Map<String, Object>>> updateCurrDataMap) {
        this.updateCurrDataMap = updateCurrDataMap;
    }

    public Boolean getUpdateCompare() {
        return updateCompare;
    }

    public void setUpdateCompare(Boolean updateCompare) {
        this.updateCompare = updateCompare;
    }

    public Map<String, Map<String, String>> getFkTbIdMap() {
        return fkTbIdMap;
    }

    public void setFkTbIdMap(Map<String, Map<String, String>> fkTbIdMap) {
        this.fkTbIdMap = fkTbIdMap;
    }

    public InstallerCommonService getInstallerCommonService() {
        return installerCommonService;
    }

    public void setInstallerCommonService(InstallerCommonService installerCommonService) {
        this.installerCommonService = installerCommonService;
    }

    public boolean isNoMidField() {
        return noMidField;
    }

    public void setNoMidField(boolean noMidField) {
        this.noMidField = noMidField;
    }

    public void setUpdateDataExistsCheckExecutor(ExecutorService updateDataExistsCheckExecutor) {
        this.updateDataExistsCheckExecutor = updateDataExistsCheckExecutor;
    }

    public void setExceptionLoggingTemplate(ExceptionLoggingTemplate exceptionLoggingTemplate) {
        this.exceptionLoggingTemplate = exceptionLoggingTemplate;
    }

    /**
     * Private, so instances come from the builder, which supplies the non-null defaults the
     * methods rely on.
     */
    private UpdateDataPartitionHandle() {
    }

    /**
     * 数据分区处理
     */
    public void dataPartition() {
        // Each call starts from new maps and discards any earlier partition. CaseInsensitiveMap
        // lets later lookups by eid ignore case.
        this.updateMap = new CaseInsensitiveMap<>();
        this.insertMap = new CaseInsensitiveMap<>();
        this.deleteMap = new CaseInsensitiveMap<>();
        this.targetUpdatePkValueMap = new CaseInsensitiveMap<>();
        // 一行源数据Id 对应一行更新的目标数据ID
        this.updateRecordPkMap = new CaseInsensitiveMap<>();
        this.targetDeletePkValueMap = new CaseInsensitiveMap<>();
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = this.packageIdMapping;
        Map<String, List<IdMappingRecordDTO>> currIdMapping = this.currIdMapping;
        // 更新目标映射
        Map<String, String> updateTargetMap = this.buildUpdateTargetMap();
        // The new environment's id, taking the app id over the export id. Rows not found in the
        // package mapping are looked up in the current mapping as "rowKey:thisId".
        String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        for (ExportConfig config : this.configList) {
            // 跳过配置为更新时忽略的表
            if (Objects.nonNull(config.getUpdateIgnore()) && config.getUpdateIgnore() == 1) {
                continue;
            }
            String eid = config.getEId();

            // A table missing from originalDataMap yields an empty list. When mid-field handling
            // applies (noMidField false and the backup config's midField is "1" in any case), rows
            // that meet the mid-field condition are dropped. If that condition is null, the whole
            // table is skipped just like an ignored table.
            List<Map<String, Object>> tableDataList = Optional.ofNullable(originalDataMap.get(eid)).orElse(new ArrayList<>());

            // 不存在过时处理中间字段
            if (!noMidField && config.getConfigDetailBean() !=null && config.getConfigDetailBean().getBackupConfig() != null && StringUtils.isNotEmpty(config.getConfigDetailBean().getBackupConfig().getMidField()) && config.getConfigDetailBean().getBackupConfig().getMidField().equalsIgnoreCase("1")) {
                EiSimpleConditionBean condition = config.getConfigDetailBean().getBackupConfig().getMidFieldCondition();
                if (Objects.isNull(condition)) {
                    continue;
                }
                tableDataList = tableDataList.stream().filter(record -> !EiSimpleConditionUtils.recordMeetCondition(record, condition)).collect(Collectors.toList());
            }

            // Both mapping lists default to empty, so a table absent from either mapping simply
            // finds no matches there.
            List<IdMappingRecordDTO> importTableIeList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
            List<IdMappingRecordDTO> currTableIeList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
            List<String> tablePkList = pkListMap.get(eid);
            int dataSize = tableDataList.size();
            int currIdmSize = currTableIeList.size();
            int packIdmSize = importTableIeList.size();
            // The result maps are new in this call, so these lookups return a list only when an
            // earlier config had the same eid, ignoring case. Rows of such a duplicate config are
            // appended to the first one's lists. The sizes passed here are only capacity hints.
            List<Map<String, Object>> updateList = Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>(currIdmSize));
            List<Map<String, Object>> insertList= Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>(packIdmSize));
            List<Map<String, Object>> deleteList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>(dataSize));
            List<Object> targetDeletePkValueList = Optional.ofNullable(targetDeletePkValueMap.get(eid)).orElse(new ArrayList<>(dataSize));
            List<Object> targetUpdatePkValueList = Optional.ofNullable(targetUpdatePkValueMap.get(eid)).orElse(new ArrayList<>(currIdmSize));
            Map<String, String> updatePkMap = Optional.ofNullable(updateRecordPkMap.get(eid)).orElse(new HashMap<>(currIdmSize));
            // 处理完成
            Set<Object> currSourceInfoUsed = new HashSet<>(currIdmSize);
            // currSourceInfoUsed collects the current-mapping keys that some row matched. The
            // deletion pass below treats every key left unmatched as a candidate for deletion.
            HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdmSize);

            Set<Object> importTableIeSourceInfoIdSet = new HashSet<>(packIdmSize);
            // Indexes the package mapping by importId, which is compared with the package row key,
            // giving its "sourceId:importTargetId" key. For example, sourceId 101 with
            // importTargetId E1 gives "101:E1". The set keeps the same keys for the deletion pass.
            importTableIeList.forEach(item -> {
                String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                importTableIeImportIdMap.put(String.valueOf(item.getImportId()), sourceInfo);
                importTableIeSourceInfoIdSet.add(sourceInfo);
            });
            HashMap<Object, Object> currTableIeSourceInfoIdMap = new HashMap<>(currIdmSize);
            // Indexes the current mapping by the same kind of key, giving the target row key. When
            // two records share a key, the later one wins.
            currTableIeList.forEach(item -> {
                String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                currTableIeSourceInfoIdMap.put(sourceInfo, item.getImportId());
            });
            tableDataList.forEach(record -> {
                // The row key is read before custom replacement, but replacement never touches key
                // columns, so the order of these two steps does not change the key.
                String recordPKValue = Util.null2String(ImportUtils.getPkValueMatchKey(tablePkList, record));
                this.recordCustomDataReplace(eid, record, tablePkList);
                // A row whose key appears as an importId in the package mapping is matched through
                // that record's sourceId. Its export id is first carried over to this environment
                // through updateTargetMap.
                String recordPkSourceInfo = importTableIeImportIdMap.get(recordPKValue);
                if (Objects.nonNull(recordPkSourceInfo)) {
                    // Splitting on ":" assumes that neither sourceId nor importTargetId contains a
                    // colon.
                    String recordPkSourceId = recordPkSourceInfo.split(":")[0];
                    String oldExportId = recordPkSourceInfo.split(":")[1];
                    // Example: package mapping importId 55 holds "101:E1", updateTargetMap maps E1
                    // to E9, and the current mapping maps "101:E9" to 88. The row becomes an
                    // update of target 88, and updatePkMap gets 55 mapped to 88. If E1 has no
                    // entry, the key ends in "null", finds nothing, and the row becomes an insert.
                    String targetExportId = updateTargetMap.get(oldExportId);
                    // 从源recordId 和 源exportID的map中 -》 获取当前库recordId
                    String currSourceInfo = recordPkSourceId + ":" + targetExportId;
                    Object importId = currTableIeSourceInfoIdMap.get(currSourceInfo);
                    // A match marks the key as used, so the deletion pass keeps that target row.
                    if (Objects.nonNull(importId)) {
                        currSourceInfoUsed.add(currSourceInfo);
                        targetUpdatePkValueList.add(importId);
                        updatePkMap.put(recordPKValue, String.valueOf(importId));
                        updateList.add(record);
                    } else {
                        insertList.add(record);
                    }
                } else {
                   // 导入包映射中没有的要么是 insert 的也就是idMapping 中没有、要么是 途中create类型的也就是 idMapping 中有
                    String sourceInfo = recordPKValue + ":" + normalNewExportId;
                    // A row the package mapping does not know is matched on its own key paired
                    // with the new id. For example, row 42 with new id A3 looks up "42:A3";
                    // without a hit, the row becomes an insert.
                    Object importId = currTableIeSourceInfoIdMap.get(sourceInfo);
                    if (Objects.nonNull(importId)) {
                        currSourceInfoUsed.add(sourceInfo);
                        targetUpdatePkValueList.add(importId);
                        updatePkMap.put(recordPKValue, String.valueOf(importId));
                        updateList.add(record);
                    } else {
                        insertList.add(record);
                    }
                }
            });
            // 当前信息表中存在但未被更新使用的就是删除的数据
            for (IdMappingRecordDTO item : currTableIeList) {
                // Deletion pass: a current mapping record whose key no row matched is deleted only
                // when the package mapping also has that key. Records absent from the package
                // mapping are left in place.
                Object itemSourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                if (!currSourceInfoUsed.contains(itemSourceInfo)) {
                   // 只删除导入包内存在的；导入包内不存在的是用户操作新增，所以不删除
                    if (importTableIeSourceInfoIdSet.contains(itemSourceInfo)) {
                        Map<String, Object> map = new CaseInsensitiveMap<>();
                        Object importId = item.getImportId();
                        targetDeletePkValueList.add(importId);
                        // The importId is split on commas into one value per key column, and each
                        // part is converted with the class of the record's sourceId. For example,
                        // importId "3,9" with key columns a and b gives {a:3, b:9}. The importId
                        // must hold at least as many parts as there are key columns.
                        String[] split = String.valueOf(importId).split(",");
                        for (int i = 0; i < tablePkList.size(); i++) {
                            Object convertKey = ImportUtils.convertKey(split[i], item.getSourceId().getClass());
                            map.put(tablePkList.get(i), convertKey);
                        }
                        deleteList.add(map);
                    }
                }
            }
            // The lists are stored before compareColumnsHandle runs, because it reads and replaces
            // this table's entries in these maps.
            updateMap.put(eid, updateList);
            insertMap.put(eid, insertList);
            deleteMap.put(eid, deleteList);
            targetDeletePkValueMap.put(eid, targetDeletePkValueList);
            targetUpdatePkValueMap.put(eid, targetUpdatePkValueList);
            updateRecordPkMap.put(eid, updatePkMap);

            // Passing false keeps the package key values on re-matched rows; only the mapping
            // records and the target key lists change.
            if (updateCompare) {
                this.compareColumnsHandle(config, false);
            }
        }
    }

    /**
     * 构建更新目标ID映射
     *
     * @return {@code Map<String, String>}
     */
    public Map<String, String> buildUpdateTargetMap() {
        // Maps an export id from the package to the id it has in this environment. The main entry
        // maps the old id to the new one, taking app ids over export ids. dataPartition and
        // compareColumnsHandle use it to rewrite the importTargetId of package mapping records.
        Map<String, String> updateTargetMap = new HashMap<>();
        String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
        String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        updateTargetMap.put(normalOldExportId, normalNewExportId);

        ImportDetail importDetail = installerContext.getImportDetail();
        // Sub-module entries are added only when the import detail lists sub-imports.
        if (Objects.nonNull(importDetail) && CollectionUtils.isNotEmpty(importDetail.getSubImportDetail())) {
            // Sub-modules are used when the context has a sub homology marker field map and the
            // EXPORT_SUB_MODULE switch is either missing or on.
            boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap())
                    && Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);
            // Config details keyed by eid, without regard to case, feed the grouping of tables
            // into sub-module groups.
            Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
            configList.forEach(item -> {
                String eId = item.getEId();
                eiConfigDetailMap.put(eId, item.getConfigDetailBean());
            });
            ParseSubExportParam subExportParam = ParseSubExportParam.builder()
                    .useSubModule(useSubModule)
                    .eiConfigDetailMap(eiConfigDetailMap)
                    .mainIeType(installerContext.getIetype())
                    .tenantKey(installerContext.getTenantKey())
                    .moduleName(installerContext.getServiceName())
                    .build();
            Map<String, EiTableGroup> tableGroupMap = EiSubTableUtils.parseModuleTableGroup(subExportParam);
            for (SubImportDetail subImportDetail : importDetail.getSubImportDetail()) {
                // Only sub-imports of type "update" whose group tag is a parsed table group and
                // that name an import target add an entry, mapping their export id to the target
                // id. A later sub-import with the same export id overwrites an earlier one.
                if ("update".equals(subImportDetail.getSubImportType()) && tableGroupMap.containsKey(subImportDetail.getGroupTag()) && Objects.nonNull(subImportDetail.getImportTarget())) {
                    String exportId = subImportDetail.getExportId();
                    String targetId = subImportDetail.getImportTarget().getTargetId();
                    updateTargetMap.put(exportId, targetId);
                }
            }
        }
        return updateTargetMap;
    }

    /**
     * Gathers the names of the tables this config refers to, which compareColumnsHandle uses to
     * pick the id maps for translating compare values. Names come from the foreign key and from
     * the JSON key spec. The result has no duplicates and no defined order, since it is built from
     * a HashSet.
     */
    public List<String> allFKTableList(ExportConfig config) {

        // 外键
        String foreGinKey = config.getForeignKey();
        // json外键
        String jsonPriColumn = config.getJsonPriColumn();



        String eid = config.getEId().trim();

        Set<String> fkTableList = new HashSet<>();
        // 一般
        if (StringUtils.isNotBlank(foreGinKey) && Objects.nonNull(installerCommonService)) {
            // Every table listed under any key of the foreign-table map is included. This part is
            // skipped when no InstallerCommonService was supplied.
            Map<String, List<String>> stringListMap = installerCommonService.buildForeignTableMap(foreGinKey);
            for (List<String> fkTbList : stringListMap.values()) {
                fkTableList.addAll(fkTbList);
            }
        }

        // json情况
        if (StringUtils.isNotBlank(jsonPriColumn)) {
            // The JSON key spec is a comma-separated list of items of the form
            // "column=table1+table2". Items without "=" are ignored, and blank table names are
            // dropped. For example, "c1=tb_a+tb_b,c2=tb_c" gives tb_a, tb_b and tb_c.
            Arrays.stream(jsonPriColumn.trim().split(",")).forEach(x -> {
                if (StringUtils.isNotBlank(x) && x.contains("=")) {
                    String[] split = x.split("=");

                    List<String> tables = Arrays.stream(split[1].split("\\+")).filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(tables)) {
                        fkTableList.addAll(tables);
                    }
                }
            });
        }

        return new ArrayList<>(fkTableList);
    }

    /**
     * 处理完成比较列
     *
     * @param config           配置
     * @param changeUseDataPkVal 更改useDataPk val
     */
    private void compareColumnsHandle(ExportConfig config,boolean changeUseDataPkVal) {
        // Re-matches this table's rows on the configured compare columns. Rows meeting the compare
        // condition are looked up in the target table by their compare values. When a target row
        // with a different key matches, the package row is redirected to update that target row,
        // and the mapping records follow. All other rows keep their earlier classification.
        String updateCompareColumns = config.getUpdateCompareColumn();
        if (StringUtils.isEmpty(updateCompareColumns)) {
            return;
        }
        // The compare config must be present whenever compare columns are set, since its condition
        // decides which rows take part.
        UpdateCompareConfig updateCompareConfig = config.getConfigDetailBean().getUpdateCompareConfig();
        String eid = config.getEId();
        List<String> pkList = pkListMap.get(eid);
        // 需要继续比较数据
        List<Map<String, Object>> tableNeedCompareData = new ArrayList<>();
        // 真真的更新数据
        List<Map<String, Object>> trueUpdateMap = new ArrayList<>();
        // 真真的新增数据
        List<Map<String, Object>> trueInsertMap = new ArrayList<>();
        // 比较之后插入的数据recordId 修复 idMapping时使用（这部分数据如果没有更新过 idMapping 需要增加对应的数据）
        List<Object> insertCompareRecordPkList = new ArrayList<>();
        // 针对比较字段的数据 更改之后的删除列表
        List<Object> targetDeletePkValueList = new ArrayList<>();
        // 与要更新的数据对应的目标数据主键
        List<Object> targetUpdatePkValueList = new ArrayList<>();
        // These lists and maps collect the new per-table results, which replace the old entries at
        // the end.
        Map<String, String> updatePkMap = new HashMap<>();
        // 当前表更新掉的数据-》 （源表）recordPkId -> (目标数据）需要更新的recordPkId
        Map<String, String> nowTbUpdatePkMap  = Optional.ofNullable(this.updateRecordPkMap.get(eid)).orElse(new HashMap<>());
        // 更新目标映射
        Map<String, String> updateTargetMap = this.buildUpdateTargetMap();
        // Update rows outside the condition stay updates and keep the target key that
        // dataPartition recorded in updateRecordPkMap.
        Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()).forEach(
                (Consumer<Map>) updateRecord -> {
                    if (updateCompareConfig.meetCondition(updateRecord)) {
                        tableNeedCompareData.add(updateRecord);
                    } else {
                        // 更新覆盖完成，需要把当前的recordId更改为 正在更新的recordID
                        String recordPKValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, updateRecord));
                        String targetPkVal = nowTbUpdatePkMap.get(recordPKValue);
                        targetUpdatePkValueList.add(targetPkVal);
                        updatePkMap.put(recordPKValue, targetPkVal);
                        trueUpdateMap.add(updateRecord);
                    }
            }
        );
        // Insert rows that meet the condition also have their key recorded in
        // insertCompareRecordPkList. That list later tells insert-origin rows from update-origin
        // rows.
        Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()).forEach(
                (Consumer<Map>) insertRecord -> {
                    if (updateCompareConfig.meetCondition(insertRecord)) {
                        tableNeedCompareData.add(insertRecord);
                        insertCompareRecordPkList.add(ImportUtils.getPkValueMatchKey(pkList, insertRecord));
                    } else {
                        trueInsertMap.add(insertRecord);
                    }
                }
        );
        // With no rows to compare, the method returns without touching any map, so the
        // dataPartition results stand unchanged.
        if (CollectionUtils.isEmpty(tableNeedCompareData)) {
            return;
        }

        // 比较后不需要删除的目标数据recordId
        List<String> noNeedDeletePkList = new ArrayList<>();
        String tenantKeyColumn = config.getTenantKeyColumn();
        String deleteTypeColumn = config.getDeleteTypeColumn();
        // A blank delete-type column means "delete_type", and "no" turns the filter off.
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn = "delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        // getPkMap turns the compare column spec into column names mapped to optional static
        // values. The names also define the matching key used below.
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(updateCompareColumns);
        List<String> compareColumnList = new ArrayList<>(compareColumnMap.keySet());

        // 关联表
        List<String> fkTableList = this.allFKTableList(config);
        // Merges the id maps of all related tables. For an id present in several maps, the later
        // table wins.
        Map<String, String> fkIdMap = new HashMap<>();
        if (MapUtils.isNotEmpty(this.fkTbIdMap) && CollectionUtils.isNotEmpty(fkTableList)) {
            fkTableList.forEach(
                    fkTb -> {
                        fkIdMap.putAll(Optional.ofNullable(this.fkTbIdMap.get(fkTb)).orElse(new HashMap<>()));
                    }
            );
        }

        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());
        tableNeedCompareData.forEach(
                item -> {
                    // Builds each row's query values. A non-blank static value replaces the row's
                    // value via convertKey with that value's class. An id found in the merged map
                    // is then replaced by its new id in the same way; for example, value 501 with
                    // mapping 501 to 902 queries 902.
                    Map<String, Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
                    for (String key : compareColumnMap.keySet()) {
                        Object value = item.get(key);
                        String staticValue = compareColumnMap.get(key);
                        if (StringUtils.isNotBlank(staticValue)) {
                            value = ImportUtils.convertKey(staticValue, value.getClass());
                        }
                        if (MapUtils.isNotEmpty(fkIdMap)) {
                            String tmpVal = fkIdMap.get(Util.null2String(value));
                            if (StringUtils.isNotBlank(tmpVal)) {
                                value = ImportUtils.convertKey(tmpVal, value.getClass());
                            }
                        }
                        compareColumnValueMap.put(key, value);
                    }
                    compareColumnValueList.add(compareColumnValueMap);
                }
        );

        // 做分片
        int bout = compareColumnValueList.size() / 30;
        // Number of batches of 30: 65 values give 65/30 = 2 with a remainder of 5, so 3 batches
        // cover indexes 0–29, 30–59 and 60–64.
        int boutVar = compareColumnValueList.size() % 30;
        if (boutVar != 0) {
            bout++;
        }

        //查询目标库主键列表数据
        List<Map<String, Object>> targetTableList = new ArrayList<>();
        for (int i = 0; i < bout; i++) {

            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * 30, Math.min((i + 1) * 30, size));
            List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
            batchPkMapValueList.forEach(
                    item -> {
                        // Each row becomes "( col = val and ... )", and null values are skipped. A
                        // WhereContextService, when the Spring context has one, may rewrite the
                        // column expression for this config.
                        StringBuilder temp = new StringBuilder(" ( ");
                        for (Map.Entry<String, Object> entry : item.entrySet()) { // 多主键
                            if (entry.getValue() == null) {
                                continue;
                            }
                            String field = entry.getKey();
                            WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                            if (ObjectUtil.isNotNull(whereContextService)){
                                ExportConfig exportConfig = new ExportConfig();
                                exportConfig.setConfigDetailBean(config.getConfigDetailBean());
                                field = whereContextService.chooseStrategyExecuteGenField(exportConfig.getConfigDetailBean(), field);
                            }
                            temp.append(field)
                                    .append(" = ")
                                    .append(getRealValue(entry.getValue())).append(" and ");
                        }
                        // The group starts as " ( " (3 characters), so a length above 5 means at
                        // least one condition was appended. The trailing " and " (5 characters) is
                        // cut before the group is closed. A row whose values are all null adds no
                        // group.
                        if (temp.length() > 5) {
                            temp = new StringBuilder(temp.substring(0, temp.length() - 5));// 2.去除字符尾部的and
                            temp.append(" ) ");
                            whereContextItemList.add(temp.toString());
                        }
                    }
            );
            // Groups are joined with OR, then limited to the tenant unless the tenant column is
            // "no", and to rows whose delete-type column is '0'.
            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";
            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext = whereContext + " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'";
            }
            if (StringUtils.isNotBlank(deleteTypeColumn)) {
                whereContext = whereContext + " and " + deleteTypeColumn + " ='0'";
            }
            // Each batch queries the target table separately, and the results are concatenated.
            List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext, config, whereContext);
            logger.info(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), eid, whereContext, JSONObject.toJSONString(tempData));
            targetTableList.addAll(tempData);
        }
        // Keys the compared rows by their compare-column values joined with commas. Each part is
        // translated through the merged id map so it can equal a target's key. Only the first row
        // with a given key is kept for matching.
        Map<Object, Map<String, Object>> userData = tableNeedCompareData.stream().collect(
                Collectors.toMap(
                        item -> {
                            String simpField = Util.null2String(ImportUtils.getPkValueMatchKey(compareColumnList, item));
                            simpField = Arrays.stream(simpField.split(",")).map(i -> {
                                String s = fkIdMap.get(i);
                                return StringUtils.isNotBlank(s) ? s : i;
                            }).collect(Collectors.joining(","));
                            return simpField;
                        }
                        ,
                        item -> item, (k1, k2) -> k1
                )
        );
        // Target rows are keyed by their own compare values, untranslated, and the first row per
        // key wins.
        Map<Object, Map<String, Object>> targetData = targetTableList.stream().collect(
                Collectors.toMap(
                        item -> Util.null2String(ImportUtils.getPkValueMatchKey(compareColumnList, item)),
                        item -> item, (k1, k2) -> k1
                )
        );

        // A table missing from the current mapping gets a new list, which is stored into
        // currIdMapping at the end.
        List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(eid)).orElse(new ArrayList<>());
        List<IdMappingRecordDTO> packIdMappingRecordList = Optional.ofNullable(packageIdMapping.get(eid)).orElse(new ArrayList<>());
        // The same package index as in dataPartition: package row key to
        // "sourceId:importTargetId".
        HashMap<String, String> importTableIeImportIdMap = new HashMap<>(packIdMappingRecordList.size());
        packIdMappingRecordList.forEach(
                item ->{
                    String sourceInfo = item.getSourceId() + ":" + item.getImportTargetId();
                    importTableIeImportIdMap.put(String.valueOf(item.getImportId()),sourceInfo);
                }
        );

        for (Object match : userData.keySet()) {
            Map<String, Object> tempUserData = userData.get(match);
            Map<String, Object> tempTargetData = targetData.get(match);
            // Key values of the package row and of the matched target row, if there is one. They
            // are compared below as strings, ignoring case.
            Object tmpUseDataPkValue = ImportUtils.getPkValueMatchKey(pkList, tempUserData);
            Object tmpTargetDataPkValue = Objects.isNull(tempTargetData) ? null : ImportUtils.getPkValueMatchKey(pkList, tempTargetData);
            // A target row with equal compare values but a different key means the package row
            // should update that existing row instead.
            if (MapUtils.isNotEmpty(tempTargetData) && !tmpUseDataPkValue.toString().equalsIgnoreCase(tmpTargetDataPkValue.toString())) {
                logger.info(" taskId:{} importData:{} compareColumn currData:{} targetData:{}", installerContext.getTaskId(), ImportUtils.getPkValueMatchKey(pkList, tempUserData), tmpUseDataPkValue, tmpTargetDataPkValue);


              // 需要在更新实例之前切换为之前的主键
                Map<Object, IdMappingRecordDTO> currImportIdMap = tableIdMappingRecordList.stream().collect(Collectors.toMap(IdMappingRecordDTO::getImportId, (item) -> item, (key1, key2) -> key2));
                // Only when asked does the package row take the target's key. A single key column
                // is set directly. A composite target key is split on commas and set column by
                // column, converted with the class of the package key value, and only when the
                // part count equals the key column count.
                if(changeUseDataPkVal){
                    if (pkList.size() == 1) {
                        String sourcePkCol = pkList.get(0);
                        tempUserData.put(sourcePkCol,tmpTargetDataPkValue);
                    }else {
                        // 复合主键的情况
                        String[] split = tmpTargetDataPkValue.toString().split(",");
                        if (split.length == pkList.size()) {
                            for (int i = 0; i < pkList.size(); i++) {
                                String s = split[i];
                                Object o = ImportUtils.convertKey(s, tmpUseDataPkValue.getClass());
                                tempUserData.put(pkList.get(i), o);
                            }
                        }
                    }
                }
                // A row that was an insert: when no current mapping record exists for the target
                // key, a new record is added with sourceId and importId set to the target key and
                // exportId to the package key. Otherwise, the target key is kept out of the
                // deletions.
                if (insertCompareRecordPkList.contains(tmpUseDataPkValue)) {
                    if (!currImportIdMap.containsKey(Util.null2String(tmpTargetDataPkValue))) {
                       // 不需要更新的应该补充 idMapping （后续可能用到）；
                        IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                        idMappingRecordDTO.setSourceId(Util.null2String(tmpTargetDataPkValue));
                        idMappingRecordDTO.setExportId(Util.null2String(tmpUseDataPkValue));
                        idMappingRecordDTO.setImportId(Util.null2String(tmpTargetDataPkValue));
                       // 找到对应的exportID
                        String sourceInfo = importTableIeImportIdMap.get(String.valueOf(tmpUseDataPkValue));
                        // The importTargetId comes from the package mapping entry of the package
                        // key, carried over through updateTargetMap.
                        String oldExportId = sourceInfo.split(":")[1];
                        // 导出包中的老exportId -> 导出台的当前老ID对应的新Export ID
                        idMappingRecordDTO.setImportTargetId(updateTargetMap.get(oldExportId));
                        tableIdMappingRecordList.add(idMappingRecordDTO);
                    } else {
                       noNeedDeletePkList.add(Util.null2String(tmpTargetDataPkValue));
                    }
                } else {
                    // A row that was an update: its current mapping record is found through the
                    // target key dataPartition gave it and is repointed at the matched target row.
                    // A missing record stops the run with a RuntimeException.
                    String orImportId = nowTbUpdatePkMap.get(Util.null2String(tmpUseDataPkValue));
                    IdMappingRecordDTO idMappingRecord = currImportIdMap.get(orImportId);
                    if(Objects.isNull(idMappingRecord)){
                        throw new RuntimeException(" eid:"+eid+ " update compare pkg record:"+ tmpUseDataPkValue+ " update record must has ieInfo in currUpdateIeRecordList with importId:"+ orImportId);
                    }
                    idMappingRecord.setImportId(Util.null2String(tmpTargetDataPkValue));
                }
                // Either way, the row is now an update of the matched target row.
                trueUpdateMap.add(tempUserData);
                targetUpdatePkValueList.add(tmpTargetDataPkValue);
                updatePkMap.put(String.valueOf(tmpUseDataPkValue), String.valueOf(tmpTargetDataPkValue));
                // 根据匹配字段，找到目标数据中当前数据匹配字段对应的数据
                // 找到目标数据的pk，这个pk是源当前表里的数据
                // 把源当前表中的idMappingRecord改为目标数据的pk
            } else {
                // No other target row matched: a former insert stays an insert, and a former
                // update keeps the target key dataPartition gave it.
                if (insertCompareRecordPkList.contains(tmpUseDataPkValue)) {
                    trueInsertMap.add(tempUserData);
                } else {
                    trueUpdateMap.add(tempUserData);
                    String trueTargetDataPkValue = nowTbUpdatePkMap.get(String.valueOf(tmpUseDataPkValue));
                    targetUpdatePkValueList.add(trueTargetDataPkValue);
                    updatePkMap.put(String.valueOf(tmpUseDataPkValue), trueTargetDataPkValue);
                }
            }
        }
        // 数据重置
        insertMap.put(eid, trueInsertMap);
        updateMap.put(eid, trueUpdateMap);

        // Deletions are rebuilt only when some target row must be kept. The new key list then
        // holds each remaining row's key as a string, in place of the importIds stored by
        // dataPartition.
        if (CollectionUtils.isNotEmpty(noNeedDeletePkList)) {
            List<Map<String, Object>> trueDeleteMap = new ArrayList<>();
            Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).forEach(
                    (Consumer<Map>) item -> {
                        String deleteRecordPkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, item));
                        if (!noNeedDeletePkList.contains(deleteRecordPkValue)) {
                            trueDeleteMap.add(item);
                            targetDeletePkValueList.add(deleteRecordPkValue);
                        }
                    }
            );
            deleteMap.put(eid, trueDeleteMap);
            targetDeletePkValueMap.put(eid, targetDeletePkValueList);
        }
        // currIdMapping, targetUpdatePkValueMap and updateRecordPkMap are rewritten for this table
        // whenever any row was compared.
        currIdMapping.put(eid, tableIdMappingRecordList);
        targetUpdatePkValueMap.put(eid, targetUpdatePkValueList);
        updateRecordPkMap.put(eid, updatePkMap);
    }
    /**
     * Runs the same batched compare-column query as compareColumnsHandle for the given rows and
     * returns the target rows found, without id translation. It returns an empty list when the
     * config has no compare columns or no rows are given. The tenant filter takes its value from
     * the given context.
     */
    public List<Map<String, Object>> queryUpdateCompareData( EbuilderInstallerContext installerContext , ExportConfig config
            , List<Map<String, Object>> tableNeedCompareData , String tenantKey) {
        //查询目标库主键列表数据
        List<Map<String, Object>> targetTableList = new ArrayList<>();
        String updateCompareColumns = config.getUpdateCompareColumn();
        if (StringUtils.isEmpty(updateCompareColumns) || CollectionUtils.isEmpty(tableNeedCompareData)) {
            return targetTableList;
        }
        String eid = config.getEId();
        String tenantKeyColumn = config.getTenantKeyColumn();
        String deleteTypeColumn = config.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn = "delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        // Static values replace row values here just as in compareColumnsHandle.
        Map<String, String> compareColumnMap = ImportUtils.getPkMap(updateCompareColumns);

        List<Map<String, Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());
        tableNeedCompareData.forEach(
                item -> {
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
                }
        );
        // 做分片
        int bout = compareColumnValueList.size() / 30;
        // Batches of 30 values, rounded up; each batch runs as one query.
        int boutVar = compareColumnValueList.size() % 30;
        if (boutVar != 0) {
            bout++;
        }
        for (int i = 0; i < bout; i++) {
            int size = compareColumnValueList.size();
            List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * 30, Math.min((i + 1) * 30, size));
            List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
            batchPkMapValueList.forEach(
                    item -> {
                        StringBuilder temp = new StringBuilder(" ( ");
                        for (Map.Entry<String, Object> entry : item.entrySet()) { // 多主键
                            if (entry.getValue() == null) {
                                continue;
                            }
                            String field = entry.getKey();
                            WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                            if (ObjectUtil.isNotNull(whereContextService)){
                                field = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), field);
                            }
                            temp.append(field)
                                    .append(" = ")
                                    .append(getRealValue(entry.getValue())).append(" and ");
                        }
                        // A group is kept only if at least one non-null value produced a
                        // condition, and its trailing " and " is cut off.
                        if (temp.length() > 5) {
                            temp = new StringBuilder(temp.substring(0, temp.length() - 5));// 2.去除字符尾部的and
                            temp.append(" ) ");
                            whereContextItemList.add(temp.toString());
                        }
                    }
            );
            String whereContext = " ( " + String.join(" or ", whereContextItemList) + " ) ";
            if (!tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext = whereContext + " and " + tenantKeyColumn  + " = '" + installerContext.getTenantKey() + "'";
            }
            if (StringUtils.isNotBlank(deleteTypeColumn)) {
                whereContext = whereContext + " and " + deleteTypeColumn + " ='0'";
            }
            // Results of all batches are concatenated in batch order.
            List<Map<String, Object>> tempData = executeSqlService.executeQueryDataSql(installerContext , config , whereContext);
            logger.info(" taskId: {} 更新对比字段查询结果 eid is [{}] , where is [{}] , result is [{}]", installerContext.getTaskId(), eid, whereContext,JSONObject.toJSONString(tempData));
            targetTableList.addAll(tempData);
        }
        return targetTableList;
    }
    /**
     * Renders a value as an SQL literal. Strings are single-quoted with embedded quotes doubled,
     * so it's becomes 'it''s'. Other values are appended through their string form, so 42 stays
     * 42.
     */
    private StringBuilder getRealValue(Object value){
        StringBuilder sb = new StringBuilder();
        if (value instanceof String) {
            sb.append("'").append(escapeSqlLiteral((String) value)).append("'");
        } else {
            sb.append(value);
        }
        return sb;
    }

    /**
     * Doubles each single quote; null stays null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Applies the configured value replacements to one row in place. For each rule column, the
     * row's value is looked up in the rule's map. A non-key column with a mapped value gets the
     * new value converted with the old value's class; for example, rule status {A to B} turns
     * status A into B. Key columns are never changed, so the row keeps its identity.
     */
    public void recordCustomDataReplace(String tableName, Map<String, Object> record, List<String> tablePkList) {

        if (Objects.nonNull(customDataReplace) && Objects.nonNull(customDataReplace.get(tableName))) {
            Map<String, Map<Object, Object>> tableCusReplaceRule = customDataReplace.get(tableName);
            tableCusReplaceRule.forEach((colName, relMap) -> {
                Object oldValue = record.get(colName);
                Object newValue = relMap.get(oldValue);
                if (!tablePkList.contains(colName) && Objects.nonNull(newValue)) {
                    record.put(colName, ImportUtils.convertKey(newValue, oldValue.getClass()));
                    //打印文本
                    Object recordPKValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                    // The log falls back to "noTaskId" when no context is set.
                    logger.info(" taskId:{} oldValue:{} to newValue: {} recordId:{} ", Objects.isNull(installerContext) ? "noTaskId" : installerContext.getTaskId(), oldValue, newValue, recordPKValue);
                }
            });
        }
    }

    /**
     * 校验更新数据是否存在
     */
    @Deprecated
    public void updateDataExists() {
        // Deprecated check: an update row stays an update only when its key, translated through
        // the package mapping from importId to sourceId, is found in the current table's key map.
        // Any other row is appended to the table's insert list.
        Map<String, List<Map<String, Object>>> tmpUpdateMap = new CaseInsensitiveMap<>();
        updateMap.forEach(
                (tableName, updateRecord) -> {
                    List<String> pkList = pkListMap.get(tableName);
                    // Without a preloaded key map for this table, existing target rows are queried
                    // through the current mapping and turned into a sourceId-to-key map.
                    Map<Object, Object> currTablePkValueMap = currIeImportIdMap.get(tableName);
                    if (Objects.isNull(currTablePkValueMap)) {
                        // 需要查询一下当前表的数据

                        ExportConfig exportConfig = Optional.ofNullable(configList).orElse(new ArrayList<>()).stream().filter(item -> tableName.equalsIgnoreCase(item.getEId())).findFirst().orElse(null);
                        List<Map<String, Object>> existsTableData = queryExistsTableData(exportConfig);
                        currTablePkValueMap = existsTableDataIeIdMap(exportConfig, existsTableData);
                    }
                    List<IdMappingRecordDTO> tableImportIdRecordList = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>());

                    HashMap<Object, Object> tableImportIdImportIdMap = new HashMap<>();
                    tableImportIdRecordList.forEach(
                            item -> tableImportIdImportIdMap.put(item.getImportId(), item.getSourceId())
                    );

                    List<Map<String, Object>> updateList = Optional.ofNullable(tmpUpdateMap.get(tableName)).orElse(new ArrayList<>());
                    for (Map<String, Object> record : updateRecord) {
                        // 源主键（通过映射变为目标主键）
                        Object pkValue = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, record));
                        if (Objects.nonNull(tableImportIdImportIdMap.get(pkValue))) {
                            pkValue = tableImportIdImportIdMap.get(pkValue);
                        }
                        if (Objects.nonNull(currTablePkValueMap.get(pkValue))) {
                            updateList.add(record);
                        } else {
                            insertMap.get(tableName).add(record);
                        }

                    }
                    tmpUpdateMap.put(tableName, updateList);
                }
        );
        // The checked update map replaces the old one wholesale.
        this.updateMap = tmpUpdateMap;
    }

    /**
     *  更新数据存在检查
     */
    public void updateDataExistsCheck() {
        // A fresh result map replaces updateCurrDataMap at the end, so that field is empty when no
        // executor is set.
        Map<String, Map<String, Map<String, Object>>> updateCurrDataMap = new CaseInsensitiveMap<>();
        // Config lookup by trimmed, lower-cased eid. Collectors.toMap throws IllegalStateException
        // if two configs share such an eid.
        Map<String, ExportConfig> configMap = configList.stream().collect(Collectors.toMap(item -> item.getEId().trim().toLowerCase(), item -> item));
        // Query parameters shared by every by-key query below.
        ComQueryByIdParams params = ComQueryByIdParams.builder().queryAllKey(true).size(500).build();

        // 更新数据存在校验
        if (Objects.nonNull(updateDataExistsCheckExecutor)) {
            List<CompletableFuture<Map<String, Map<String, Map<String, Object>>>>> updateDataCheckTask = new ArrayList<>();
            // 校验原有更新数据
            for (String eid : updateMap.keySet()) {
                // Only tables with key columns and at least one target key are queried. Other
                // tables keep their update lists unchanged.
                ExportConfig tableConfig = configMap.get(eid.toLowerCase());
                List<String> tablePkList = pkListMap.get(eid);
                List<Object> targetPkValueList = targetUpdatePkValueMap.get(eid);
                if (CollectionUtils.isNotEmpty(tablePkList) && CollectionUtils.isNotEmpty(targetPkValueList)) {
                    updateDataCheckTask.add(
                            AsyncUtil.async(
                                    () -> {
                                        // Each task returns a one-entry map from the table id to
                                        // the rows found. A failure is recorded, if a template is
                                        // set, and rethrown so that the task's future fails.
                                        try {
                                            Map<String, Map<String, Map<String, Object>>> res = new HashMap<>();
                                            res.put(eid, installerCommonService.queryDataByIds(tableConfig, tablePkList, targetPkValueList, installerContext, params));
                                            return res;
                                        } catch (Exception e) {
                                            if (Objects.nonNull(exceptionLoggingTemplate)) {
                                                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId())
                                                        , installerContext.getServiceName(),
                                                        "com.zalmevel.ebuilder.common.installer.handle.data.UpdateDataPartitionHandle.updateDataExistsCheck#updateDataCheckTask",
                                                        "com.zalmevel.ebuilder.common.installer.handle.data.UpdateDataPartitionHandle",
                                                        e, "");
                                            }
                                            throw e;
                                        }
                                    }
                                    , updateDataExistsCheckExecutor
                            )
                    );

                }
            }
            List<CompletableFuture<Map<String, Map<String, Map<String, Object>>>>> deleteDataQueryTask = new ArrayList<>();
            // 查询需要删除的数据
            for (String eid : deleteMap.keySet()) {
                // Delete candidates are queried by the key values of the rows in deleteMap.
                List<String> tablePkList = pkListMap.get(eid);
                ExportConfig config = configMap.get(eid);
                List<Object> deletePkList = Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>())
                            .stream().map(
                                    record -> Util.null2String(ImportUtils.getPkValueMatchKey(tablePkList, record))
                            ).collect(Collectors.toList());
                // Tables with no delete rows are not queried, so their lists stay as they are.
                if (CollectionUtils.isNotEmpty(deletePkList)) {
                    deleteDataQueryTask.add(
                            AsyncUtil.async(
                                    () -> {
                                        try {
                                            Map<String, Map<String, Map<String, Object>>> res = new HashMap<>();
                                            res.put(eid, installerCommonService.queryDataByIds(config, tablePkList, deletePkList, installerContext, params));
                                            return res;
                                        } catch (Exception e) {
                                            if (Objects.nonNull(exceptionLoggingTemplate)) {
                                                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId())
                                                        , installerContext.getServiceName(),
                                                        "com.zalmevel.ebuilder.common.installer.handle.data.UpdateDataPartitionHandle.updateDataExistsCheck#deleteDataQueryTask",
                                                        "com.zalmevel.ebuilder.common.installer.handle.data.UpdateDataPartitionHandle",
                                                        e, "");
                                            }
                                            throw e;
                                        }
                                    }
                                    , updateDataExistsCheckExecutor
                            )
                    );
                }
            }
            // 处理需要更新的数据
            CompletableFuture.allOf(updateDataCheckTask.toArray(new CompletableFuture[0]))
                    .whenComplete((res,th)->{
                        // The results are applied in this single callback after every update task
                        // has finished, so the shared maps are changed by one thread at a time.
                        // join then waits for the callback and throws if any task failed.
                        updateDataCheckTask.forEach(item->{
                            Map<String, Map<String, Map<String, Object>>> tableExistUpdateData = item.getNow(new HashMap<>());
                            tableExistUpdateData.forEach((eid,existUpdateData)->{
                                List<Map<String, Object>> updateRecordList = updateMap.get(eid) ;
                                List<String> tablePkList = pkListMap.get(eid);
                                Map<String, String> tableUpdateRecordPkMap = updateRecordPkMap.get(eid);
                                List<Map<String, Object>> trueInsertRecord = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>());
                                List<Map<String, Object>> trueUpdateRecord = new ArrayList<>();
                                if (MapUtils.isNotEmpty(existUpdateData)) {
                                    updateCurrDataMap.put(eid, existUpdateData);
                                }
                                // The keys of the rows found are compared with the target key
                                // strings of the update rows.
                                Set<String> existTargetPkValueSet = existUpdateData.keySet();
                                for (Map<String, Object> record : updateRecordList) {
                                    // 一行源数据主键
                                    String recordPkValue =Util.null2String( ImportUtils.getPkValueMatchKey(tablePkList, record));
                                    // 源数据主键对应的目标数据
                                    // A row that recordUpdateIdMap already re-pointed at its
                                    // target carries the target key itself.
                                    String targetPkValue = tableUpdateRecordPkMap.getOrDefault(recordPkValue, recordPkValue);
                                    // Example: row key 55 mapped to target 88 stays an update when
                                    // 88 was found; otherwise it is appended to the table's insert
                                    // list.
                                    if (existTargetPkValueSet.contains(targetPkValue)) {
                                        trueUpdateRecord.add(record);
                                    } else {
                                        // 源数据不在目标库中则当更新为插入
                                        trueInsertRecord.add(record);
                                    }
                                }
                                // The update list is replaced, and the insert list is the existing
                                // one with the moved rows added.
                                updateMap.put(eid, trueUpdateRecord);
                                insertMap.put(eid, trueInsertRecord);
                            });
                        });
                    }).join();

            // 数据库删除数据处理
            CompletableFuture.allOf(deleteDataQueryTask.toArray(new CompletableFuture[0]))
                    .whenComplete((res,th)->{
                        // Each queried table's delete list is replaced by the row maps the query
                        // returned, so only rows the query finds remain to be deleted.
                        deleteDataQueryTask.forEach(item->{
                            Map<String, Map<String, Map<String, Object>>> tableDbDeleteData = item.getNow(new HashMap<>());
                            tableDbDeleteData.forEach((eid,dbDeleteData)->{
                                // 更改删除数据
                                deleteMap.put(eid, new ArrayList<>(dbDeleteData.values()));
                            });
                        });
                    }).join();
        }
        this.updateCurrDataMap = updateCurrDataMap;
    }

    /**
     * Reads target rows by key in batches of 100 and returns them keyed by their key value, each
     * wrapped in a CaseInsensitiveMap. The tenant filter is added unless the tenant column is
     * "no", with blank meaning "tenant_key". The delete-type filter is added only when
     * updateExistIgnoreDelete is false.
     */
    public Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList) {
        String tableName = tableConfig.getTableName();
        String serviceName = tableConfig.getServiceName().trim();
        String sqlTablePrefix = Util.getSqlTablePrefix(tableConfig.getSqlTablePrefix());
        Map<String, Map<String, Object>> nowTableDataList = new HashMap<>();
        String tenantKeyColumn = tableConfig.getTenantKeyColumn();
        if (StringUtils.isBlank(tenantKeyColumn)) {
            tenantKeyColumn = "tenant_key";
        }
        List<List<Object>> pkValuePartition = Lists.partition(targetPkValueList, 100);
        boolean isComplexPk = tablePkList.size() != 1;
        for (List<Object> pkValueList : pkValuePartition) {
            String whereSql = "";
            // Composite keys: each value is split on commas, one part per key column, and compared
            // as quoted strings. For example, columns a and b with value "3,9" give (a='3' and
            // b='9'), and the groups are joined with OR.
            if (isComplexPk) {
                List<String> orConditionList = new ArrayList<>();
                pkValueList.forEach(pkValueItem -> {
                    String newPkItem = Util.null2String(pkValueItem);
                    StringBuilder andSql = new StringBuilder();
                    List<String> andConditionList = new ArrayList<>();
                    String[] split = newPkItem.split(",");
                    for (int i = 0; i < tablePkList.size(); i++) {
                        andConditionList.add(
                                tablePkList.get(i) + "='" + escapeSqlLiteral(split[i]) + "'"
                        );
                    }
                    andSql.append("(").append(String.join(" and ", andConditionList)).append(")");
                    orConditionList.add(andSql.toString());
                });
                String orSql = String.join(" or ", orConditionList);
                whereSql = " where ("  + orSql + ") ";
            } else {
                // Single key: the values become one IN list of quoted strings, so 1 and 2 give in
                // ('1','2').
                String inValue = pkValueList.stream().map(String::valueOf).map(UpdateDataPartitionHandle::escapeSqlLiteral).collect(Collectors.joining("','"));
                whereSql = " where " + tablePkList.get(0) + " in ('" + inValue + "') ";
            }
            // The table name is prefixed with whatever Util.getSqlTablePrefix returned, unless
            // that is blank.
            StringBuilder sql = new StringBuilder("select * from " + (StringUtils.isBlank(sqlTablePrefix) ? "" : sqlTablePrefix) + tableName + whereSql);

            if (!"no".equalsIgnoreCase(tableConfig.getTenantKeyColumn())) {
                sql.append(" and ").append(tenantKeyColumn).append("='").append(installerContext.getTenantKey()).append("'");
            }
            if (!this.updateExistIgnoreDelete) {
                String deleteTypeColumn = tableConfig.getDeleteTypeColumn();
                if (StringUtils.isBlank(deleteTypeColumn)) {
                    deleteTypeColumn = "delete_type";
                } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
                    deleteTypeColumn = null;
                }
                if (StringUtils.isNotBlank(deleteTypeColumn)) {
                    sql.append(" and ").append(deleteTypeColumn).append("='0'");
                }
            }
            // The tenant and employee context is set before each batch query.
            GeneralUtil generalUtil = new GeneralUtil();
            generalUtil.setTenantPpcUserContext(this.installerContext.getTenantKey(), String.valueOf(this.installerContext.getEmployeeId()));
            Optional.ofNullable(
                    executeSqlService.executeQuerySql( sql.toString(), serviceName,this.installerContext.getPublishkitGroupKey() )).orElse(new ArrayList<>()).forEach(
                    (Consumer<Map>) record -> {
                        // Null rows are skipped, and a later row with the same key replaces an
                        // earlier one.
                        if (Objects.nonNull(record)) {
                            CaseInsensitiveMap<String, Object> item = new CaseInsensitiveMap<>(record);
                            String key = String.valueOf(ImportUtils.getPkValueMatchKey(tablePkList, item));
                            nowTableDataList.put(key, item);
                        }
                    }
            );
        }

        return nowTableDataList;
    }

    /**
     * 查询目标表数据根据导入导出ＩＤ　（分组查询）
     *
     * @param exportConfig         Ei配置
     * @param tablePkList          主键列表,如果是多主键的话，会按照值进行拼接，并使用","进行分割
     * @param targetPkValueList    目标主键值列表
     * @return {@code null}
     */
    @Deprecated
    public Map<String, Map<String, Object>> queryDataByIds(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, List<String> tablePkList, List<Object> targetPkValueList) {
        // Deprecated overload for the other ExportConfig type; it always returns null.
        return null;
    }

    /**
     * Resolves the delete-type column. It returns null for a null config or for the value "no" in
     * any case, "delete_type" when blank, and otherwise the configured name, such as is_del.
     */
    public static String getDeleteTypeColumn(ExportConfig config) {
        if (ObjectUtil.isNull(config)) {
            return null;
        }
        String deleteTypeColumn = config.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn = "delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        return deleteTypeColumn;
    }

    @Deprecated
    public static String getDeleteTypeColumn(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig config) {
        // Deprecated overload for the other ExportConfig type; it always returns null.
        return null;
    }

    /**
     * Loads the target rows recorded by the current mapping for a table, querying by their
     * importIds in batches of 30, and returns them as CaseInsensitiveMaps. An empty list comes
     * back when the config, context or SQL service is missing, when the table has no current
     * mapping, or when no importId is non-null.
     */
    public List<Map<String, Object>> queryExistsTableData(ExportConfig exportConfig) {
        // 查询当前表的已经存在的数据
        List<Map<String, Object>> nowTableDataList = new ArrayList<>();
        if (Objects.isNull(exportConfig) || Objects.isNull(installerContext) || Objects.isNull(executeSqlService)) {
            return nowTableDataList;
        }
        String primaryKey = exportConfig.getPrimaryKey();
        List<IdMappingRecordDTO> tableLastIeImportList = currIdMapping.get(exportConfig.getEId());
        if (CollectionUtils.isEmpty(tableLastIeImportList)) {
            return nowTableDataList;
        }
        Map<Object, Object> currIeIdMap = new HashMap<>();
        // 目标数据
        List<Object> lastTimeAllNewId = tableLastIeImportList.stream().map(
                item -> {
                    currIeIdMap.put(item.getImportId(), item.getSourceId());
                    return item.getImportId();
                }
        ).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(lastTimeAllNewId)) {
            return nowTableDataList;
        }
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
        if (StringUtils.isBlank(deleteTypeColumn)) {
            deleteTypeColumn = "delete_type";
        } else if ("no".equalsIgnoreCase(deleteTypeColumn)) {
            deleteTypeColumn = null;
        }
        if (StringUtils.isBlank(tenantKeyColumn)) {
            tenantKeyColumn = "tenant_key";
        }
        List<String> pkList = pkListMap.get(exportConfig.getEId());

        Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
        // buildCacheField3 fills whereContextMap with lists of clause text. Since batch i takes
        // entry i of every list, each list must hold an entry for every batch of 30 ids.
        ImportUtils.buildCacheField3(pkList, primaryKey, lastTimeAllNewId, whereContextMap, exportConfig);
        Collection<List<String>> whereContextList = whereContextMap.values();


        // 做分片
        int bout = lastTimeAllNewId.size() / 30;
        int boutVar = lastTimeAllNewId.size() % 30;
        if (boutVar != 0) {
            bout++;
        }

        for (int i = 0; i < bout; i++) {
            List<String> whereContextItemList = new ArrayList<>();
            int finalI = i;
            whereContextList.forEach(item -> whereContextItemList.add(item.get(finalI)));
            String whereContext = String.join(" and ", whereContextItemList);
            // Here the tenant filter is added only for composite keys, and not when the tenant
            // column is "no".
            if (pkList.size() != 1 && !tenantKeyColumn.equalsIgnoreCase("no")) {
                whereContext = whereContext + " and " + tenantKeyColumn +" = '" + installerContext.getTenantKey()+"' ";
            }
            if (StringUtils.isNotBlank(deleteTypeColumn)) {
            }
            GeneralUtil generalUtil = new GeneralUtil();
            generalUtil.setTenantPpcUserContext(this.installerContext.getTenantKey(), String.valueOf(this.installerContext.getEmployeeId()));
            nowTableDataList.addAll(
                    executeSqlService.executeQueryDataSql(installerContext, exportConfig, whereContext)
            );
        }

        // Wrapping the rows in CaseInsensitiveMap lets callers read columns without regard to
        // case.
        nowTableDataList = nowTableDataList.stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
        return nowTableDataList;
    }

    /**
     * Maps each existing target row's key under the sourceId that its current mapping record
     * gives. Composite keys use the comma-joined key, and single keys use the primary key column's
     * value. For example, mapping importId 88 with sourceId 101 and a row with key 88 give 101
     * mapped to 88. Rows without a mapping record all land under the null key, and the last one
     * wins.
     */
    private Map<Object, Object> existsTableDataIeIdMap(ExportConfig exportConfig, List<Map<String, Object>> nowTableDataList) {
        HashMap<Object, Object> tableDataPkMap = new HashMap<>();
        if (Objects.isNull(exportConfig) || CollectionUtils.isEmpty(nowTableDataList)) {
            return tableDataPkMap;
        }
        List<String> pkList = pkListMap.get(exportConfig.getEId());
        List<IdMappingRecordDTO> tableLastIeImportList = currIdMapping.get(exportConfig.getEId());
        if (CollectionUtils.isEmpty(tableLastIeImportList)) {
            return tableDataPkMap;
        }
        Map<Object, Object> currIeIdMap = new HashMap<>();
        String primaryKey = exportConfig.getPrimaryKey();

        tableLastIeImportList.forEach(item -> currIeIdMap.put(item.getImportId(), item.getSourceId()));
        if (CollectionUtils.isNotEmpty(nowTableDataList)) {
            if (pkList.size() != 1) {
                for (Map<String, Object> targetTableMap : nowTableDataList) {
                    String pkValueMatchKey = Util.null2String(ImportUtils.getPkValueMatchKey(pkList, targetTableMap));
                    tableDataPkMap.put(currIeIdMap.get(pkValueMatchKey), pkValueMatchKey);
                }
            } else {
                for (Map<String, Object> targetTableMap : nowTableDataList) {
                    Object pkValue = targetTableMap.get(primaryKey);
                    String newPk = Util.null2String(ImportUtils.convertKey(pkValue));
                    tableDataPkMap.put(currIeIdMap.get(newPk), newPk);
                }
            }
        }
        return tableDataPkMap;
    }

    /**
     * Entry point for creating instances; build supplies the defaults.
     */
    public static UpdateDataPartitionHandleBuilder builder() {
        return new UpdateDataPartitionHandleBuilder();
    }

    /**
     * Collects inputs and collaborators; build copies them into a new handle.
     */
    public static class UpdateDataPartitionHandleBuilder {

        private Map<String, List<Map<String, Object>>> originalDataMap;

        private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

        private Map<String, List<IdMappingRecordDTO>> currIdMapping;
        private Map<String, List<String>> pkListMap;

        private Map<String, Map<Object, Object>> currIeImportIdMap;

        private EbuilderInstallerContext installerContext;

        private InstallerExecuteSqlService executeSqlService;

        private List<ExportConfig> configList;
        private Map<String, Map<String, Map<Object, Object>>> customDataReplace;

        private Boolean updateExistIgnoreDelete;

        private DataSetService dataSetService;
        private Boolean updateCompare;

        private Map<String, Map<String, String>> fkTbIdMap;

        private InstallerCommonService installerCommonService;

        /**
         * 更新数据存在检查 线程池
         */
        private ExecutorService updateDataExistsCheckExecutor;

        /**
         * 异常记录
         */
        private ExceptionLoggingTemplate exceptionLoggingTemplate;

        public UpdateDataPartitionHandleBuilder originalDataMap(Map<String, List<Map<String, Object>>> originalDataMap) {
            this.originalDataMap = originalDataMap;
            return this;
        }

        public UpdateDataPartitionHandleBuilder pkListMap(Map<String, List<String>> pkListMap) {
            this.pkListMap = pkListMap;
            return this;
        }

        public UpdateDataPartitionHandleBuilder currIeImportIdMap(Map<String, Map<Object, Object>> currIeImportIdMap) {
            this.currIeImportIdMap = currIeImportIdMap;
            return this;
        }

        public UpdateDataPartitionHandleBuilder installerContext(EbuilderInstallerContext installerContext) {
            this.installerContext = installerContext;
            return this;
        }

        public UpdateDataPartitionHandleBuilder executeSqlService(InstallerExecuteSqlService executeSqlService) {
            this.executeSqlService = executeSqlService;
            return this;
        }

        public UpdateDataPartitionHandleBuilder configList(List<ExportConfig> configList) {
            this.configList = configList;
            return this;
        }

        public UpdateDataPartitionHandleBuilder customDataReplace(Map<String, Map<String, Map<Object, Object>>> customDataReplace) {
            this.customDataReplace = customDataReplace;
            return this;
        }


        public UpdateDataPartitionHandleBuilder packageIdMapping(Map<String, List<IdMappingRecordDTO>> packageIdMapping) {
            this.packageIdMapping = packageIdMapping;
            return this;
        }

        public UpdateDataPartitionHandleBuilder currIdMapping(Map<String, List<IdMappingRecordDTO>> currIdMapping) {
            this.currIdMapping = currIdMapping;
            return this;
        }

        public UpdateDataPartitionHandleBuilder updateExistIgnoreDelete(Boolean updateExistIgnoreDelete) {
            this.updateExistIgnoreDelete  = updateExistIgnoreDelete;
            return this;
        }

        public UpdateDataPartitionHandleBuilder dataSetService(DataSetService dataSetService) {
            this.dataSetService = dataSetService;
            return this;
        }

        public UpdateDataPartitionHandleBuilder updateCompare(Boolean updateCompare) {
            this.updateCompare = updateCompare;
            return this;
        }
        public UpdateDataPartitionHandleBuilder fkTbIdMap(Map<String, Map<String, String>> fkTbIdMap) {
            this.fkTbIdMap = fkTbIdMap;
            return this;
        }
        public UpdateDataPartitionHandleBuilder installerCommonService(InstallerCommonService installerCommonService) {
            this.installerCommonService = installerCommonService;
            return this;
        }

        public UpdateDataPartitionHandleBuilder updateDataExistsCheckExecutor(ExecutorService updateDataExistsCheckExecutor) {
            this.updateDataExistsCheckExecutor = updateDataExistsCheckExecutor;
            return this;
        }

        public UpdateDataPartitionHandleBuilder exceptionLoggingTemplate(ExceptionLoggingTemplate exceptionLoggingTemplate) {
            this.exceptionLoggingTemplate = exceptionLoggingTemplate;
            return this;
        }

        /**
         * Null maps become empty HashMaps, updateExistIgnoreDelete defaults to true and
         * updateCompare to false. configList, installerContext and the services are passed as
         * given and may stay null.
         */
        public UpdateDataPartitionHandle build() {
            UpdateDataPartitionHandle dataPartitionHandle = new UpdateDataPartitionHandle();
            dataPartitionHandle.setOriginalDataMap(Optional.ofNullable(originalDataMap).orElse(new HashMap<>()));
            dataPartitionHandle.setPackageIdMapping(Optional.ofNullable(packageIdMapping).orElse(new HashMap<>()));
            dataPartitionHandle.setCurrIdMapping(Optional.ofNullable(currIdMapping).orElse(new HashMap<>()));
            dataPartitionHandle.setPkListMap(Optional.ofNullable(pkListMap).orElse(new HashMap<>()));
            dataPartitionHandle.setCurrIeImportIdMap(Optional.ofNullable(currIeImportIdMap).orElse(new HashMap<>()));
            dataPartitionHandle.setInstallerContext(installerContext);
            dataPartitionHandle.setExecuteSqlService(executeSqlService);
            dataPartitionHandle.setConfigList(configList);
            dataPartitionHandle.setCustomDataReplace(customDataReplace);
            dataPartitionHandle.setUpdateExistIgnoreDelete(updateExistIgnoreDelete==null || updateExistIgnoreDelete);
            dataPartitionHandle.setDataSetService(dataSetService);
            dataPartitionHandle.setUpdateCompare(updateCompare != null && updateCompare);
            dataPartitionHandle.setFkTbIdMap(fkTbIdMap);
            dataPartitionHandle.setInstallerCommonService(installerCommonService);
            dataPartitionHandle.setUpdateDataExistsCheckExecutor(updateDataExistsCheckExecutor);
            dataPartitionHandle.setExceptionLoggingTemplate(exceptionLoggingTemplate);
            return dataPartitionHandle;
        }

    }
}
