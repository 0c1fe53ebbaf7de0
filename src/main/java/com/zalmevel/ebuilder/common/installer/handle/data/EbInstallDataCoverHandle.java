/*
 * Installs packaged table data in cover mode. The records for each configured table are split into
 * insert, update and delete sets, their primary keys are remapped to ids that already exist in the
 * target environment, and the rows are written with SQL. Afterwards the id-chain records are
 * reported and the task result is cached and sent. dataHandle fixes the order of steps: partition,
 * shared-record handling in existUpdateHandle, key remapping in recordCoverIdMap, compare-column
 * matching, per-table writes, and chain building. The fields insertMap, updateMap, deleteMap,
 * currIdMapping, idMap and tableIsCommonInsertRecord are shared state that each step reads and
 * then replaces table by table, and pre and post hooks may swap these maps between steps.
 */
package com.zalmevel.ebuilder.common.installer.handle.data;

import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecordDt;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUniversalDto;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.CoverDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallUpdateUtils;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 数据安装覆盖处理
 */
@Deprecated
public class EbInstallDataCoverHandle extends EbInstallerDataHandle<CoverDataHandleBuilder>{

    /**
     * 表与主键关系（以逗号分隔）
     */
    Map<String, List<String>> tablePkList;

    /**
     * 表与主键字段及字段类型（以逗号分隔）
     */
    Map<String, Map<String, String>> tablePkMap;

    /**
     * 批量sql配置
     */
    InstallerBatchSqlConfig batchSqlConfig;

    /**
     * 导入mapper
     */
    ImportDatasMapper importDatasMapper;

    /**
     * 基础缓存处理
     */
    BaseCache baseCache;

    /**
     * 表与数据的映射
     */
    Map<String, List<Map<String, Object>>> tableRecordMap;

    /**
     * Table name to the records written with UPDATE. The partition step fills it,
     * existUpdateHandle, recordCoverIdMap, coverCompareColumnsHandle and the hooks rebuild each
     * table's list, and updateCacheClear reads it after a successful run.
     */
    private Map<String, List<Map<String, Object>>> updateMap;

    /**
     * Table name to the records written with INSERT. Shared-tenant records may leave this map for
     * updateMap in existUpdateHandle, and compare-column matches may move them there in
     * coverCompareColumnsHandle.
     */
    private Map<String, List<Map<String, Object>>> insertMap;

    /**
     * Table name to the records written with DELETE. existUpdateHandle and
     * coverCompareColumnsHandle can drop entries from it, and recordCoverIdMap maps each deleted
     * key to -1 in idMap.
     */
    private Map<String, List<Map<String, Object>>> deleteMap;

    /**
     * Per table, the id-chain records carried by the package. This class reads only importId and
     * sourceId from them, so it can find the original source id of a packaged key.
     */
    private Map<String, List<IdMappingRecordDTO>> packageIdMapping;

    /**
     * Per table, the id-chain records already present in the current environment. It is looked up
     * by sourceId in recordCoverIdMap and by importId in buildIdMappingIeRecord and
     * coverCompareColumnsHandle, and existUpdateHandle and coverCompareColumnsHandle append new
     * entries to it.
     */
    private Map<String, List<IdMappingRecordDTO>> currIdMapping;

    /**
     * 记录新增的公用数据表中的主键
     */
    private Map<String, List<Object>> tableIsCommonInsertRecord;

    /**
     * The four required dependencies are checked in a fixed order, so the IllegalAccessException
     * names only the first one that is missing. The table key maps fall back to empty HashMaps so
     * that later get and put calls work when the builder supplies none. idMap starts as a
     * CaseInsensitiveMap so that table-name lookups ignore case.
     */
    public EbInstallDataCoverHandle(CoverDataHandleBuilder builder) throws IllegalAccessException {
        super(builder);
        if(Objects.isNull(builder.getExecuteSqlService())){
            throw new IllegalAccessException(" executeSqlService not allow null ");
        }else if(Objects.isNull(builder.getBatchSqlConfig())){
            throw new IllegalAccessException(" batchSqlConfig not allow null ");
        }else if(Objects.isNull(builder.getImportDatasMapper())){
            throw new IllegalAccessException(" importDatasMapper not allow null ");
        }else if(Objects.isNull(builder.getBaseCache())){
            throw new IllegalAccessException(" baseCache not allow null ");
        }
        // An empty map here lets newAddConfigHandle add key columns derived from each config's
        // primary key before partitioning reads them.
        this.tablePkList = Objects.isNull(builder.getTablePkList())? new HashMap<>(): builder.getTablePkList();
        this.tablePkMap = Objects.isNull(builder.getTablePkMap())?new HashMap<>():builder.getTablePkMap();
        this.executeSqlService = builder.getExecuteSqlService();
        this.batchSqlConfig = builder.getBatchSqlConfig();
        this.importDatasMapper = builder.getImportDatasMapper();
        this.baseCache = builder.getBaseCache();
        this.idMap = new CaseInsensitiveMap();
    }

    /**
     * The run ends early only when the base class reports an early end and packageIdMapping is
     * null or empty. Any package mapping keeps the cover run going so that chain records can be
     * updated.
     */
    @Override
    boolean isEarlyEnd() {
        return super.isEarlyEnd() && MapUtils.isEmpty(packageIdMapping);
    }

    @Override
    boolean beforeHandle() {
        // The base check runs first, and mapping info is loaded before isEarlyEnd because
        // isEarlyEnd reads packageIdMapping. On an early end, installerCommonService.earlyEnd is
        // notified and false is returned, whatever the base result was.
        boolean result = super.beforeHandle();
        parseIdMappingInfo();
        if(isEarlyEnd()){
            this.installerCommonService.earlyEnd(installerStatus);
            result = false;
        }
        return result;
    }

    private void parseIdMappingInfo(){
        // This step is timed. The context, status, common service and both mapping fields are
        // handed to parseCacheIdMappingInfo, and both maps are then logged as JSON together with
        // the task id.
        taskWatchStart("\u9884\u5904\u7406:\u83b7\u53d6\u79bb\u7ebf\u5305\u4ee5\u53ca\u5f53\u524d\u73af\u5883\u4e2did\u94fe\u8def\u5173\u7cfb");
        EbInstallUpdateUtils.parseCacheIdMappingInfo(
                installerContext,installerStatus,
                installerCommonService,packageIdMapping,currIdMapping
        );
        taskWatchStop();
        logger.info("testLog taskId:{} packageIdMapping:{} currIdMapping:{}",
                installerStatus.getTaskId(),
                JSON.toJSONString(packageIdMapping),
                JSON.toJSONString(currIdMapping)
        );
    }

    /**
     * Runs the whole cover install. A false result from preHandle or preMainHandle stops the run
     * before any write, and in that case no status is set or sent here. Otherwise the steps run in
     * order, the status is filled in, and sendInstallerResult is called last.
     */
    @Override
    void dataHandle() {
        // The packing database id is read from the "ebuilder-installer" cache module under
        // "packingDatabaseId:" plus the task id, and is passed to both pre contexts.
        String packingDatabaseId = Util.null2String(baseCache.get("ebuilder-installer",
                "packingDatabaseId:" + installerContext.getTaskId()));

        // 预处理
        EbPreInstallerServiceContext preInstallerServiceContext = new EbPreInstallerServiceContext(
                installerContext, dataMap, configList, idMap, packageIdMapping, currIdMapping, packingDatabaseId
        );
        // 预处理拦截
        if (!preHandle(preInstallerServiceContext)) {
            return;
        }

        // Defaults must be filled in before partitioning, because tablePkList is handed to the
        // partition handle on the next lines.
        newAddConfigHandle(preInstallerServiceContext);

        //分区处理数据 区分操作类型
        taskWatchStart("\u8986\u76d6\u6570\u636e\u5206\u533a");
        // The partition handle gets the original data, both mapping maps, the key lists, the
        // configs and the custom data replacement that the pre hooks left in the pre context.
        UpdateDataPartitionHandle partitionHandle = UpdateDataPartitionHandle.builder()
                .originalDataMap(dataMap)
                .packageIdMapping(packageIdMapping)
                .currIdMapping(currIdMapping)
                .pkListMap(tablePkList)
                .installerContext(installerContext)
                .executeSqlService(executeSqlService)
                .configList(configList)
                .customDataReplace(preInstallerServiceContext.getCustomDataReplace())
                .build();
        //分区处理
        partitionHandle.dataPartition();
        taskWatchStop();
        //校验update分区的数据是否存在
        taskWatchStart("\u8986\u76d6\u68c0\u67e5\u5206\u533a\u540e\u66f4\u65b0\u7684\u6570\u636e\u662f\u5426\u771f\u7684\u5b58\u5728");
        // This is called after dataPartition and before the three maps are read from the handle,
        // so its results are included in them.
        partitionHandle.updateDataExists();
        taskWatchStop();
        updateMap = partitionHandle.getUpdateMap();
        insertMap = partitionHandle.getInsertMap();
        deleteMap = partitionHandle.getDeleteMap();

        logger.info("testLog taskId:{} afterCoverDataPartition insertMap:{} updateMap:{} deleteMap:{}",
                installerContext.getTaskId(),
                JSON.toJSONString(insertMap),
                JSON.toJSONString(updateMap),
                JSON.toJSONString(deleteMap)
        );

        taskWatchStart("\u540c\u79df\u6237\u4e0b\u516c\u7528\u6570\u636e\u5904\u7406");
        // This must run before recordCoverIdMap. It moves shared records from insert to update and
        // adds currIdMapping entries, and recordCoverIdMap then uses those entries to remap the
        // update keys.
        existUpdateHandle();
        taskWatchStop();

        //产生数据idMap信息
        taskWatchStart("\u751f\u6210\u6570\u636eidMap\u4fe1\u606f");
        recordCoverIdMap();
        taskWatchStop();

        // The pre-main hooks receive the three maps and may replace them, which is why they are
        // read back from the context after the check.
        EbPreMainInstallerServiceContext preMainInstallerServiceContext = new EbPreMainInstallerServiceContext(
                installerContext, dataMap, configList,idMap,
                installerContext.getFileIdMap(),
                insertMap, updateMap,deleteMap, packingDatabaseId,
                new HashMap<>(),new HashMap<>()
        );
        // 预处理拦截
        if (!preMainHandle(preMainInstallerServiceContext)) {
            return;
        }
        insertMap = preMainInstallerServiceContext.getInsertMap();
        updateMap = preMainInstallerServiceContext.getUpdateMap();
        deleteMap = preMainInstallerServiceContext.getDeleteMap();

        // This runs after recordCoverIdMap because it writes through idMap.get(eid), and
        // recordCoverIdMap puts a map there for every configured table. It also rewrites the
        // insert, update and delete maps and currIdMapping for tables that have compare columns.
        if(coverCompareColumnsHandle()){

        }
        // idMap is serialised before the writes, so it reflects the key remapping done by all
        // earlier steps.
        installerStatus.setIdMap(JSONObject.toJSONString(idMap));
        taskWatchStart("\u8986\u76d6\u64cd\u4f5c\u6570\u636e\u5165\u5e93");
        EbuilderUniversalDto<String> pass = executeDataCoverImport();
        taskWatchStop();
        taskWatchStart("\u7ec4\u88c5id\u66f4\u65b0\u540eid\u94fe\u8def\u4fe1\u606f");
        // 组装id更新后id链路信息
        List<IdMappingRecordDTO> idMappingDTOList = buildIdMappingIeRecord(pass.isOk());
        taskWatchStop();
        EbPostInstallerServiceContext postServiceContext = new EbPostInstallerServiceContext(
                installerContext,dataMap,
                idMap,configList,
                new HashMap<>()
        );
        // 后处理
        postHandle(postServiceContext);

        // The status cache and the status object get the same "success" or "fail" value, taken
        // from the result of the writes.
        installerCommonService.setStatusCache(installerContext, pass.isOk() ? "success" : "fail");
        if (pass.isOk()) {
            // 清除缓存
            updateCacheClear();
        }
        installerStatus.setStatus(pass.isOk() ? "success" : "fail");
        installerStatus.setProcess("100%");
        //设置覆盖更新的IdMapping
        installerStatus.setUpdateAllKeys(JSONObject.toJSONString(idMappingDTOList));
        //缓存覆盖安装最终结果
        setCoverCacheInfo(JSONObject.toJSONString(idMappingDTOList));

        // 发送安装结果
        dynamicQueueService.sendInstallerResult(installerStatus);
    }

    /**
     * 新增重复配置处理
     * @param preInstallerServiceContext
     */
    private void newAddConfigHandle(EbPreInstallerServiceContext preInstallerServiceContext) {
        // Each config is changed in place, so every later step sees these defaults: primary key
        // "id", tenant column "tenant_key", delete-type column "delete_type", and the IDGENERATOR
        // name as the key rule. Only blank values are replaced.
        configList.forEach(config -> {
            String tableName = config.getEId();
            List<String> tablePkList = this.tablePkList.get(tableName);
            Map<String, String> tablePkMap = this.tablePkMap.get(tableName);

            if (StringUtils.isBlank(config.getPrimaryKey())) {
                config.setPrimaryKey("id");
            }
            if (StringUtils.isBlank(config.getTenantKeyColumn())) {
                config.setTenantKeyColumn("tenant_key");
            }
            if (StringUtils.isBlank(config.getDeleteTypeColumn())) {
                config.setDeleteTypeColumn("delete_type");
            }
            if(StringUtils.isBlank(config.getPrimaryKeyRule())){
                config.setPrimaryKeyRule(
                        EbInstallerIdRuleEnum.IDGENERATOR.name()
                );
            }

            // Key info is derived only when the table has neither a key list nor a key map. The
            // list is the key set of the map that getPkMap returns, so the column order follows
            // that map. When only one of the two exists, neither is filled in.
            if (Objects.isNull(tablePkList) && Objects.isNull(tablePkMap)) {
                Map<String, String> pkMap = ImportUtils.getPkMap(
                        config.getPrimaryKey()
                );
                this.tablePkList.put(
                        tableName,
                        new ArrayList<>(pkMap.keySet())
                );
                this.tablePkMap.put(
                        tableName, pkMap
                );
            }
        });
    }

    /**
     * 同租户下公用数据处理
     */
    private void existUpdateHandle(){
        // 查询当前环境中已存在的公用数据id
        Map<String, Map<String, String>> existUpdateIdMap = installerCommonService.getExistUpdateIdMap(installerStatus, configList, insertMap,null);
        // existUpdateIdMap maps each table to old id strings and the ids already present in the
        // environment for shared records. Collectors.toMap without a merge function throws
        // IllegalStateException if two configs share an eId.
        Map<String, ExportConfig> tableConfig = configList.stream().collect(Collectors.toMap(ExportConfig::getEId, item -> item));

        // One map for all tables in this call. judgeExistUpdate receives it on every check, both
        // for insert records and for rows read back for deletion.
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap();
        // 将insert中同租户下共享数据 进行更新id处理 对于已经校验完的默认录入id存在问题的可以进行一个更新操作
        existUpdateIdMap.forEach((tableName, existIdMap) -> {
            ExportConfig nowTableConfig = tableConfig.get(tableName);
            // Collects the insert records that stay inserts. The table's insert list is replaced
            // by this list at the end of the table.
            List<Map<String, Object>> trueInsertList = new ArrayList<>();
            // 当前表主键
            String primaryKey = nowTableConfig.getPrimaryKey();
            List<String> pkList = tablePkList.get(tableName);
            // 当前处理表数据
            List<Map<String, Object>> tableInsertList = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
            List<Map<String, Object>> tableUpdateList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
            List<IdMappingRecordDTO> tableCurrIdMapping = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
            // packing 源结构id-packingId映射关系
            Map<Object, IdMappingRecordDTO> tablePackingImportIdMap = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>())
                    .stream()
                    .collect(Collectors.toMap(
                            IdMappingRecordDTO::getImportId,
                            item -> item,
                            (key1, key2) -> key2)
                    );
            // A shared record whose old key is found in existIdMap moves to the update list and
            // keeps its old key here. For example, with old id "100" mapped to "555", a chain
            // entry with exportId "100", importId "555" and the package's sourceId is added.
            // recordCoverIdMap later uses that entry to set the key to "555".
            tableInsertList.forEach(insertRecord -> {
                Object oldId = ImportUtils.getPkValueMatchKey(pkList, insertRecord);
                boolean isCommon = ImportUtils.judgeExistUpdate(insertRecord, tableConfig.get(tableName),commonRecordIdMap);
                if (isCommon) {
                    // 当前环境查询到已经存在的数据id
                    String newId = existIdMap.get(String.valueOf(oldId));
                    if (StringUtils.isEmpty(newId)) {
                        trueInsertList.add(insertRecord);
                    } else {
                        tableUpdateList.add(insertRecord);
                        // The package entry is looked up with String.valueOf(oldId), so the
                        // package's importId must compare equal to that string.
                        IdMappingRecordDTO packingRecordIdMapping = tablePackingImportIdMap.get(String.valueOf(oldId));
                        if(Objects.isNull(packingRecordIdMapping)){
                            // A shared update without a package chain entry aborts the whole run.
                            // The exception is not caught here or in dataHandle.
                            throw new RuntimeException(
                                    " table[" + tableName + "] insert record["
                                            + oldId + "] must has idMapping in packingList "
                            );
                        }
                        IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                        updateInfoDTO.setExportId(String.valueOf(oldId));
                        updateInfoDTO.setImportId(newId);
                        updateInfoDTO.setSourceId(packingRecordIdMapping.getSourceId());
                        tableCurrIdMapping.add(updateInfoDTO);
                    }
                } else {
                    trueInsertList.add(insertRecord);
                }
            });
            // 根据existUpdate配置过滤需要删除的数据
            if (StringUtils.isNotEmpty(nowTableConfig.getExistUpdate())) {
                if ("1".equals(nowTableConfig.getExistUpdate())) {
                    deleteMap.put(tableName, new ArrayList<>());
                } else {
                    // Ids are read with the configured primary key column. When no deletes exist,
                    // the list is empty and the block below is skipped.
                    List<Object> needDeleteIdList = Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>())
                            .stream()
                            .map(item -> item.get(primaryKey))
                            .collect(Collectors.toList());

                    if(CollectionUtils.isNotEmpty(needDeleteIdList)){
                        List<Map<String, Object>> nowTableDelateList = new ArrayList<>();
                        String tenantKeyColumn = nowTableConfig.getTenantKeyColumn();
                        String deleteTypeColumn = nowTableConfig.getDeleteTypeColumn();
                        if (StringUtils.isBlank(deleteTypeColumn)) {
                            deleteTypeColumn = "delete_type";
                        }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                            deleteTypeColumn = null;
                        }
                        if (StringUtils.isBlank(tenantKeyColumn)) {
                            tenantKeyColumn = "tenant_key";
                        }
                        // The loop below reads entry i from every list in whereContextMap for each
                        // batch i, so it relies on buildCacheField3 leaving at least bout entries
                        // in each list.
                        Map<String, List<String>> whereContextMap = new LinkedHashMap<>();
                        ImportUtils.buildCacheField3(pkList, primaryKey, needDeleteIdList, whereContextMap,nowTableConfig);
                        Collection<List<String>> whereContextList = whereContextMap.values();
                        //分区
                        int bout = needDeleteIdList.size() / 30;
                        int boutVar = needDeleteIdList.size() % 30;
                        if (boutVar != 0) {
                            bout += 1;
                        }
                        for (int i = 0; i < bout; i++) {
                            List<String> whereContextItemList = new ArrayList<>();
                            int finalI = i;
                            whereContextList.forEach(item->{
                                whereContextItemList.add(item.get(finalI));
                            });
                            String whereContext = String.join(" and ", whereContextItemList);
                            // A single-column key, or a tenant column set to "no", is queried
                            // without a tenant filter. Otherwise the condition adds the tenant
                            // column equal to the current tenant key.
                            if(pkList.size() == 1 || tenantKeyColumn.equalsIgnoreCase("no") ){

                            }else{
                                whereContext = whereContext + " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey()+"' ";
                            }
                            nowTableDelateList.addAll(
                                    executeSqlService.executeQueryDataSql(
                                            installerContext,
                                            nowTableConfig,
                                            whereContext
                                    ));
                        }
                        // Rows are wrapped in CaseInsensitiveMap so that lookups by the configured
                        // key column match whatever case the database returns.
                        nowTableDelateList = nowTableDelateList.stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
                        ArrayList<Object> noNeedDelete = new ArrayList<>();
                        nowTableDelateList.forEach(deleteRecord->{
                            boolean existUpdate = ImportUtils.judgeExistUpdate(deleteRecord, nowTableConfig,commonRecordIdMap);
                            if(existUpdate){
                                noNeedDelete.add(deleteRecord.get(primaryKey));
                            }
                        });
                        ArrayList<Map<String, Object>> tableTrueDeleteMap = new ArrayList<>();
                        // contains compares with equals, so a key read from the database and a key
                        // from the package match only when they have the same type and value.
                        deleteMap.get(tableName).forEach(item->{
                            if(!noNeedDelete.contains(item.get(primaryKey))){
                                tableTrueDeleteMap.add(item);
                            }
                        });
                        deleteMap.put(tableName,tableTrueDeleteMap);
                    }
                }
            }
            // Writing back replaces the table's lists, including the grown currIdMapping list, so
            // recordCoverIdMap sees the moved records.
            insertMap.put(tableName, trueInsertList);
            updateMap.put(tableName, tableUpdateList);
            currIdMapping.put(tableName,tableCurrIdMapping);
        });
    }

    /**
     * 记录覆盖id链路关系
     */
    private void recordCoverIdMap() {
        // Local aliases of the shared fields. The per-table results are written back through
        // this.currIdMapping and this.idMap at the end of each table.
        Map<String, List<IdMappingRecordDTO>> packageIdMapping = this.packageIdMapping;
        Map<String, List<IdMappingRecordDTO>> currIdMapping = this.currIdMapping;
        // A fresh map is used for judgeExistUpdate in this pass, separate from the one in
        // existUpdateHandle.
        Map<String, List<Object>> commonRecordIdMap = new CaseInsensitiveMap();
        for (ExportConfig config : configList) {
            String tableName = config.getEId();
            HashMap<Object, Object> importTableIeImportIdMap = new HashMap<>();
            // The stream fills importTableIeImportIdMap (package importId to sourceId) as a side
            // effect while it collects the list of package importIds.
            List<Object> importTableIeImportIdList = Optional.ofNullable(packageIdMapping.get(tableName)).orElse(new ArrayList<>())
                    .stream()
                    .map(item -> {
                        importTableIeImportIdMap.put(item.getImportId(), item.getSourceId());
                        return item.getImportId();
                    })
                    .collect(Collectors.toList());
            // This is the reverse direction for the current environment: sourceId to importId. A
            // repeated sourceId keeps the importId of its last entry.
            HashMap<Object, Object> currTableIeSourceIdMap = new HashMap<>();
            List<Object> currTableIeSourceIdList = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>())
                    .stream()
                    .map(item -> {
                        currTableIeSourceIdMap.put(item.getSourceId(), item.getImportId());
                        return item.getSourceId();
                    })
                    .collect(Collectors.toList());
            List<IdMappingRecordDTO> tableCurrIdMapping = Optional.ofNullable(currIdMapping.get(tableName)).orElse(new ArrayList<>());
            Map<String, String> tablePkMap = this.tablePkMap.get(tableName);
            List<String> tablePkList = this.tablePkList.get(tableName);
            // Old key to new key for this table. An entry left in idMap earlier is extended rather
            // than replaced.
            Map<Object, Object> tableIdMap = Optional.ofNullable(this.idMap.get(tableName)).orElse(new CaseInsensitiveMap());

            ArrayList<Map<String, Object>> trueInsertList = new ArrayList<>();
            List<Map<String, Object>> trueUpdateList = new ArrayList<>();

            // Holds the new key values of shared inserts. coverDataInsert sends those rows through
            // the count-then-upsert path instead of a plain insert.
            List<Object> nowTableIsCommonInsertRecord = Optional.ofNullable(tableIsCommonInsertRecord.get(tableName)).orElse(new ArrayList<>());
            // 处理 insertRecord数据
            Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>())
                    .forEach(record -> {
                        //判断当前操作类型
                        boolean isCommon = ImportUtils.judgeExistUpdate(record, config,commonRecordIdMap);
                        Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList,record);
                        Object newPk = oldPkValue;
                        // For a shared insert, the new key comes from getTaskExistUpdateNewId,
                        // using the package sourceId when the package has one and the old key
                        // otherwise. The new key is written back under the configured primary key
                        // column. Other inserts keep their key, and idMap maps it to itself.
                        if(isCommon){
                            //配置了租户下共享数据, 当前新增记录可能为共用数据记录
                            Object recordPkSourceId = importTableIeImportIdMap.get(Util.null2String(oldPkValue));
                            newPk = installerCommonService.getTaskExistUpdateNewId(
                                    installerStatus.getTaskId(),
                                    String.valueOf(Objects.nonNull(recordPkSourceId)?recordPkSourceId:oldPkValue),
                                    oldPkValue,
                                    newPk
                            );
                            record.put(config.getPrimaryKey(),newPk);
                            nowTableIsCommonInsertRecord.add(record.get(config.getPrimaryKey()));
                        }
                        trueInsertList.add(record);
                        tableIdMap.put(oldPkValue,newPk);
                    });

            // 处理 updateRecord数据
            Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>())
                    .forEach(record -> {
                        Object updateRecordPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                        //更新数据主键替换为当前环境中对应的id
                        if(importTableIeImportIdList.contains(Util.null2String(updateRecordPkValue))){
                            Object updateRecordPkSourceId = importTableIeImportIdMap.get(Util.null2String(updateRecordPkValue));
                            //已经新增了
                            if(currTableIeSourceIdList.contains(updateRecordPkSourceId)){
                                Object updateRecordPkImportId = ImportUtils.convertKey(
                                        currTableIeSourceIdMap.get(updateRecordPkSourceId),
                                        updateRecordPkValue.getClass()
                                );

                                // A single-column key takes the whole new id. A composite key
                                // splits the id on commas and assigns the parts in tablePkList
                                // order, but only when the counts match. For example, "7,abc" for
                                // columns [a, b] sets a to "7" and b to "abc", each converted to
                                // the old key's type.
                                if (tablePkMap.size() == 1) {
                                    String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                                    record.put(pk,updateRecordPkImportId);
                                }else{
                                    String[] split = updateRecordPkImportId.toString().split(",");
                                    if(split.length == tablePkList.size()){
                                        for (int i = 0; i < tablePkList.size(); i++) {
                                            String updateRecordPkImportIdItem = split[i];
                                            record.put(tablePkList.get(i),ImportUtils.convertKey(updateRecordPkImportIdItem,updateRecordPkValue.getClass()));
                                        }
                                    }
                                }

                                tableIdMap.put(updateRecordPkValue,updateRecordPkImportId);
                            }
                        }else if(currTableIeSourceIdList.contains(Util.null2String(updateRecordPkValue))){
                            Object updateRecordPkImportId = ImportUtils.convertKey(
                                    currTableIeSourceIdMap.get(Util.null2String(updateRecordPkValue)),
                                    updateRecordPkValue.getClass()
                            );
                            if (tablePkMap.size() == 1) {
                                String pk = String.valueOf(tablePkMap.keySet().toArray()[0]);
                                record.put(pk,updateRecordPkImportId);
                            }else{
                                String[] split = updateRecordPkImportId.toString().split(",");
                                if(split.length == tablePkList.size()){
                                    for (int i = 0; i < tablePkList.size(); i++) {
                                        String updateRecordPkImportIdItem = split[i];
                                        record.put(tablePkList.get(i),ImportUtils.convertKey(updateRecordPkImportIdItem,updateRecordPkImportId.getClass()));
                                    }
                                }
                            }

                            tableIdMap.put(updateRecordPkValue,updateRecordPkImportId);
                        }
                        trueUpdateList.add(record);
                    });

            // 处理 deleteRecord数据
            Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>())
                    .forEach(record -> {
                        Object oldPkValue = ImportUtils.getPkValueMatchKey(tablePkList, record);
                        // A deleted key maps to -1, converted to the old key's type, so idMap
                        // marks it as removed.
                        tableIdMap.put(oldPkValue,ImportUtils.convertKey(-1,oldPkValue.getClass()));
                    });

            tableIsCommonInsertRecord.put(tableName, nowTableIsCommonInsertRecord);
            this.currIdMapping.put(tableName,tableCurrIdMapping);
            updateMap.put(tableName, trueUpdateList);
            insertMap.put(tableName, trueInsertList);
            this.idMap.put(tableName, tableIdMap);
        }
    }

    /**
     * 根据结束数据去组装当前id链路信息
     * @return
     */
    private List<IdMappingRecordDTO> buildIdMappingIeRecord(Boolean updateSuccess){
        //返回给设计器存储的id链路信息
        List<IdMappingRecordDTO> currUpdateIeRecord = new ArrayList<>();

        // Nothing is built for a failed run, so the caller gets an empty list.
        if(updateSuccess){
            Map<String, List<IdMappingRecordDTO>> importIeRecordDetailMap = this.packageIdMapping;
            Map<String, List<IdMappingRecordDTO>> currIeRecordDetailMap = this.currIdMapping;

            for (ExportConfig config : configList) {
                String tableName = config.getEId();

                List<Map<String, Object>> tableInsertDataList = Optional.ofNullable(insertMap.get(tableName)).orElse(new ArrayList<>());
                List<Map<String, Object>> tableUpdateDataList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
                List<Map<String, Object>> tableDeleteDataList = Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>());

                // 离线包中导出id与当前表离线包快照idList
                List<IdMappingRecordDTO> tableImportIeRecord = Optional.ofNullable(importIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                HashMap<Object, Object> tableImportIeImportIdMap = new HashMap<>();
                tableImportIeRecord.forEach(item -> tableImportIeImportIdMap.put(item.getImportId(),item.getSourceId()));

                List<IdMappingRecordDTO> tableCurrIeRecord = Optional.ofNullable(currIeRecordDetailMap.get(tableName)).orElse(new ArrayList<>());
                HashMap<Object, IdMappingRecordDTO> tableCurrIeImportMap = new HashMap<>();
                // Current chain entries keyed by importId. With duplicates, the last entry wins.
                tableCurrIeRecord.forEach(item -> tableCurrIeImportMap.put(item.getImportId(),item));

                Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
                HashMap<Object, Object> tableReIdMap = new HashMap<>();
                // Reverses idMap from new key to old key. When two old keys share a new key, the
                // one iterated last wins.
                tableIdMap.forEach((k,v)->tableReIdMap.put(v,k));
                List<String> tablePkList = this.tablePkList.get(tableName);

                List<IdMappingRecordDTO> idMappingList = new ArrayList<>(tableInsertDataList.size() + tableUpdateDataList.size() + tableDeleteDataList.size());

                // Inserts get processMode 1. For example, old key "100", packaged with source "S1"
                // and now stored as "900", gives exportId "100", importId "900" and sourceId "S1".
                // Without a package entry, the old key itself becomes the sourceId.
                tableInsertDataList.forEach(insertRecord->{
                    //获取到新数据的id, 同时确认替换
                    Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, insertRecord);
                    //获取导出对应的旧id(包含ID自增映射)
                    Object oldPkValue = tableReIdMap.get(newPkValue);
                    IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                    updateInfoDTO.setExportId(Util.null2String(oldPkValue));
                    updateInfoDTO.setImportId(Util.null2String(newPkValue));
                    updateInfoDTO.setProcessMode(1);
                    // 防止旧数据一环接一环,获取对应最原始来源id
                    updateInfoDTO.setSourceId(Objects.nonNull(tableImportIeImportIdMap.get(String.valueOf(oldPkValue)))?tableImportIeImportIdMap.get(String.valueOf(oldPkValue)):oldPkValue);
                    idMappingList.add(updateInfoDTO);
                });

                // Updates get processMode 0 and must find a current chain entry whose importId
                // equals the new key as a string, or the run fails. The existing entry's id and
                // sourceId are kept so the stored chain row is updated rather than duplicated.
                tableUpdateDataList.forEach(updateRecord->{
                    Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, updateRecord);
                    Object oldPkValue = tableReIdMap.get(newPkValue);
                    IdMappingRecordDTO recordCurrIeInfo = tableCurrIeImportMap.get(String.valueOf(newPkValue));
                    if(Objects.isNull(recordCurrIeInfo)){
                        throw new RuntimeException(
                                "tableName:" + tableName + " newPkValue:"
                                        + newPkValue + " update record must has ieInfo in currUpdateIeRecordList ");
                    }
                    IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                    updateInfoDTO.setId(recordCurrIeInfo.getId());
                    updateInfoDTO.setExportId(Util.null2String(oldPkValue));
                    updateInfoDTO.setImportId(Util.null2String(newPkValue));
                    updateInfoDTO.setProcessMode(0);
                    updateInfoDTO.setSourceId(recordCurrIeInfo.getSourceId());
                    idMappingList.add(updateInfoDTO);
                });

                // Deletes get processMode -1. The exportId comes from the current chain entry,
                // because idMap only maps a deleted key to -1.
                tableDeleteDataList.forEach(deleteRecord->{
                    Object newPkValue = ImportUtils.getPkValueMatchKey(tablePkList, deleteRecord);
                    IdMappingRecordDTO recordCurrIeInfo = tableCurrIeImportMap.get(String.valueOf(newPkValue));
                    if(Objects.isNull(recordCurrIeInfo)){
                        throw new RuntimeException(
                                "tableName:" + tableName + " dataId:"
                                        + newPkValue + " delete record must has ieInfo in currUpdateIeRecordList ");
                    }
                    IdMappingRecordDTO updateInfoDTO = new IdMappingRecordDTO();
                    updateInfoDTO.setId(recordCurrIeInfo.getId());
                    updateInfoDTO.setExportId(recordCurrIeInfo.getExportId());
                    updateInfoDTO.setImportId(Util.null2String(newPkValue));
                    updateInfoDTO.setProcessMode(-1);
                    updateInfoDTO.setSourceId(recordCurrIeInfo.getSourceId());
                    idMappingList.add(updateInfoDTO);
                });
                //当前环境中存在但本次未处理的链路记录标记为2
                List<IdMappingRecordDTO> currTableIdMapping = currIdMapping.get(tableName);
                if(CollectionUtils.isNotEmpty(currTableIdMapping)){
                    if(CollectionUtils.isNotEmpty(tableCurrIeRecord)){
                        //获取当前表所有包含的sourceId
                        List<Object> tableCurrAllSourceIdList = idMappingList.stream().map(IdMappingRecordDTO::getSourceId).collect(Collectors.toList());
                        tableCurrIeRecord.forEach(item->{
                            if(!tableCurrAllSourceIdList.contains(item.getSourceId())){
                                item.setProcessMode(2);
                                idMappingList.add(item);
                            }
                        });
                    }
                }
                // Every record for this table is stamped with the target id (newAppId when set,
                // otherwise newExportId), tenant, creator, task, table name and ieType before it
                // joins the result.
                if(CollectionUtils.isNotEmpty(idMappingList) || CollectionUtils.isNotEmpty(currTableIdMapping)){
                    if(CollectionUtils.isEmpty(currTableIdMapping)){
                        currTableIdMapping = new ArrayList<>();
                    }
                    idMappingList.forEach(idMappingRecord->{
                        String targetExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
                        idMappingRecord.setImportTargetId(Util.null2String(targetExportId));
                        idMappingRecord.setTenantKey(installerContext.getTenantKey());
                        idMappingRecord.setCreator(Util.null2String(installerContext.getEmployeeId()));
                        idMappingRecord.setTaskId(String.valueOf(installerContext.getTaskId()));
                        idMappingRecord.setTableName(tableName);
                        idMappingRecord.setIeType(installerContext.getIetype());
                    });
                    currUpdateIeRecord.addAll(idMappingList);
                }
            }
        }
        return currUpdateIeRecord;
    }

    /**
     * 配置了覆盖比较字段的数据进行可能的更新数据处理
     * @return 是否有被外键引用的表配置了比较字段
     */
    private Boolean coverCompareColumnsHandle(){
        taskWatchStart("\u975eid\u94fe\u8def\u66f4\u65b0\u6570\u636e\u5904\u7406");
        Boolean hasCompareColumns = false;
        // Collects every table that appears as a value in any config's foreign-key map. It is used
        // only for the return value.
        HashSet<String> fkTableSet = new HashSet<>();
        configList.forEach(item->{
            String foreignKey = item.getForeignKey();
            Map<String, Object> defaultValueMap = new CaseInsensitiveMap();
            Map<String, String> foreignMap = installerCommonService.buildForeignMap(foreignKey, defaultValueMap);
            fkTableSet.addAll(foreignMap.values());
        });
        for (ExportConfig config : configList) {
            String updateCompareColumns = config.getUpdateCompareColumn();
            // Tables without compare columns are skipped.
            if(StringUtils.isEmpty(updateCompareColumns)){
                continue;
            }
            String eid = config.getEId();
            //需要进行比较的表主键列表
            List<String> pkList = tablePkList.get(eid);
            //需要更新的数据
            List<Map<String,Object>> tableNeedCompareData = new ArrayList<>();
            // Insert keys are captured before the insert and update lists are merged, so they can
            // tell afterwards which matched record started as an insert.
            List<Object> insertRecordPkList = Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()).stream()
                    .map(record -> ImportUtils.getPkValueMatchKey(pkList, record))
                    .collect(Collectors.toList());

            // Updates are added before inserts. Because the toMap merge keeps the first value, an
            // update wins over an insert with the same compare key.
            tableNeedCompareData.addAll(Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()));
            tableNeedCompareData.addAll(Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()));
            if(CollectionUtils.isEmpty(tableNeedCompareData)){
                continue;
            }
            List<Map<String,Object>> trueUpdateMap = new ArrayList<>();
            List<Map<String,Object>> trueInsertMap = new ArrayList<>();
            ArrayList<Object> noNeedDeletePkList = new ArrayList<>();

            String tenantKeyColumn = config.getTenantKeyColumn();
            String deleteTypeColumn = config.getDeleteTypeColumn();
            if (StringUtils.isBlank(deleteTypeColumn)) {
                deleteTypeColumn = "delete_type";
            }else if("no".equalsIgnoreCase(deleteTypeColumn)){
                deleteTypeColumn = null;
            }
            //比较字段信息
            Map<String, String> compareColumnMap = ImportUtils.getPkMap(updateCompareColumns);
            List<String> compareColumnList = new ArrayList<>(compareColumnMap.keySet());
            // 构建比较字段key值
            List<Map<String,Object>> compareColumnValueList = new ArrayList<>(tableNeedCompareData.size());
            tableNeedCompareData.forEach(item->{
                Map<String,Object> compareColumnValueMap = new HashMap<>(compareColumnMap.size());
                for (String key : compareColumnMap.keySet()) {
                    Object value = item.get(key);
                    String staticValue=compareColumnMap.get(key);
                    if(StringUtils.isNotBlank(staticValue)){
                        value = ImportUtils.convertKey(staticValue, value.getClass());
                    }
                    compareColumnValueMap.put(key,value);
                }
                compareColumnValueList.add(compareColumnValueMap);
            });

            //分区
            int bout = compareColumnValueList.size() / 30;
            int boutVar = compareColumnValueList.size() % 30;
            if (boutVar != 0) {
                bout += 1;
            }
            List<Map<String,Object>> targetTableList = new ArrayList<>();
            for (int i = 0; i < bout; i++) {
                int size = compareColumnValueList.size();
                List<Map<String, Object>> batchPkMapValueList = compareColumnValueList.subList(i * 30, Math.min((i + 1) * 30, size));
                List<String> whereContextItemList = new ArrayList<>(batchPkMapValueList.size());
                batchPkMapValueList.forEach(item->{
                    // Each record becomes a parenthesised "col = value and ..." group, and null
                    // values are skipped. When a WhereContextService bean exists, it may rewrite
                    // each column name.
                    StringBuilder temp = new StringBuilder(" ( ");
                    for (Map.Entry<String, Object> entry : item.entrySet()) {
                        if (entry.getValue() != null) {
                            String field = entry.getKey();
                            WhereContextService whereContextService = SpringUtil.getBeanByFactory(WhereContextService.class);
                            if (ObjectUtil.isNotNull(whereContextService)) {
                                field = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), field);
                            }
                            temp.append(field).append(" = ").append(getRealValue(entry.getValue())).append(" and ");
                        }
                    }
                    // The last 5 characters, " and ", are removed. A record with all null values
                    // leaves only " ( ", which is 3 characters, so it adds no group.
                    if (temp.length() > 5) {
                        temp = new StringBuilder(temp.substring(0, temp.length() - 5));
                        temp.append(" ) ");
                        whereContextItemList.add(temp.toString());
                    }
                });
                // The groups are joined with "or". The tenant filter is skipped when the column is
                // "no", and the delete-type filter "= '0'" is skipped when that column was set to
                // "no".
                String whereContext = " ( " + String.join(" or ",whereContextItemList) + " ) ";

                if (tenantKeyColumn.equalsIgnoreCase("no")) {
                } else {
                    whereContext = whereContext + " and " + tenantKeyColumn + " = '" + installerContext.getTenantKey()+"'";
                }
                if (StringUtils.isNotBlank(deleteTypeColumn)) {
                    whereContext = whereContext + " and " + deleteTypeColumn + " ='0'";
                }
                List<Map<String,Object>> tempData = executeSqlService.executeQueryDataSql(
                        installerContext,
                        config,
                        whereContext
                );
                logger.info(" taskId: {} \u66f4\u65b0\u5bf9\u6bd4\u5b57\u6bb5\u67e5\u8be2\u7ed3\u679c eid is [{}] , where is [{}] , result is [{}]",
                        installerContext.getTaskId(),
                        eid,
                        whereContext,
                        JSONObject.toJSONString(tempData)
                );
                targetTableList.addAll(tempData);
            }

            // Both sides are keyed by their compare-column values, and the first record wins on
            // duplicates. Only records kept in userData are written back below.
            Map<Object, Map<String,Object>> userData = tableNeedCompareData.stream().collect(
                    Collectors.toMap(
                            item -> ImportUtils.getPkValueMatchKey(compareColumnList, item),
                            item -> item,
                            (k1, k2) -> k1
                    ));
            Map<Object, Map<String,Object>> targetData = targetTableList.stream().collect(
                    Collectors.toMap(
                            item -> ImportUtils.getPkValueMatchKey(compareColumnList, item),
                            item -> item,
                            (k1, k2) -> k1
                    )
            );

            List<IdMappingRecordDTO> tableIdMappingRecordList = Optional.ofNullable(currIdMapping.get(eid))
                    .orElse(new ArrayList<>());
            // A matched row with a different key takes the target row's key, has its chain entry
            // adjusted, and becomes an update. A matched row with the same key, or a record with
            // no match, keeps its original insert or update kind.
            for (Object match : userData.keySet()) {
                Map<String, Object> tempTargetData = targetData.get(match);
                Map<String, Object> tempUserData = userData.get(match);

                Object tmpUseDataPkValue = ImportUtils.getPkValueMatchKey(pkList, tempUserData);
                Object tmpTargetDataPkValue = Objects.isNull(tempTargetData) ? null : ImportUtils.getPkValueMatchKey(pkList, tempTargetData);

                //当前行数据在目标表中存在数据
                if(MapUtils.isNotEmpty(tempTargetData)){
                    //主键不相同时替换为目标数据的主键并更新id链路
                    if(!tmpUseDataPkValue.toString().equalsIgnoreCase(tmpTargetDataPkValue.toString())){
                        logger.info(" taskId:{} importData:{} compareColumn currData:{} targetData:{}",
                                installerContext.getTaskId(),
                                ImportUtils.getPkValueMatchKey(pkList, tempUserData),
                                tmpUseDataPkValue,
                                tmpTargetDataPkValue
                        );
                        // This is rebuilt for every mismatched record, so it includes chain
                        // entries added by earlier records in this loop.
                        Map<Object, IdMappingRecordDTO> currImportIdMap = tableIdMappingRecordList.stream()
                                .collect(Collectors.toMap(IdMappingRecordDTO::getImportId,item->item,(key1,key2)->key2));
                        if (pkList.size() == 1) {
                            String pk = pkList.get(0);
                            tempUserData.put(pk,tmpTargetDataPkValue);
                        }else{
                            String[] split = tmpTargetDataPkValue.toString().split(",");
                            if(split.length == pkList.size()){
                                for (int i = 0; i < pkList.size(); i++) {
                                    String s = split[i];
                                    Object o = ImportUtils.convertKey(s, tmpUseDataPkValue.getClass());
                                    tempUserData.put(pkList.get(i),o);
                                }
                            }
                        }
                        //插入操作更新id链路
                        if(insertRecordPkList.contains(tmpUseDataPkValue)){
                            if(!currImportIdMap.containsKey(Util.null2String(tmpTargetDataPkValue))){
                                IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                                idMappingRecordDTO.setSourceId(Util.null2String(tmpTargetDataPkValue));
                                // packingId 映射到当前
                                idMappingRecordDTO.setExportId(Util.null2String(tmpUseDataPkValue));
                                idMappingRecordDTO.setImportId(Util.null2String(tmpTargetDataPkValue));
                                tableIdMappingRecordList.add(idMappingRecordDTO);
                            }else{
                                noNeedDeletePkList.add(tmpTargetDataPkValue);
                            }
                        }else{
                            // An update must already have a chain entry under its imported key.
                            // The entry's importId is moved to the target key, and a missing entry
                            // aborts the run.
                            IdMappingRecordDTO idMappingRecord = currImportIdMap.get(Util.null2String(tmpUseDataPkValue));
                            if(Objects.isNull(idMappingRecord)){
                                throw new RuntimeException(" update compare importData:"
                                        + tmpUseDataPkValue + " update record must has ieInfo in currUpdateIeRecordList ");
                            }
                            idMappingRecord.setImportId(Util.null2String(tmpTargetDataPkValue));
                        }
                        //更新idMap
                        idMap.get(eid).put(tmpUseDataPkValue,tmpTargetDataPkValue);
                        trueUpdateMap.add(tempUserData);
                    }else if(insertRecordPkList.contains(tmpUseDataPkValue)){
                        //新增数据
                        trueInsertMap.add(tempUserData);
                    }else{
                        //update操作与目标数据表中目标行数据定位到，且主键相同
                        trueUpdateMap.add(tempUserData);
                    }
                }else{
                    if(insertRecordPkList.contains(tmpUseDataPkValue)){
                        trueInsertMap.add(tempUserData);
                    }else{
                        trueUpdateMap.add(tempUserData);
                    }
                }
            }
            insertMap.put(eid,trueInsertMap);
            updateMap.put(eid,trueUpdateMap);
            // Deletes are filtered only when some insert matched a row that already has a chain
            // entry.
            if(CollectionUtils.isNotEmpty(noNeedDeletePkList)){
                List<Map<String, Object>> trueDeleteMap = new ArrayList<>();
                Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()).forEach(item->{
                    Object deleteRecordPkValue = ImportUtils.getPkValueMatchKey(pkList, item);
                    if(!noNeedDeletePkList.contains(deleteRecordPkValue)){
                        trueDeleteMap.add(item);
                    }
                });
                deleteMap.put(eid,trueDeleteMap);
            }
            currIdMapping.put(eid,tableIdMappingRecordList);
            // Once any compare-column table is found in the foreign-key set, the result stays
            // true.
            if(!hasCompareColumns){
                hasCompareColumns = fkTableSet.contains(eid);
            }
        }
        taskWatchStop();
        return hasCompareColumns;
    }

    /**
     * 获取值在sql条件中的写法
     * @param value
     * @return
     */
    public StringBuilder getRealValue(Object value) {
        StringBuilder sb = new StringBuilder();
        //处理数据类型的问题
        if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
        }
        return sb;
    }


    /**
     * 数据导入
     * @return
     */
    private EbuilderUniversalDto<String> executeDataCoverImport() {
        // pass starts as OK and becomes false when any table reports error text or throws. Every
        // table is still processed, and each one adds a detail entry.
        EbuilderUniversalDto<String> pass = new EbuilderUniversalDto<>();
        pass.setOk(Boolean.TRUE);
        List<EbuilderInstallerRecordDetail> recordDetailList = new ArrayList<>();

        // Progress is rank / total as a percent with two decimals. For example, table 2 of 8 gives
        // 25.00% in an English locale.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);

        int totalTableNo = configList.size();

        int successTableNO = 0;
        int failTableNo = 0;
        int rank = 0;
        for (ExportConfig exportConfig : configList) {
            StringBuilder builder = new StringBuilder("");
            rank += 1;
            String progress = numberFormat.format((double) rank / totalTableNo);

            int successCount = 0;
            int failCount = 0;
            String eid = exportConfig.getEId();
            List<EbuilderInstallerUpdateRecord> sqlRecord = new ArrayList<>();
            List<EbuilderInstallerUpdateRecordDt> sqlRecordDt = new ArrayList<>();
            EbuilderInstallerRecordDetail installerDetail = installerCommonService.buildInstallerDetail(
                    installerContext, exportConfig, 0
            );
            try {
                EbPreTableInstallerServiceContext preTableInstallerServiceContext = new EbPreTableInstallerServiceContext(
                        installerContext, Optional.ofNullable(insertMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(updateMap.get(eid)).orElse(new ArrayList<>()),
                        Optional.ofNullable(deleteMap.get(eid)).orElse(new ArrayList<>()),
                        exportConfig
                );
                // The hook may replace the three lists. A change in the total record count is only
                // logged, and the new count becomes the detail's total.
                int beforeTotal = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                preTableHandle(preTableInstallerServiceContext);
                insertMap.put(eid, preTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, preTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, preTableInstallerServiceContext.getDeleteRecord());
                int total = preTableInstallerServiceContext.getInsertRecord().size() + preTableInstallerServiceContext.getUpdateRecord().size() + preTableInstallerServiceContext.getDeleteRecord().size();
                if(beforeTotal != total){
                    logger.warn(" {} preTableHandle changed dataSize before:{} after:{} ",
                            eid,beforeTotal,total);
                }

                installerDetail.setTotalCount(total);
                installerDetail.setSuccessCount(successCount);
                installerDetail.setFailCount(failCount);
                // Runs delete, insert and update in that order. Row errors are appended to builder
                // instead of being thrown.
                executeCover(exportConfig, builder, installerDetail);

                // The post-table hook sees the separate lists plus one combined list of all
                // records, and its lists replace the maps' entries.
                EbPostTableInstallerServiceContext postTableInstallerServiceContext = new EbPostTableInstallerServiceContext(
                        installerContext, insertMap.get(eid),
                        updateMap.get(eid), deleteMap.get(eid),
                        exportConfig
                );
                ArrayList<Map<String, Object>> tableAllRecord = new ArrayList<>();
                tableAllRecord.addAll(insertMap.get(eid));
                tableAllRecord.addAll(updateMap.get(eid));
                tableAllRecord.addAll(deleteMap.get(eid));
                postTableInstallerServiceContext.setRecords(tableAllRecord);
                postTableHandle(postTableInstallerServiceContext);
                insertMap.put(eid, postTableInstallerServiceContext.getInsertRecord());
                updateMap.put(eid, postTableInstallerServiceContext.getUpdateRecord());
                deleteMap.put(eid, postTableInstallerServiceContext.getDeleteRecord());

                // An empty builder means every row succeeded. Otherwise the error text goes into
                // the detail and the whole run is marked failed.
                if (StringUtils.isBlank(builder.toString())) {
                    installerDetail.setResult("\u8986\u76d6\u6210\u529f");
                } else {
                    installerDetail.setResult("\u8986\u76d6\u5f02\u5e38");
                    installerDetail.setMessage(builder.toString());
                    logger.error("[ table {} cover error ] , msg {} ", eid, builder.toString());
                    pass.setOk(Boolean.FALSE);
                }
                installerDetail.setSqlRecord(sqlRecord);
                installerDetail.setSqlRecordDt(sqlRecordDt);

                // Progress is cached only on the success path, so a table that throws does not
                // advance the cached progress.
                installerCommonService.updateProcessCache(installerContext, progress);
                successTableNO++;
            } catch (Exception e) {
                pass.setOk(Boolean.FALSE);
                logger.info("[table cover error] , msg {} ", e.getMessage(), e);
                builder.append("[table import error], msg:").append(e);
                installerDetail.setResult("\u8986\u76d6\u5f02\u5e38");
                installerDetail.setMessage(builder.toString());
                failTableNo++;
            }
            recordDetailList.add(installerDetail);
        }
        installerStatus.setDetails(recordDetailList);

        return pass;
    }

    /**
     * 执行覆盖sql
     * @param exportConfig 导出配置
     * @param failMsg 失败信息
     * @param installerDetail 安装详细结果
     */
    private void executeCover(ExportConfig exportConfig, StringBuilder failMsg,
                              EbuilderInstallerRecordDetail installerDetail) {
        // The column list is queried once per table and shared by all three writes.
        List<Map<String, String>> fields = executeSqlService.executeQueryFieldsSql(installerContext, exportConfig);
        exportConfig.getEId();
        coverDataDelete(failMsg, installerDetail, exportConfig, fields);
        coverDataInsert(failMsg, installerDetail, exportConfig, fields);
        coverDataUpdate(failMsg, installerDetail, exportConfig, fields);
    }

    /**
     * 表数据新增入库
     *
     * @param failMsg         失败信息
     * @param installerDetail 安装详细结果
     * @param exportConfig    导出配置
     * @param fields          字段列表
     */
    private void coverDataInsert(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig, List<Map<String, String>> fields) {
        String eId = exportConfig.getEId();
        List<Map<String, Object>> insertRecord = insertMap.get(eId);
        // The method returns before the timer starts, so an empty table leaves no unmatched
        // taskWatchStop.
        if (CollectionUtils.isEmpty(insertRecord)) {
            return;
        }
        taskWatchStart(eId + ":\u65b0\u589e\u6570\u636e\u5165\u5e93:size" + insertRecord.size());
        // 图片特殊字段处理
        for (Map<String, Object> record : insertRecord) {
            //update img field
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            // Before writing, each row gets image-field replacement, base-field replacement in
            // insert mode, and default values for the table's columns, read from each field's
            // "columnname".
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, true);
            installerCommonService.fillDefaultData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
        }

        List<Object> nowTableIsCommonInsertRecord = Optional.ofNullable(tableIsCommonInsertRecord.get(exportConfig.getEId())).orElse(new ArrayList<>());
        logger.info("taskId:{} \u914d\u7f6e\u4e86\u79df\u6237\u4e0b\u5171\u4eab\u6570\u636e,\u8fdb\u884c\u65b0\u589e\u7684\u6570\u636e\u60c5\u51b5\uff1anowTableIsCommonInsertRecord\uff1a{}",installerContext.getTaskId(),JSON.toJSONString(nowTableIsCommonInsertRecord));
        // 需要进行插入前特殊校验操作
        ArrayList<Map<String, Object>> isCommonInsertRecord = new ArrayList<>();
        ArrayList<Map<String, Object>> noCommonInsertRecord = new ArrayList<>();
        // Rows are split by whether their primary key value is among the shared-insert keys that
        // recordCoverIdMap recorded.
        insertRecord.forEach((item)->{
            if(nowTableIsCommonInsertRecord.contains(item.get(exportConfig.getPrimaryKey()))){
                logger.info("taskId:{} \u914d\u7f6e\u4e86\u79df\u6237\u4e0b\u5171\u4eab\u6570\u636e,\u8fdb\u884c\u65b0\u589e\u7684\u6570\u636e\u60c5\u51b5\uff1aisCommonInsertRecord\uff1a{}",installerContext.getTaskId(),JSON.toJSONString(item));
                isCommonInsertRecord.add(item);
            }else {
                noCommonInsertRecord.add(item);
            }
        });



        isCommonInsertRecord.forEach(record -> {
            // 同一个key下串行处理公用数据的新增
            String lockKey = "Installer_sql_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            boolean locked = lockUtil.tryLock(lockKey);
            try{
                String id = String.valueOf(record.get(exportConfig.getPrimaryKey()));
                String sql = "select count(*) from "
                        + exportConfig.getTableName()
                        + " where id = '"
                        + id.replace("'", "''") + "'";
                // A row with this id that is already present is updated; otherwise it is inserted.
                // Each row counts as one success or one failure.
                int exist = importDatasMapper.executeCountSql(sql);
                try {
                    if(exist > 0){
                        executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, record);
                    }else{
                        executeSqlService.executeInsertSql(installerContext, exportConfig, fields, record);
                    }
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e1) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-insert-error] msg:").append(e1.getMessage()).append("\n");
                    logger.error("insertDataImport, table[{}] import insert failed, message:{}", exportConfig.getEId(), e1.getMessage(), e1);
                }
            }finally {
                if(locked){
                    lockUtil.unLock(lockKey);
                }
            }

        });

        //判断是启用批量或单条方式
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // 批量方式
            List<List<Map<String, Object>>> insertPartition = Lists.partition(noCommonInsertRecord, batchNum);
            for (List<Map<String, Object>> partition : insertPartition) {
                try {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, partition);
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                    failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("insertDataImport, table[{}] import batch insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }

        } else {
            // 单条方式
            for (Map<String, Object> record : noCommonInsertRecord) {
                try {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, record);
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-insert-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("insertDataImport, table[{}] import insert failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }
        }
        taskWatchStop();
    }

    /**
     * 表数据更新入库
     *
     * @param failMsg         失败信息
     * @param installerDetail 安装详细结果
     * @param exportConfig    导出配置
     * @param fields          字段列表
     */
    private void coverDataUpdate(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig, List<Map<String, String>> fields) {
        String eId = exportConfig.getEId();
        List<Map<String, Object>> updateRecord = updateMap.get(eId);
        if (CollectionUtils.isEmpty(updateRecord)) {
            return;
        }
        taskWatchStart(eId + ":\u66f4\u65b0\u6570\u636e\u5165\u5e93\u9884\u5904\u7406:size" + updateRecord.size());
        // 图片特殊字段处理
        for (Map<String, Object> record : updateRecord) {
            //update img field
            installerCommonService.updateImg(installerContext.getFileIdMap(), exportConfig.getImgField(), record);
            // Update rows get base-field replacement in update mode and fillUpdateData instead of
            // insert defaults.
            installerCommonService.replaceBaseFieldData(installerContext, exportConfig, record, false);
            installerCommonService.fillUpdateData(installerContext, fields.stream().map(x -> x.get("columnname")).collect(Collectors.toList()), record);
        }

        // 查询当前环境中的原数据
        List<String> pkList = tablePkList.get(exportConfig.getEId());
        // This handle is built only to read the rows that currently exist for the table. It is
        // keyed by the same key match value as the update rows, so each update can be paired with
        // its original row.
        UpdateDataPartitionHandle partitionHandle = UpdateDataPartitionHandle.builder()
                .installerContext(installerContext)
                .executeSqlService(executeSqlService)
                .currIdMapping(currIdMapping).pkListMap(tablePkList)
                .build();
        List<Map<String, Object>> existsTableData = partitionHandle.queryExistsTableData(exportConfig);
        Map<Object, Map<String, Object>> currDataRecordMap = new CaseInsensitiveMap();
        existsTableData.forEach(item->currDataRecordMap.put(ImportUtils.getPkValueMatchKey(pkList,item), item));
        taskWatchStop();

        taskWatchStart(eId + ":\u66f4\u65b0\u6570\u636e\u5165\u5e93:size" + updateRecord.size());
        //判断是启用批量或单条方式
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // 批量方式
            List<List<Map<String, Object>>> updatePartition = Lists.partition(updateRecord, batchNum);
            for (List<Map<String, Object>> partition : updatePartition) {
                try {
                    // originRecordList lines up by position with the slice. Rows without an
                    // existing record get null in their slot.
                    List<Map<String, Object>> originRecordList = partition.stream()
                            .map(x -> currDataRecordMap.get(ImportUtils.getPkValueMatchKey(pkList,x)))
                            .collect(Collectors.toList());
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, partition,originRecordList);
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                    failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignUpdateSqlList, table[{}] import batch update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }
        } else {
            // 单条方式
            for (Map<String, Object> record : updateRecord) {
                try {
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, record
                            ,currDataRecordMap.get(ImportUtils.getPkValueMatchKey(pkList,record)));
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-update-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignUpdateSqlList, table[{}] import update failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }
        }
        taskWatchStop();
    }

    /**
     * 表数据删除入库
     *
     * @param failMsg         失败信息
     * @param installerDetail 安装详细结果
     * @param exportConfig    导出配置
     * @param fields          字段列表
     */
    private void coverDataDelete(StringBuilder failMsg, EbuilderInstallerRecordDetail installerDetail, ExportConfig exportConfig, List<Map<String, String>> fields) {
        String eId = exportConfig.getEId();
        // Unlike insert and update, a missing delete list becomes empty through Optional, and rows
        // are deleted without any field preprocessing.
        List<Map<String, Object>> deleteRecord = Optional.ofNullable(deleteMap.get(eId)).orElse(new ArrayList<>());
        if (CollectionUtils.isEmpty(deleteRecord)) {
            return;
        }
        taskWatchStart(eId + ":\u5220\u9664\u6570\u636e\u5165\u5e93:size" + deleteRecord.size());

        //判断是启用批量或单条方式
        int batchNum = Objects.isNull(exportConfig.getBatchNum()) ? batchSqlConfig.getBatchNum() : exportConfig.getBatchNum();
        if (batchSqlConfig.getEnable() && batchNum > 1) {
            // 批量方式
            List<List<Map<String, Object>>> deletePartition = Lists.partition(deleteRecord, batchNum);
            for (List<Map<String, Object>> partition : deletePartition) {
                try {
                    executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, partition);
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + partition.size());
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + partition.size());
                    failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignDeleteSqlList, table[{}] import batch delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }
        } else {
            // 单条方式
            for (Map<String, Object> record : deleteRecord) {
                try {
                    executeSqlService.executeDeleteSql(installerContext, exportConfig, fields, record);
                    installerDetail.setSuccessCount(installerDetail.getSuccessCount() + 1);
                } catch (Exception e) {
                    installerDetail.setFailCount(installerDetail.getFailCount() + 1);
                    failMsg.append("[sql-delete-error] msg:").append(e.getMessage()).append("\n");
                    logger.error("assignDeleteSqlList, table[{}] import delete failed, message:{}", exportConfig.getEId(), e.getMessage(), e);
                }
            }
        }
        taskWatchStop();
    }

    /**
     * 更新类型缓存清理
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
            //拆分updateCacheClearRule
            ArrayList<Map<String, String>> updateCacheClearList = new ArrayList<>();
            // The rule format is "type~~detail", separated by ";". For base_cache the detail is
            // "moduleKey&rule".
            String[] ruleSplit = updateCacheClearRule.split(";");
            for (String ruleItem : ruleSplit) {
                String[] ruleInfoSplit = ruleItem.split("~~");
                String type = ruleInfoSplit[0];
                String detailInfo = ruleInfoSplit[1];
                HashMap<String, String> cacheClearItem = new HashMap<>();
                cacheClearItem.put("type", type);
                cacheClearItem.put("detailInfo", detailInfo);
                updateCacheClearList.add(cacheClearItem);
            }
            String tableName = exportConfig.getEId();
            // Only update and delete records trigger cache clearing. Inserted rows clear nothing.
            List<Map<String, Object>> tableRecordList = Optional.ofNullable(updateMap.get(tableName)).orElse(new ArrayList<>());
            tableRecordList.addAll(Optional.ofNullable(deleteMap.get(tableName)).orElse(new ArrayList<>()));
            tableRecordList.forEach(record -> {
                updateCacheClearList.forEach(cacheClearItem -> {
                    if ("base_cache".equalsIgnoreCase(cacheClearItem.get("type"))) {
                        String[] ruleInfo = Optional.ofNullable(cacheClearItem.get("detailInfo"))
                                .orElse("")
                                .split("&");
                        String moduleKey = ruleInfo[0];
                        String rule = ruleInfo[1];
                        //拆分规则中的参数
                        Matcher matcher = Pattern.compile("\\$([^$]+)\\$").matcher(rule);
                        String key = rule;
                        while (matcher.find()) {
                            key = key.replace(matcher.group(0),
                                    Util.null2String(record.get(matcher.group(1)), "")
                            );
                        }
                        boolean del = baseCache.del(moduleKey, key);
                        logger.info("taskId:{} updateCacheClear clear cache by baseCache status:{},moduleKey:{}, key: {}," +
                                        "ruleInfo:{}",
                                installerContext.getTaskId(), del, moduleKey, key,
                                ruleInfo
                        );
                    }
                });
            });
        }
    }

    /**
     * 安装更新 缓存最终覆盖ID链路关系
     */
    private void setCoverCacheInfo(String idMappingListStr){
        if (Objects.nonNull(installerStatus)) {
            String taskId = installerStatus.getTaskId();
            // The cache key joins the task id, target id (newAppId when set, otherwise
            // newExportId) and service name after a fixed prefix.
            String newExportId =  installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
            String serverName = installerStatus.getServiceName();
            String serverUpdateAllKeysKey = "install_update_server_all_keys:" + taskId + ":" + newExportId + ":" + serverName;
            if(StringUtils.isNotEmpty(idMappingListStr)){
                // Parse support starts from the status's own flag for this key, or false when that
                // flag is absent. It becomes false if any otherCheck entry lacks the flag or has
                // it set to false.
                AtomicReference<Boolean> parseSupport = new AtomicReference<>(
                        Optional.ofNullable(installerStatus.getBigCacheParseSupport().get("install_update_server_all_keys")).orElse(false)
                );
                 Optional.ofNullable(installerStatus.getOtherCheck()).orElse(new HashMap<>()).forEach((k,v)->{
                     if(!Optional.ofNullable(v.get("install_update_server_all_keys")).orElse(false)){
                         parseSupport.set(false);
                     }
                });
                // The chain list is cached in the "ebuilder-installer" module, with the expiry
                // that GeneralUtil returns for ConstantEnum.HALF_HOUR.
                installerCommonService.cacheBigData(taskId, parseSupport.get(), "ebuilder-installer",
                        serverUpdateAllKeysKey,  idMappingListStr, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName())  );
            }
        }
    }
}
