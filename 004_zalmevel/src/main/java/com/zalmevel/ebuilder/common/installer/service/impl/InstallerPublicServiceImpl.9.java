package com.zalmevel.ebuilder.common.installer.service.impl;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.binding.handle.util.EiBindConfigDataUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerDataHandle;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.UpdateDataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.SQLInjectionDetectorUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {

    private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

    @Resource
    private BaseCache baseCache;

    @Resource
    private ImportDatasMapper importDatasMapper;

    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    @Resource
    private InstallerExecuteSqlService executeSqlService;

    /**
     * 表名-主键列
     */
    private static ThreadLocal<Map<String, Map<String, String>>> tablePkMapLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());

    private static ThreadLocal<Map<String, List<String>>> tablePkListLocal = ThreadLocal.withInitial(() -> new CaseInsensitiveMap());

    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;

    @Resource
    private LockUtil lockUtil;

    @Resource
    private InstallerBatchSqlConfig batchSqlConfig;

    @Resource
    private InstallerCommonService installerCommonService;

    @Resource
    private InstallerRollBackHandler rollBackHandler;

    @Resource
    private InstallerMqTransferConfig mqTransferConfig;

    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @Resource
    private InstallerConfig installerConfig;

    @Resource
    private SQLInjectionDetectorUtil sqlInjectionDetectorUtil;

    @Resource
    private DataSetService dataSetService;

    @Resource
    private InstallerGlobalIdReplaceService installerGlobalIdReplaceService;

    @Resource
    private EiBindConfigDataUtil eiBindConfigDataUtil;

    @Resource
    InstallerCusMappingService installerCusMappingService;

    @Resource
    InstallerOrgMappingHandleService installerOrgMappingHandleService;

    @Resource(name = "UpdateParseFinalDataMapExecutor")
    private ExecutorService updateParseFinalDataMapExecutor;

    @Resource(name = "UpdateDataExistsCheckExecutor")
    private ExecutorService updateDataExistsCheckExecutor;

    @Resource(name = "InstallerSqlBatchPoolExecutor")
    private ExecutorService installerSqlBatchPoolExecutor;

    /**
     * 缓存本服务本次导入的表 eid 列表
     */
    private void cacheServiceEid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        List<String> eids = Optional.ofNullable(dataMap).orElse(new HashMap<String, List<Map<String, Object>>>()).entrySet()
                .stream().map(Map.Entry::getKey).collect(Collectors.toList());
        String serviceName = installerContext.getServiceName();
        String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        String redisKey = serviceName + ":" + "EbuildInstallerQueue" + ":" + installerContext.getTaskId() + ":" + newExportId + ":" + "tableNameListCache";
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", redisKey, eids, "" + installerContext.getTaskId());
    }

    /**
     * Works out the new primary key for one record and writes it into both changeMap (old to new)
     * and the record itself. The order of precedence is: an existing-row id, then the configured
     * rule, then the original id on first import, then an id shared within a common pack.
     */
    private Object getNewPrimaryKey(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, ExportConfig exportConfig, String eid, String primaryKey, HashMap<Object, Object> changeMap, Map<String, Object> record, Object oldId, HashMap<String, String> tableImportIdMap, EbuilderInstallerStatus installerStatus, boolean isCommon, Set<String> existPkValueList, Map<String, String> tableCommonPackIdMap, Map<String, String> tableExistUpdateIdMap) {
        boolean firstIdOrigin = ImportUtils.pkChangeConfig(installerContext.getIdChange());
        //动态表或配置为忽略时不沿用初次导入的原主键
        boolean skipFirstId = StringUtils.equalsIgnoreCase(exportConfig.getTableType(), "dynamic")
                || StringUtils.equals(exportConfig.getConfigDetailBean().getFirstOriginIgnore(), "ignore");
        Object newId = null;
        //只处理数字和字符类型
        if (oldId instanceof Number || oldId instanceof String) {
            // tableImportIdMap maps the old id to its source id, and tableExistUpdateIdMap maps
            // that source id to the id of a row already present; when one is found it wins over
            // every other rule and the method returns at once.
            String sourceId = tableImportIdMap.get(String.valueOf(oldId));
            String tkCommonNewId = tableExistUpdateIdMap.get(sourceId);
            if (StringUtils.isNotBlank(tkCommonNewId)) {
                if (oldId instanceof Number) {
                    // The stored id is a string, so a numeric old id is turned back into a Long; a
                    // non-numeric value here throws NumberFormatException.
                    newId = Long.valueOf(tkCommonNewId);
                } else if (oldId instanceof String) {
                    newId = tkCommonNewId;
                }
                changeMap.put(oldId, newId);
                record.put(primaryKey, newId);
                return newId;
            }
            //先根据规则确认新生成的ID，然后再根据初次导入和之前最新更新的情况上newId的值
            newId = ImportUtils.generateIdByRule(exportConfig.getPrimaryKeyRule(), oldId, idMap, installerContext.getTenantKey());

            //初次导入启用且该主键值尚未出现过时，取旧值
            if (firstIdOrigin && !skipFirstId && !existPkValueList.contains(String.valueOf(oldId))) {
                existPkValueList.add(oldId.toString());
                newId = oldId;
            }

            //common的包 部分公共把这种包的非公共表的主键保持一致
            if (isCommon && Objects.nonNull(newId)) {
                String strOldId = String.valueOf(oldId);
                String otherCommonNewId = tableCommonPackIdMap.get(strOldId);
                if (StringUtils.isNotBlank(otherCommonNewId)) {
                    newId = otherCommonNewId;
                } else {
                    tableCommonPackIdMap.put(strOldId, String.valueOf(newId));
                }
            }

            // The new id takes the old id's type, Long for numbers and String for strings; for
            // example an old Integer 7 with generated "1001" becomes Long 1001. A null id leaves
            // changeMap and the record untouched.
            if (newId != null) {
                if (oldId instanceof Number) {
                    newId = Long.valueOf(String.valueOf(newId));
                } else if (oldId instanceof String) {
                    newId = String.valueOf(newId);
                }
                changeMap.put(oldId, newId);
                record.put(primaryKey, newId);
            }
        } else {
            // Ids of any other type, including null, are left unchanged and produce a null new id.
            logger.info("InstallerPublicService ==> rebuildIdMap, unknown id type, not number or string, check table:{}", eid);
        }
        return newId;
    }

    /**
     * Builds idMap entries for tables with a composite key. Each key part is either "field" or
     * "field=relTable"; a part with a related table is translated through that table's id map, and
     * a part without one keeps its old value.
     */
    private void handleMultiPriKey(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap) {
        List<ExportConfig> multiPriConfigs = configList.stream().filter(x -> StringUtils.isNotBlank(x.getPrimaryKey())).filter(x -> x.getPrimaryKey().contains(",")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(multiPriConfigs)) {
            return;
        }
        multiPriConfigs.forEach(exportConfig -> {
            String eid = exportConfig.getEId();
            List<Map<String, Object>> recordList = dataMap.get(eid);
            if (CollectionUtils.isEmpty(recordList)) {
                return;
            }
            Map<Object, Object> pkMap = new HashMap<>();
            String primaryKey = exportConfig.getPrimaryKey();
            recordList.forEach(record -> {
                List<String> oldPk = new ArrayList<>();
                List<String> newPk = new ArrayList<>();
                // Example: key "a=t1,b" with a=3 mapped to 9 in t1 and b=5 stores "3,5" -> "9,5"
                // in the table's map.
                for (String split : primaryKey.split(",")) {
                    String relTable = "";
                    String fieldName;
                    if (split.contains("=")) {
                        fieldName = split.split("=")[0];
                        relTable = split.split("=")[1];
                    } else {
                        fieldName = split;
                    }
                    Object oldValue = record.get(fieldName);
                    oldPk.add(String.valueOf(oldValue));
                    Object newValue = oldValue;
                    Map<Object, Object> changeMap = idMap.get(relTable);
                    if (MapUtils.isNotEmpty(changeMap)) {
                        newValue = ImportUtils.getNewValue(changeMap, oldValue, fieldName);
                        // When no mapping is found, the record keeps its old value but newPk holds
                        // the string "null" for that part.
                        if (newValue != null) {
                            record.put(fieldName, newValue);
                        }
                    }
                    newPk.add(String.valueOf(newValue));
                }
                pkMap.put(String.join(",", oldPk), String.join(",", newPk));
            });
            // This replaces any id map already stored under this eid.
            idMap.put(eid, pkMap);
        });
    }

    private void doInsertOrUpdate(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, String>> fields, Map<String, Object> record, Set<String> nowTableTenantKeyRecord) {
        // A retry is recognised when this record's primary-key value equals the new export id
        // (case-insensitive); only then, with retry enabled, is an existence check done instead of
        // a plain insert.
        boolean retryUpdate = installerContext.getNewExportId().equalsIgnoreCase(String.valueOf(record.get(exportConfig.getPrimaryKey())));
        logger.info("isRetryEnable:{}, retryUpdate:{}, taskid:{}, tablename:{}", installerContext.isRetryEnable(), retryUpdate, installerContext.getTaskId(), exportConfig.getTableName());
        // Rows whose key is already recorded for this tenant, or retried rows, go through
        // count-then-update-or-insert; all other rows are inserted directly without checking for
        // an existing row.
        if (nowTableTenantKeyRecord.contains(Util.null2String(record.get(exportConfig.getPrimaryKey()))) || (installerContext.isRetryEnable() && retryUpdate)) {

            String lockKey = "Installer_sql_lock_" + installerContext.getTenantKey() + "_" + installerContext.getIetype();
            // The lock is per tenant and import type, so concurrent installs for the same tenant
            // and type serialise the count-then-write sequence; if tryLock fails the work still
            // runs, just unlocked.
            boolean locked = lockUtil.tryLock(lockKey);
            try {
                String sqlTablePrefix = Util.getSqlTablePrefix(exportConfig.getSqlTablePrefix());
                String id = String.valueOf(record.get(exportConfig.getPrimaryKey()));
                // Single quotes in the id are doubled before being placed in the literal, so an id
                // like O'Neil becomes 'O''Neil'. The lookup always uses column id, whatever the
                // configured primary key is named.
                String sql = "select count(*) count from " + sqlTablePrefix + exportConfig.getTableName() + " where id = '" + id.replace("'", "''") + "'";
                Integer exist = executeSqlService.executeCountSql(sql, exportConfig.getServiceName(), installerContext.getPublishkitGroupKey());
                // exist is an Integer; a null count from the service would fail on unboxing here.
                if (exist > 0) {
                    executeSqlService.executeUpdateSql(installerContext, exportConfig, fields, Collections.singletonList(record), null);
                } else {
                    executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
                }
            } finally {
                // Unlock only when this thread acquired the lock, so a failed tryLock never
                // releases a lock held by another installer.
                if (locked) {
                    lockUtil.unLock(lockKey);
                }
            }
        } else {
            executeSqlService.executeInsertSql(installerContext, exportConfig, fields, Collections.singletonList(record));
        }
    }

    private EbInstallerDataHandle getInstallDataHandle(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, String trueImportType) throws IllegalAccessException {
        // forceUpdate makes every import use the update handler; any other type except update or
        // cover gets null, which callers must handle.
        String trueType = installerContext.isForceUpdate() ? "update" : installerContext.getImportType();
        switch (trueType) {
            case "update":
            case "cover":
                return new UpdateDataHandleBuilder().installerContext(installerContext)
                        .installerStatus(installerStatus).configList(configList).tablePkList(tablePkListLocal.get())
                        .tablePkMap(tablePkMapLocal.get()).baseCache(baseCache).dynamicQueueService(dynamicQueueService)
                        .installerCommonService(installerCommonService).batchSqlConfig(batchSqlConfig)
                        .executeSqlService(executeSqlService).rollBackHandler(rollBackHandler)
                        .installerRpcService(installerRpcService).mqTransferConfig(mqTransferConfig)
                        .lockUtil(lockUtil).importDatasMapper(importDatasMapper).installerConfig(installerConfig)
                        .sqlInjectionDetectorUtil(sqlInjectionDetectorUtil).exceptionLoggingTemplate(exceptionLoggingTemplate)
                        .dataSetService(dataSetService).globalIdReplaceService(installerGlobalIdReplaceService)
                        .installerCusMappingService(installerCusMappingService)
                        .installerOrgMappingHandleService(installerOrgMappingHandleService)
                        .updateParseFinalDataMapExecutor(updateParseFinalDataMapExecutor)
                        .updateDataExistsCheckExecutor(updateDataExistsCheckExecutor)
                        .installerSqlBatchPoolExecutor(installerSqlBatchPoolExecutor)
                        .eiBindConfigDataUtil(eiBindConfigDataUtil)
                        .trueImportType(trueImportType)
                        .build();
            default:
                return null;
        }
    }

    @Deprecated
    private Map<String, Map<Object, Object>> handleHrmData(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap) {
        return null;
    }

    @Deprecated
    private String getDataMap(EbuilderInstallerContext installerContext, String dataType) {
        return null;
    }

    @Deprecated
    private void fillIdMapWhenUpdate(EbuilderInstallerContext installerContext) {

    }

    @Deprecated
    private Map<String, List<Map<String, Object>>> multiModuleCompareUpdateData(Map<String, List<Map<String, Object>>> compareDataMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        return null;
    }

    @Deprecated
    private void buildRoleEmpRelation(Long taskId, Map<Object, Object> roleIdMap) {
    }

    @Deprecated
    private static void buildIdMap(Map<String, Map<Object, Object>> allIdMap, Map<String, Map<String, Map<Object, Object>>> map) {
    }

    @Deprecated
    private Map<String, Map<Object, Object>> getAllServerIdMap(EbuilderInstallerStatus installerStatus) {
        return new CaseInsensitiveMap();
    }

    @Deprecated
    private void ifPresentDelete(List<Map<String, Object>> recordList, ExportConfig exportConfig, EbuilderInstallerContext installerContext, Map<Object, Object> idMap) {
    }

    @Deprecated
    private void fillWorkflowFormId(EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap) {
    }

    @Deprecated
    private boolean compareColumnContainsFk(ExportConfig exportConfig) {
        return false;
    }

    @Deprecated
    private void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, boolean beforeFkReplace) {
    }

    @Deprecated
    private void handleAssociateExistDataKey(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap) {

    }

    @Deprecated
    private Map<Object, Object> convertType(Map<String, String> associateMap) {
        return null;
    }

    @Deprecated
    public void doMultiServiceTableIdHandle(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<Map<String, Object>> recordList, String primaryKey, Map<Object, Object> changeMap) {
    }

    @Deprecated
    private void handlerCreatePrimarKeyStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Object oldId, String atrealoldid, Object waitServiceTablePrimaryKey) {
    }

    @Deprecated
    private boolean containsCondition(String where, String condition) {
        return false;
    }

    @Deprecated
    private void markMultiWaitStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
    }

    @Deprecated
    private void setSuspendTime(String redisKey, Long taskId) {

    }

    @Deprecated
    public List<Map<Object, Object>> getWaitService(EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
        return new ArrayList<>();
    }

    @Deprecated
    public Map<Object, Object> pollWaitingIdMap(EbuilderInstallerContext installerContext, String currentservice, String eid, String waitservice, String waittable) {
        return new HashMap<>();
    }

    @Deprecated
    private Object handlerMultiServiceTableIdMap(String eid, Object oldId, Map<Object, Object> changeMap, List<Map<Object, Object>> waitService) {
        return null;
    }

    @Deprecated
    private void markMultiServiceTableHandleStatus(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<Object, Object> idMap) {
    }

    @Deprecated
    public void markNoImportData(Object oldId, String rule, EbuilderInstallerContext installerContext, ExportConfig exportConfig) {
    }

}
