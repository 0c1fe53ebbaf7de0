/*
 * Swaps old ids for new ones inside stored field values after an import task, and records reverse
 * UPDATE statements so the rollback handler can undo each change. postFinalHandle reads the task's
 * rows of ie_global_id_link_config for the current service. It applies fixed (match_type 1) or
 * map-driven (match_type 2) string replacement to one column of one row per config entry, then
 * hands the changed rows and the cached fuzzy id maps back through PostProcessContext.
 * multiModulePostHandle does similar work for a multi-module import, reading its link
 * configuration and per-table id maps from the installer cache, and then rewrites dynamic tables
 * in batches of 500 ids through DataSetService. In both paths the rollback handler is given a
 * custom-DML context before any reverse SQL is recorded.
 */
package com.zalmevel.ebuilder.common.installer.handle.data;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.IeLinkIdDetailDTO;
import com.zalmevel.common.ei.bean.IeSpecialLink;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.consts.EiConst;
import com.zalmevel.common.ei.enums.PurchaseModuleEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.GlobalReplaceInfo;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiMultiModulePostHandleContext;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerBatchSqlConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.common.sql.SqlMapperWrapper;
import com.zalmevel.ebuilder.common.installer.common.sql.dml.CustomDmlSqlContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlRecordService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportStrHandleUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 迁入任务后置处理 - 全局id配置数据更新逻辑
 * 待替换全局id替换，配置表{ie_global_id_link_config}
 *
 */
@Service
public class EbInstallerGlobalIdUpdateHandle {

    private static final Logger logger = LoggerFactory.getLogger(EbInstallerGlobalIdUpdateHandle.class);

    /**
     * Runs queries and direct updates against a named service's datasource and records custom DML
     * reverse SQL; a second field of the same type, installerExecuteSqlService, is used only for
     * the field lookup of dynamic tables.
     */
    @Resource
    private InstallerExecuteSqlService executeSqlService;

    /**
     * Initialised with a custom-DML rollback context at the start of each replacement path, before
     * any reverse SQL is recorded.
     */
    @Resource
    private InstallerRollBackHandler installerRollBackHandler;

    /**
     * Stores each forward UPDATE of the multi-module path under the tag multiGlobalUpdate.
     */
    @Resource
    private InstallerExecuteSqlRecordService installerExecuteSqlRecordService;

    /**
     * Read directly for the dynamic-table map, the export id mapping and the service lists; the
     * other cache reads go through EiBaseCacheUtils.
     */
    @Resource
    private BaseCache baseCache;

    @Resource
    private InstallerExecuteSqlService installerExecuteSqlService;

    /**
     * Maps the context's service name to the name used for the table-field lookup of dynamic
     * tables.
     */
    @Resource
    private GeneralUtil generalUtil;

    /**
     * Runs the dynamic-table select statements and the batched large updates.
     */
    @Resource
    private DataSetService dataSetService;

    /**
     * Passed to SqlMapperWrapper to shape the batch UPDATE statements for dynamic tables.
     */
    @Resource
    private InstallerBatchSqlConfig batchSqlConfig;

    /**
     * 异常日志记录入库
     */
    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    /**
     * 跑全局id配置表 - 替换数据
     */
    public boolean postFinalHandle(PostProcessContext postProcessContext) {
        // Loads the cached fuzzy root id map first, then performs the replacements; both steps
        // catch and log exceptions from their main work, so the method returns true whenever it
        // completes.
        logger.info("通用结果回调后置处理 - 全局id配置数据更新 - taskId: {}", postProcessContext.getTaskId());
        // 数据初始化
        queryAndSetRootIdMap(postProcessContext);

        historyGlobalIdReplace(postProcessContext);

        return true;
    }

    /**
     * Reads the root id map cached under the fuzzy-match key for this task, the old export id and
     * the current service, and stores it on the context only when it is non-empty; a cache miss or
     * any exception leaves the context's previous value untouched.
     */
    private void queryAndSetRootIdMap(PostProcessContext postProcessContext) {
        // 处理模糊批量问题
        // 查询全局id-模糊配置数据
        try {
            Map<String, Map<String, Map<Object, Object>>> rootIdMap = null;
            // The task id must be non-null; toString on a null id throws, and the catch below logs
            // it.
            String taskId = postProcessContext.getTaskId().toString();
            // 当前服务
            String serviceName = postProcessContext.getApplicationName();
            // 老的应用id
            String oldExportId = postProcessContext.getOldAppId() == null ? postProcessContext.getOldExportId() : postProcessContext.getOldAppId().toString();

            //查询缓存配置数据
            final String fuzzyIdMapCache = "fuzzyGlobalIdMapCacheKey:" + taskId + ":" + oldExportId + ":" + serviceName;
            // The cast is checked only against Map at runtime; a cached value of another type
            // raises ClassCastException, which the catch logs.
            rootIdMap = (Map<String, Map<String, Map<Object, Object>>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", fuzzyIdMapCache);
            if (MapUtils.isNotEmpty(rootIdMap)) {
                logger.info("全局id-模糊配置数据更新 - taskId: {}", postProcessContext.getTaskId());
                postProcessContext.setGlobalRootIdMap(rootIdMap);
            }
        } catch (Exception e) {
            logger.error("迁入任务后处理 - 全局id模糊匹配配置数据更新 - taskId: {} - 模糊全局id配置数据替换失败", postProcessContext.getTaskId(), e);
        }
    }

    /**
     * Works in one pass over the config rows: matchType 3 rows only collect cached id maps per new
     * export id, while all other rows update table data immediately and add reverse SQL to
     * reverseSqlMap under the key 'table|service'. Results reach the context only after the try
     * block, so data changed before an exception is still reported and its reverse SQL is still
     * recorded in finally.
     */
    private void historyGlobalIdReplace(PostProcessContext postProcessContext) {
        // 用作回调子任务处理
        Map<String, List<GlobalReplaceInfo>> globalReplaceMap = new HashMap<>();
        // Holds the new export id of each matchType 3 row mapped to the cached id map of its
        // linked service; a later row with the same new_export_id overwrites an earlier one.
        Map<String, Map<String, Map<Object, Object>>> exportIdMap = new HashMap<>();
        // key -> 表+服务,value-> 数据对应sql
        Map<String, List<String>> reverseSqlMap = new HashMap<>();

        try {
            // 服务名
            String serviceName = postProcessContext.getApplicationName();
            String taskId = postProcessContext.getTaskId().toString();
            // 1、查询当前服务全局id配置表
            String sql = "SELECT * FROM ie_global_id_link_config WHERE rep_service_name = '" + serviceName + "' AND update_status = 1 AND update_task_id = " + taskId + " AND delete_type = 0";
            // Only rows of this service marked update_status 1 for this task and not deleted are
            // processed.
            List<Map<String, Object>> globalIdLinkList = executeSqlService.executeQuerySqlAllDs(sql, "ebuilder-installer-service", postProcessContext.getPublishkitGroupKey());
            // With no rows the method returns before the rollback context is initialised, so
            // nothing is recorded for rollback.
            if (CollectionUtils.isEmpty(globalIdLinkList)) {
                logger.info("通用结果回调后置处理 - 未查询到需要替换的全局id配置数据 - taskId: {}", postProcessContext.getTaskId());
                return;
            }
            // 定制化回滚信息初始化
            installerRollBackHandler.initCustomDmlRollBackInfo(buildCustomRollBackContext(postProcessContext));
            // Every processed config id, matchType 3 included, is marked done below; only the
            // non-3 ids get a reverse status update.
            List<String> globalConfigIds = new ArrayList<>();
            List<String> standerGlobalConfigIds = new ArrayList<>();
            for (Map<String, Object> globalIdLink : globalIdLinkList) {
                // 1、业务处理
                // 1为固定替换，2为模糊替换，3为获取模糊结果idMap
                int matchType = Util.getIntValue(globalIdLink.get("match_type"));
                // 配置id
                String id = Util.null2String(globalIdLink.get("id"));
                globalConfigIds.add(id);
                // Example: a row with new_export_id 'B' and link_service_name 'svc' reads the key
                // fuzzyGlobalHistoryReplaceIdMapCacheKey:<task>:<old export>:svc, and a non-empty
                // result is stored as exportIdMap['B'].
                if (matchType == 3) {
                    // 获取模糊结果map对应id，新应用id
                    String newTargetId = Util.null2String(globalIdLink.get("new_export_id"));
                    // 关联服务
                    String linkServiceName = Util.null2String(globalIdLink.get("link_service_name"));
                    String oldExportId;
                    // 获取老应用id
                    oldExportId = postProcessContext.getOldAppId() == null ? postProcessContext.getOldExportId() : postProcessContext.getOldAppId().toString();
                    //查询缓存配置数据
                    final String redisKey = "fuzzyGlobalHistoryReplaceIdMapCacheKey:" + taskId + ":" + oldExportId + ":" + linkServiceName;
                    Map<String, Map<Object, Object>> idMap = (Map<String, Map<Object, Object>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", redisKey);
                    if (MapUtils.isNotEmpty(idMap)) {
                        exportIdMap.put(newTargetId, idMap);
                    }
                } else {
                    standerGlobalConfigIds.add(id);
                    // Any other match type, unknown ones included, goes through the standard path;
                    // an unknown type still runs the select there but changes nothing because the
                    // switch falls to default.
                    standerGlobalIdReplace(postProcessContext, matchType, globalIdLink, globalReplaceMap, reverseSqlMap);
                }
            }
            // 2、更新数据修改状态
            String updateSql = "UPDATE ie_global_id_link_config SET update_status = 2 WHERE id IN (" + StringUtils.join(globalConfigIds, ",") + ")";
            // Runs after every row is handled, so a row whose replacement failed inside
            // standerGlobalIdReplace is still marked 2; an exception thrown by the loop itself
            // skips this update.
            executeSqlService.executeSqlDirect(updateSql, "ebuilder-installer-service", postProcessContext.getPublishkitGroupKey());

            // 记录配置表状态的回滚sql
            if (CollectionUtils.isNotEmpty(standerGlobalConfigIds)) {
                // The rollback puts the standard rows back to status 0.
                String reverseSql = "UPDATE ie_global_id_link_config SET update_status = 0 WHERE id IN (" + StringUtils.join(standerGlobalConfigIds, ",") + ")";
                executeSqlService.executeCustomDmlSql(builderGlobalCustomDmlSqlContext(postProcessContext, Lists.newArrayList(reverseSql), "ie_global_id_link_config", "ebuilder-installer-service"));
            }
        } catch (Exception e) {
            logger.error("迁入任务后处理，全局id替换当前服务数据任务失败 - taskid: {}, ex : ", postProcessContext.getTaskId(), e);
        } finally {
            // 记录数据逆向sql
            if (MapUtils.isNotEmpty(reverseSqlMap)) {
                // Runs in finally, so reverse SQL for updates already applied is recorded even
                // when a later step threw; a key whose rows changed nothing maps to an empty list,
                // and that list is still passed on.
                for (Map.Entry<String, List<String>> entry : reverseSqlMap.entrySet()) {
                    // 表名|服务名
                    String reverseKey = entry.getKey();
                    // 获取逆向sql
                    List<String> reverseSqlList = entry.getValue();
                    // Splits on the literal '|'; a table or service name containing '|' gives more
                    // than two parts, and that entry is skipped without recording.
                    final String[] keys = reverseKey.split("\\|");
                    if (keys.length == 2) {
                        String tableName = keys[0];
                        String tableService = keys[1];
                        executeSqlService.executeCustomDmlSql(builderGlobalCustomDmlSqlContext(postProcessContext, reverseSqlList, tableName, tableService));
                        logger.info("全局id-回滚sql记录，tableName: {}, tableService: {}", tableName, tableService);
                    }
                }
            }
        }

        // 处理替换数据
        if (MapUtils.isNotEmpty(globalReplaceMap)) {
            // The map is keyed by table name, and each entry lists the rows and the new values
            // written, as built by saveReplaceRecord.
            logger.info("全局id配置数据更新 - taskId: {} - 更新数据结果: {}", postProcessContext.getTaskId(), JSONObject.toJSONString(globalReplaceMap));
            postProcessContext.setGlobalReplaceInfoMap(globalReplaceMap);
        }

        // 处理模糊历史配置数据
        if (MapUtils.isNotEmpty(exportIdMap)) {
            logger.info("全局id-模糊历史配置数据更新 - taskId: {}", postProcessContext.getTaskId());
            postProcessContext.setGlobalExportIdMap(exportIdMap);
        }
    }

    /**
     * Handles one config row: reads the configured column plus any relate_change columns of the
     * row whose id is data_id, computes the replaced value and delegates the write to
     * doReplaceSql. Returns the config row id when it finishes or finds no record, and null when
     * anything throws; reverse SQL produced before a throw stays in reverseSqlList.
     */
    private String standerGlobalIdReplace(PostProcessContext postProcessContext, int matchType, Map<String, Object> globalIdLink, Map<String, List<GlobalReplaceInfo>> globalReplaceMap, Map<String, List<String>> reverseSqlMap) {
        // 服务名
        String serviceName = postProcessContext.getApplicationName();
        // 表名
        String tableName = Util.null2String(globalIdLink.get("rep_table_name"));
        // 字段名
        String fieldName = Util.null2String(globalIdLink.get("rep_field_name"));
        // 表所属服务
        String tableServiceName = Util.null2String(globalIdLink.get("rep_table_service_name"));
        // A blank rep_table_service_name falls back to the current service, so the select and the
        // update run on this service's datasource.
        tableServiceName = StringUtils.isBlank(tableServiceName) ? serviceName : tableServiceName;
        // 数据id
        String dataId = Util.null2String(globalIdLink.get("data_id"));
        // 关联字段值
        String relateChange = Util.null2String(globalIdLink.get("relate_change"));
        // 全局id配置表数据id
        String globalDataId = Util.null2String(globalIdLink.get("id"));

        // Rows that target the same table and service share one reverse list, and the list is
        // created in the map even if this row changes nothing.
        final String reverseKey = tableName + "|" + tableServiceName;
        final List<String> reverseSqlList;
        if (!reverseSqlMap.containsKey(reverseKey)) {
            reverseSqlList = new ArrayList<>();
            reverseSqlMap.put(reverseKey, reverseSqlList);
        } else {
            reverseSqlList = reverseSqlMap.get(reverseKey);
        }

        try {
            // 关联字段值
            Map<String, Object> relateChangeMap = null;
            // relate_change is a JSON object of column name to the value written alongside the
            // replaced field, e.g. {"status":"1"}; its keys are also selected so their old values
            // can be restored.
            if (StringUtils.isNotBlank(relateChange)) {
                relateChangeMap = JSONObject.parseObject(relateChange, new TypeReference<Map<String, Object>>() {
                });
            }
            // 查询表数据
            final StringBuilder selectSql = new StringBuilder("SELECT id, " + fieldName);
            // 查询关联字段data记录
            if (MapUtils.isNotEmpty(relateChangeMap)) {
                for (String relateField : relateChangeMap.keySet()) {
                    selectSql.append(", ").append(relateField);
                }
            }
            // The select filters on a single id; data_id goes through ImportUtils.parseString
            // before it is quoted.
            selectSql.append(" FROM ").append(tableName).append(" WHERE id = '").append(ImportUtils.parseString(dataId)).append("'");
            //未声明服务名则使用顶端服务名查询
            List<Map<String, Object>> recordList = executeSqlService.executeQuerySqlAllDs(selectSql.toString(), tableServiceName, postProcessContext.getPublishkitGroupKey());
            // A missing row ends the work for this config row without any change.
            if (CollectionUtils.isEmpty(recordList)) {
                return globalDataId;
            }
            switch (matchType) {
                case 1:
                    // 固定替换
                    // 原始ID
                    String oriData = Util.null2String(globalIdLink.get("ori_data"));
                    // 结果ID
                    String replaceData = Util.null2String(globalIdLink.get("replace_data"));
                    for (Map<String, Object> record : recordList) {
                        final String recordData = Util.null2String(record.get(fieldName));
                        // Blank field values are skipped, so no update or reverse SQL is produced
                        // for them.
                        if (StringUtils.isBlank(recordData)) {
                            continue;
                        }
                        // replaceAll treats ori_data as a regular expression and replace_data as a
                        // replacement pattern, and replaces every match; e.g. ori_data 12 with
                        // replace_data 34 turns '12,512' into '34,534'.
                        String replaceStr = recordData.replaceAll(oriData, replaceData);
                        //执行sql
                        final String reverseSql = doReplaceSql(recordData, replaceStr, tableName, fieldName, dataId, tableServiceName, record, relateChangeMap, globalReplaceMap, postProcessContext);
                        if (StringUtils.isNotBlank(reverseSql)) {
                            reverseSqlList.add(reverseSql);
                        }
                    }
                    break;
                case 2:
                    // 模糊替换
                    // 模糊配置
                    String fuzzyIdMapStr = Util.null2String(globalIdLink.get("fuzzy_id_map"));
                    // fuzzy_id_map is a JSON object of old id to new id; a map that parses as null
                    // or empty leaves the data unchanged.
                    Map<String, String> fuzzyIdMap = JSON.parseObject(fuzzyIdMapStr, new TypeReference<Map<String, String>>() {
                    });
                    if (MapUtils.isEmpty(fuzzyIdMap)) {
                        break;
                    }
                    // 替换Id
                    for (Map<String, Object> record : recordList) {
                        //表字段数据
                        final String recordData = Util.null2String(record.get(fieldName));
                        if (StringUtils.isBlank(recordData)) {
                            continue;
                        }
                        String replaceStr = recordData;
                        // Replacements run in the map's iteration order, each on the output of the
                        // previous one, so a new id that matches a later old id is replaced again;
                        // e.g. {"1":"2","2":"3"} turns '1' into '3' when iterated in that order.
                        for (Map.Entry<String, String> entry : fuzzyIdMap.entrySet()) {
                            //源id
                            String oriId = entry.getKey();
                            //目标id
                            String newId = entry.getValue();
                            replaceStr = replaceStr.replaceAll(oriId, newId);
                        }
                        //执行sql
                        final String reverseSql = doReplaceSql(recordData, replaceStr, tableName, fieldName, dataId, tableServiceName, record, relateChangeMap, globalReplaceMap, postProcessContext);
                        if (StringUtils.isNotBlank(reverseSql)) {
                            reverseSqlList.add(reverseSql);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Errors are only logged; the caller goes on with the next config row.
            StringBuilder log = new StringBuilder();
            log.append("迁入任务后处理,全局ID数据替换明细执行异常, ");
            log.append("tableServiceName: {}, ");
            log.append("tableName: {}, ");
            log.append("dataId: {}, ");
            log.append("globalDataId: {}");
            logger.error(log.toString(), tableServiceName, tableName, dataId, globalDataId, e);
            return null;
        }
        return globalDataId;
    }

    /**
     * Skips the write when the new value equals the old one ignoring case; otherwise it builds a
     * forward UPDATE and a matching revert UPDATE for the row, runs the forward one on
     * tableServiceName and records the change. Returns the revert statement, or null when nothing
     * was written.
     */
    private String doReplaceSql(String recordData, String replaceStr, String tableName, String fieldName, String dataId, String tableServiceName, Map<String, Object> record,
                                Map<String, Object> relateChangeMap, Map<String, List<GlobalReplaceInfo>> globalReplaceMap, PostProcessContext postProcessContext) {
        // A change that only alters letter case counts as no change, so it is neither written nor
        // reported.
        if (StringUtils.equalsIgnoreCase(recordData, replaceStr)) {
            return null;
        }
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("UPDATE " + tableName + " SET " + fieldName + " = '" + ImportUtils.parseString(replaceStr) + "' ");

        StringBuilder revertSql = new StringBuilder();
        // 用做历史数据回退
        revertSql.append("UPDATE " + tableName + " SET " + fieldName + " = '" + ImportUtils.parseString(recordData) + "' ");
        // Each relate_change column is written with its configured value and reverted to the value
        // read from the row; a blank value on either side is written as NULL instead of a quoted
        // blank.
        if (MapUtils.isNotEmpty(relateChangeMap)) {
            for (Map.Entry<String, Object> entry : relateChangeMap.entrySet()) {
                String fName = entry.getKey();
                String fValue = Util.null2String(entry.getValue());
                String oldValue = Util.null2String(record.get(fName));
                // data为空处理
                if (StringUtils.isBlank(fValue)) {
                    updateSql.append(", ").append(fName).append(" = NULL ");
                } else {
                    updateSql.append(", ").append(fName).append(" = '").append(ImportUtils.parseString(fValue)).append("' ");
                }
                if (StringUtils.isBlank(oldValue)) {
                    revertSql.append(", ").append(fName).append(" = NULL ");
                } else {
                    revertSql.append(", ").append(fName).append(" = '").append(ImportUtils.parseString(oldValue)).append("' ");
                }
            }
        }
        // Both statements match the config's data_id, not the id column of the fetched record.
        updateSql.append(" WHERE id = '").append(ImportUtils.parseString(dataId)).append("'");
        revertSql.append(" WHERE id = '").append(ImportUtils.parseString(dataId)).append("'");
        // 执行更新
        executeSqlService.executeSqlDirect(updateSql.toString(), tableServiceName, postProcessContext.getPublishkitGroupKey());
        // 记录替换数据
        saveReplaceRecord(globalReplaceMap, tableName, fieldName, dataId, replaceStr);
        // If executeSqlDirect throws, no record is saved and no revert statement is returned; the
        // caller's catch logs the error.
        return revertSql.toString();
    }

    /**
     * Appends one GlobalReplaceInfo for the written row to the list under its table name, creating
     * the list on first use; the same data id can appear more than once when several config rows
     * touch it.
     */
    private void saveReplaceRecord(Map<String, List<GlobalReplaceInfo>> globalReplaceMap, String tableName,
                                   String fieldName, String dataId, String replaceStr) {
        // 执行了更新，记录
        GlobalReplaceInfo globalReplaceInfo = new GlobalReplaceInfo();
        globalReplaceInfo.setTableName(tableName);
        globalReplaceInfo.setFieldName(fieldName);
        globalReplaceInfo.setDataId(dataId);
        globalReplaceInfo.setReplacedData(replaceStr);
        if (globalReplaceMap.containsKey(tableName)) {
            globalReplaceMap.get(tableName).add(globalReplaceInfo);
        } else {
            List<GlobalReplaceInfo> globalReplaceInfoList = new ArrayList<>();
            globalReplaceInfoList.add(globalReplaceInfo);
            globalReplaceMap.put(tableName, globalReplaceInfoList);
        }
    }

    /**
     * 多模块迁入后置处理：按全局id配置替换数据
     */
    public void multiModulePostHandle(SystemEiMultiModulePostHandleContext context) {
        // Table id maps come from the cache key MULTI_MODULE_ALL_ID_MAP_CACHE_KEY:<task>, and the
        // link configuration from multiGlobalConfig:<task>:<new export>:<service>. Each configured
        // field is rewritten with ids from those maps before the dynamic tables are handled.
        String taskId = context.getTaskId();
        String oldExportId = context.getOldExportId();
        String newExportId = context.getNewExportId();
        String serviceName = context.getServiceName();

        //缓存数据中获取idMap
        final String cacheIdMapKey = "MULTI_MODULE_ALL_ID_MAP_CACHE_KEY:" + taskId;
        final Object cacheIdMap = EiBaseCacheUtils.getCacheValue("ebuilder-installer", cacheIdMapKey);
        Map<String, Map<Object, Object>> idMap = new HashMap<>();
        // A missing or non-map cache value leaves idMap empty, which makes the check below return
        // early.
        if (Objects.nonNull(cacheIdMap)) {
            if (cacheIdMap instanceof Map) {
                idMap = (Map<String, Map<Object, Object>>) cacheIdMap;
            } else {
                logger.error("TaskId:{}, exportId:{},multiModulePostHandle get idMap class is :{}", taskId, newExportId, cacheIdMap);
            }
        } else {
            logger.error("TaskId:{}, exportId:{}, cacheIdMap is null", taskId, newExportId);
        }

        // 查询全局id配置数据
        final String cacheDataMapKey = "multiGlobalConfig:" + taskId + ":" + newExportId + ":" + serviceName;
        Object multiGlobalConfigCache = EiBaseCacheUtils.getCacheValue("ebuilder-installer", cacheDataMapKey);
        // Without link configuration or id maps nothing is changed, and the dynamic tables are not
        // processed either.
        if (Objects.isNull(multiGlobalConfigCache) || MapUtils.isEmpty(idMap)) {
            logger.error("TaskId:{}, exportId:{}, service:{}, 未获取到数据{}", taskId, newExportId, serviceName, idMap.keySet());
            return;
        }
        // 获取配置表数据
        final List<IeLinkIdDTO> linkIdDTOS = (List<IeLinkIdDTO>) multiGlobalConfigCache;
        logger.error("TaskId:{}, exportId:{}, service:{}, multiModulePostHandle--->idMap is :{}", taskId, newExportId, serviceName, idMap.keySet());

        // 定制化回滚信息初始化
        installerRollBackHandler.initCustomDmlRollBackInfo(buildCustomRollBackMultiContext(context));
        //批量执行更新数据
        for (IeLinkIdDTO linkIdDTO : linkIdDTOS) {
            // The table's own service takes precedence over the configured service for both the
            // query and the update.
            String serviceTableName = StringUtils.isNotEmpty(linkIdDTO.getTableService()) ? linkIdDTO.getTableService() : linkIdDTO.getServiceName();
            // 公共库表名需加 {$publicdb}. 前缀
            String tableName = linkIdDTO.getTableName();

            // Example: custom_condition_item becomes {$publicdb}.custom_condition_item, and the
            // prefixed name is then used in the select, the update, the reverse SQL and the
            // execution record.
            if (isPublicDm(tableName)) {
                tableName = "{$publicdb}." + tableName;
            }
            String fieldName = linkIdDTO.getFieldName();
            // Only the configured field is selected; this path queries and updates with the group
            // key "0" instead of a publishkit key.
            String selectSql = "select " + fieldName + " from " + tableName + " where id = '" + ImportUtils.parseString(String.valueOf(linkIdDTO.getId())) + "'";

            //查询出字段值进行替换
            List<Map<String, Object>> maps = new ArrayList<>();
            String fieldValue;
            String finalValue;
            try {
                maps = executeSqlService.executeQuerySql(selectSql, serviceTableName, "0");

                // Null rows are removed before the first row is read; only maps.get(0) is used.
                if (CollectionUtils.isEmpty(maps)) continue;

                // 删除空数据
                maps.removeIf(Objects::isNull);
                if (CollectionUtils.isEmpty(maps)) continue;

                // 源字段值
                fieldValue = Util.null2String(maps.get(0).get(fieldName));
                // 转化过后的字段值
                finalValue = Util.null2String(maps.get(0).get(fieldName));
                // An empty field value leaves the row untouched, even when relation changes are
                // configured.
                if (StringUtils.isEmpty(fieldValue)) continue;
            } catch (Exception e) {

                //记录异常日志
                exceptionLoggingTemplate.insertExceptionMessage(context.getTaskId(), context.getServiceName(), e, "try_catch");
                // A query failure is stored through ExceptionLoggingTemplate and logged, then the
                // next DTO is processed.
                logger.error("TaskId:{}, exportId:{}, service:{}, 数据源查询异常,sql:{}, result:{}", taskId, newExportId, serviceName, selectSql, maps);
                continue;
            }
            // Link table names collected here are merged into each special link's table list
            // below.
            List<String> tables = new ArrayList<>();
            // 按照id转换
            if (CollectionUtils.isNotEmpty(linkIdDTO.getIeLinkIdDetail())) {
                List<IeLinkIdDetailDTO> ieLinkIdDetail = linkIdDTO.getIeLinkIdDetail();
                for (IeLinkIdDetailDTO ieLinkIdDetailDTO : ieLinkIdDetail) {
                    String linkTableName = ieLinkIdDetailDTO.getLinkTableName();
                    tables.add(linkTableName);
                    Object oldValue = ieLinkIdDetailDTO.getData();
                    Map<Object, Object> linkTableIdMap = idMap.get(linkTableName);
                    // ImportUtils.getNewValue gets the link table's id map, the detail's data and
                    // the field name; a null result leaves finalValue as it is. Otherwise every
                    // regex match of the old value is replaced: if it returns 900 for data 100,
                    // '100,200' becomes '900,200'.
                    Object newValue = ImportUtils.getNewValue(linkTableIdMap, oldValue, fieldName);
                    if (newValue != null) {
                        finalValue = finalValue.replaceAll(Util.null2String(oldValue), Util.null2String(newValue));
                    }
                }
            }

            // 特殊处理解决
            if (CollectionUtils.isNotEmpty(linkIdDTO.getIeSpecialLinks())) {
                List<IeSpecialLink> ieSpecialLinks = linkIdDTO.getIeSpecialLinks();
                for (IeSpecialLink ieSpecialLink : ieSpecialLinks) {
                    // Every entry of each listed table's id map is applied to finalValue, so
                    // special links replace all known ids of those tables, not only the detail
                    // data.
                    List<String> tableNameList = ieSpecialLink.getTableName();
                    //合并ie_link_id_detail中的表名
                    tableNameList.addAll(tables);
                    //去除重复表名数据
                    tableNameList = tableNameList.stream().distinct().collect(Collectors.toList());
                    for (String specialTableName : tableNameList) {
                        Map<Object, Object> specialIdMap = idMap.get(specialTableName);
                        if (MapUtils.isEmpty(specialIdMap)) continue;
                        for (Map.Entry<Object, Object> specialEntry : specialIdMap.entrySet()) {
                            String oldValue = Util.null2String(specialEntry.getKey());
                            String newValue = Util.null2String(specialEntry.getValue());
                            finalValue = finalValue.replaceAll(oldValue, newValue);
                        }
                    }
                }
            }

            // 判断数据是否真的需要更新
            if (!StringUtils.equalsIgnoreCase(fieldValue, finalValue) || MapUtils.isNotEmpty(linkIdDTO.getRelationChange())) {
                // The reverse statement carries the original field value read above, in place of
                // the replaced one.
                String updateSql = getMultiSqlString(linkIdDTO, tableName, fieldName, finalValue);
                String reverseSlq = getMultiSqlString(linkIdDTO, tableName, fieldName, fieldValue);
                // 记录执行sql
                saveGlobalBatchUpdateSql(context, serviceTableName, tableName, updateSql);
                // 设置逆向sql
                saveReverseSql(context, reverseSlq, tableName, serviceTableName);
                // 更新数据
                executeSqlService.executeSqlDirect(updateSql, serviceTableName, "0");
            } else {
                // Unchanged rows are only logged.
                logger.error("数据未发生更改, taskId:{}, exportId:{}, id:{}, tableName:{}, serviceTableName:{}, fieldValue:{}, fieldName:{}, finalValue:{}", taskId, newExportId, linkIdDTO.getId(), tableName, serviceTableName, fieldValue, fieldName, finalValue);
            }
        }
        // 处理动态表的数据替换
        replaceDynamicTableByBatchImport(context);
    }

    // 查询动态表数据，用idMap替换后批量更新
    private void replaceDynamicTableByBatchImport(SystemEiMultiModulePostHandleContext context) {
        // Runs only when the cache holds a dynamic table map for this task, export and service;
        // the merged id maps of all exports decide which ids are fetched and which column values
        // are rewritten.
        String taskId = context.getTaskId();
        String newExportId = context.getNewExportId();
        String serviceName = context.getServiceName();
        String realServiceName = generalUtil.getRealServiceName(context.getServiceName());

        //获取动态表信息
        final String redisKey = "install_update_server_dynamic_table_map:" + taskId + ":" + newExportId + ":" + serviceName;
        final Object dynamicMapCache = baseCache.get("ebuilder-installer", redisKey);
        // The cached value is turned into a string and parsed as JSON; only its values, the table
        // names, are used.
        Map<String, String> dynamicTableMap = JSON.parseObject(Util.null2String(dynamicMapCache), Map.class);
        if (MapUtils.isEmpty(dynamicTableMap) || (MapUtils.isNotEmpty(dynamicTableMap) && CollectionUtils.isEmpty(dynamicTableMap.values()))) {
            return;
        }

        // 获取所有应用的idMap
        final Map<String, Map<Object, Object>> idMap = getAllExportIdMap(taskId, newExportId);

        // getAllExportIdMap returns null when the export mapping is missing, and MapUtils treats
        // null as empty.
        if (MapUtils.isEmpty(idMap)) {
            logger.error("TaskId:{}, newExportId:{}, replaceDynamicTableByBatchImport idMap is null", taskId, newExportId);
            return;
        }

        // replaceColumnInfo替换参数
        final List<String> ignoreFieldList = Arrays.asList(EiConst.IGNORE_FIELDS);
        // Passed to replaceColumnInfo together with the ignore list; it matches runs of 19, 18,
        // 16, 15 or 13 digits, tried in that order at each position.
        final Pattern pattern = Pattern.compile("[0-9]{19}|[0-9]{18}|[0-9]{16}|[0-9]{15}|[0-9]{13}");
        // ImportUtils formats the per-table maps and merges them into one map that is used for
        // column replacement across every table.
        final Map<Object, Object> mergedIdMap = ImportUtils.mergeIdMapToOne(ImportUtils.format(idMap));
        // 进行动态表替换数据
        for (String tableName : dynamicTableMap.values()) {
            Map<Object, Object> tableIdMap = idMap.get(tableName);
            if (MapUtils.isEmpty(tableIdMap) || (MapUtils.isNotEmpty(tableIdMap) && CollectionUtils.isEmpty(tableIdMap.values()))) {
                return;
            }
            //去重
            Set<String> idSet = new HashSet<>(tableIdMap.values()).stream().map(String::valueOf).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(idSet)) {
                logger.error("TaskId:{}, newExportId:{}, serviceName:{}, replaceDynamicTableByBatchImport tableName is :{}, ids is null", taskId, newExportId, serviceName, tableName);
                continue;
            }

            //分割处理
            final List<List<String>> idsList = CollectionUtil.split(idSet, 500);
            List<String> joinSql = new ArrayList<>();
            for (List<String> ids : idsList) {
                // Each batch is limited to undeleted rows of the context's tenant.
                String baseSql = "select * from " + tableName + " where delete_type = 0 and tenant_key = '" + context.getTenantKey() + "' and id in (" + String.join(",", ids) + ")";
                joinSql.add(baseSql);
            }

            // The field list is read once per table; an empty list throws out of this method and
            // out of multiModulePostHandle, leaving the later tables unprocessed.
            List<Map<String, String>> fields = installerExecuteSqlService.executeQueryFieldsByDataSet("", tableName, realServiceName, "0");
            if (CollectionUtils.isEmpty(fields)) {
                throw new RuntimeException("Get table fields is null, please check it");
            }
            // 执行sql语句
            for (String sql : joinSql) {
                // Each batch runs in its own try, so a failed batch is logged and recorded, and
                // the next batch still runs.
                try {
                    // 执行sql
                    final Map<String, Object> responseMap = executeSql(serviceName, sql);
                    if (MapUtils.isNotEmpty(responseMap)) {
                        // The response's records entry is serialised and parsed back to get a
                        // typed list of rows.
                        List<Map<String, Object>> dataList = JSON.parseObject(JSON.toJSONString(responseMap.get("records")),
                                new TypeReference<List<Map<String, Object>>>() {
                                });
                        if (CollectionUtils.isEmpty(dataList)) {
                            continue;
                        }
                        // 过滤空数据
                        dataList = dataList.stream().filter(Objects::nonNull).collect(Collectors.toList());
                        // replace相关数据
                        dataList = ImportStrHandleUtil.replaceColumnInfo(dataList, mergedIdMap, ignoreFieldList, pattern, tableName);
                        // 执行批量更新
                        // 获取更新语句, tableName每次对应一张table
                        final List<String> updateSqlList = SqlMapperWrapper.get().getBatchUpdateSql(new EbuilderInstallerContext(), buildExportConfig(tableName), fields, dataList, batchSqlConfig);
                        // The generated updates run as one large batch under the service of the
                        // PurchaseModuleEnum constant, with an empty single SQL and the new export
                        // id as app id; a fresh EbuilderInstallerContext and buildExportConfig
                        // describe the table for generation.
                        final ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(PurchaseModuleEnum.WEAVER_EBUILDER_FORM.getService(), StringUtils.EMPTY, updateSqlList, context.getNewExportId().toString());

                        final Map<String, Object> map = dataSetService.executeBatchLargeSql(executeSqlEntity);
                        // A status of FAIL, in any letter case, becomes an exception that the
                        // batch catch logs and records.
                        final String status = String.valueOf(map.get("status"));
                        if (StringUtils.equalsIgnoreCase("FAIL", status)) {
                            throw new RuntimeException("数据源执行sql异常" + map.get("message"));
                        }
                    }
                } catch (Exception e) {
                    logger.error("EbInstallerGlobalIdUpdateHandle-->replaceDynamicTableByBatchImport-->数据源执行sql异常，sql:{}, 错误信息：{}", sql, e.getMessage(), e);

                    //记录异常日志
                    exceptionLoggingTemplate.insertExceptionMessage(taskId, context.getServiceName(), e, "try_catch");
                }
            }
        }
    }

    // 读取各应用各服务缓存的idMap并合并
    private Map<String, Map<Object, Object>> getAllExportIdMap(String taskId, String newExportId) {
        // Merges id maps across exports: for each export id in the task's export mapping, it reads
        // the comma-separated service list and the cached id map of each listed service, combining
        // the inner maps per table key. Returns null when the export mapping is missing.
        Map<String, Map<Object, Object>> idMap = new HashMap<>();
        final String exportIdMapKey = "MULTI_MODULE_ALL_EXPORT_ID_MAPPING_CACHE_KEY:" + taskId;
        final Map<String, String> exportIdMap = (Map<String, String>) baseCache.get("ebuilder-installer", exportIdMapKey);
        if (MapUtils.isEmpty(exportIdMap)) {
            logger.error("TaskId:{}, replaceDynamicTableByBatchImport get exportIdMap is null", taskId);
            return null;
        }

        for (String otherExportId : exportIdMap.values()) {
            String[] serviceArray = StringUtils.split(Util.null2String(baseCache.get("ebuilder-installer",
                    "serviceList:" + taskId + ":" + newExportId)), ",");
            if (ArrayUtil.isEmpty(serviceArray)) {
                logger.error("TaskId:{}, otherExportId is :{}, replaceDynamicTableByBatchImport get serviceArray is null", taskId, otherExportId);
                continue;
            }
            for (String service : serviceArray) {
                // Cache key idMapFlag:<task>:<export>:<service>; a missing map is logged and
                // skipped.
                Map<String, Map<Object, Object>> serviceIdMap = (Map<String, Map<Object, Object>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", "idMapFlag:" + taskId + ":" + otherExportId + ":" + service);
                if (MapUtils.isEmpty(serviceIdMap)) {
                    logger.error("TaskId:{}, otherExportId is :{}, service is :{}, replaceDynamicTableByBatchImport get serviceArray is null", taskId, otherExportId, service);
                } else {
                    serviceIdMap.forEach((k, v) -> {
                        if (MapUtils.isNotEmpty(v)) {
                            // Inner maps are copied before merging, so putAll never writes into a
                            // cached map; for one table, entries from later services overwrite
                            // earlier ones with equal keys, e.g. {1:5} then {1:6,2:7} give
                            // {1:6,2:7}.
                            idMap.merge(k, new HashMap<>(v), (existingInnerMap, newInnerMap) -> {
                                existingInnerMap.putAll(newInnerMap);
                                return existingInnerMap;
                            });
                        }

                    });
                }
            }
        }
        return idMap;
    }

    /**
     * Multi-module counterpart of buildCustomRollBackContext; the String task id is parsed with
     * Long.valueOf, so a non-numeric or null value throws NumberFormatException.
     */
    private InstallerRollBackContext buildCustomRollBackMultiContext(SystemEiMultiModulePostHandleContext context) {
        InstallerRollBackContext installerRollBackContext = new InstallerRollBackContext();
        installerRollBackContext.setCustomDml(true);
        installerRollBackContext.setTaskId(Long.valueOf(context.getTaskId()));
        installerRollBackContext.setEmployeeId(Long.valueOf(context.getEmployeeId()));
        installerRollBackContext.setTenantKey(context.getTenantKey());
        installerRollBackContext.setServiceName(context.getServiceName());
        installerRollBackContext.setNewExportId(context.getNewExportId());
        return installerRollBackContext;
    }

    /**
     * Records one reverse statement as custom DML for the table, marked as an UPDATE and tied to
     * the task, the export and the service whose datasource ran the change.
     */
    private void saveReverseSql(SystemEiMultiModulePostHandleContext context, String reverseSqlList, String tableName, String serviceTableName) {
        // 回滚信息设进去
        CustomDmlSqlContext customDmlSqlContext = new CustomDmlSqlContext();
        customDmlSqlContext.setEmployeeId(Long.valueOf(context.getEmployeeId()));
        customDmlSqlContext.setTenantKey(context.getTenantKey());
        customDmlSqlContext.setReverseSqlList(Lists.newArrayList(reverseSqlList));
        customDmlSqlContext.setTableName(tableName);
        customDmlSqlContext.setCustomSqlType(CustomSqlTypeEnum.UPDATE);
        customDmlSqlContext.setTaskId(Long.valueOf(context.getTaskId()));
        customDmlSqlContext.setNewExportId(context.getNewExportId());
        customDmlSqlContext.setCurrentServiceName(context.getServiceName());
        customDmlSqlContext.setExecuteSqlServiceName(serviceTableName);
        executeSqlService.executeCustomDmlSql(customDmlSqlContext);
    }

    /**
     * Builds the statement for one DTO row: the field set to the given value, each relationChange
     * column set to String.valueOf of its value, and a match on the DTO id, with every value
     * passed through ImportUtils.parseString before quoting.
     */
    private static String getMultiSqlString(IeLinkIdDTO linkIdDTO, String tableName, String fieldName, String finalValue) {
        String updateSql = "update " + tableName + " set " + fieldName + " = '" + ImportUtils.parseString(finalValue) + "' ";

        if (MapUtils.isNotEmpty(linkIdDTO.getRelationChange())) {
            for (Map.Entry<String, Object> relationChangeMap : linkIdDTO.getRelationChange().entrySet()) {
                String key = relationChangeMap.getKey();
                Object value = relationChangeMap.getValue();
                updateSql = updateSql + "," + key + " = '" + ImportUtils.parseString(String.valueOf(value)) + "' ";
            }
        }
        updateSql = updateSql + " where id = '" + ImportUtils.parseString(String.valueOf(linkIdDTO.getId())) + "'";
        return updateSql;
    }

    /**
     * 是否为需加公共库前缀的表
     * */
    private boolean isPublicDm(String tableName) {
        // True only for custom_condition_setting or custom_condition_item, compared ignoring case,
        // when the name does not already carry the {$publicdb}. prefix.
        return (StringUtils.equalsAnyIgnoreCase(tableName,
                "custom_condition_setting", "custom_condition_item"))
                && !tableName.contains("{$publicdb}.");
    }

    /**
     * Stores the forward statement with the service that ran it, so the execution record matches
     * the reverse SQL saved next.
     */
    private void saveGlobalBatchUpdateSql(SystemEiMultiModulePostHandleContext context, String serviceName, String tableName, String sql) {
        EbuilderInstallerContext ebuilderInstallerContext = new EbuilderInstallerContext();
        ebuilderInstallerContext.setServiceName(serviceName);
        ebuilderInstallerContext.setTaskId(Long.valueOf(context.getTaskId()));
        ebuilderInstallerContext.setNewExportId(context.getNewExportId());
        ebuilderInstallerContext.setTenantKey(context.getTenantKey());
        // 插入数据库
        installerExecuteSqlRecordService.invokeExecuteSqlData(ebuilderInstallerContext, tableName, sql, "multiGlobalUpdate");
    }

    /**
     * Prefers the new app id over the new export id; builderGlobalCustomDmlSqlContext makes the
     * same choice, so the rollback info and its reverse SQL carry the same export id.
     */
    private InstallerRollBackContext buildCustomRollBackContext(PostProcessContext postProcessContext) {
        InstallerRollBackContext installerRollBackContext = new InstallerRollBackContext();
        installerRollBackContext.setCustomDml(true);
        installerRollBackContext.setTaskId(postProcessContext.getTaskId());
        installerRollBackContext.setEmployeeId(postProcessContext.getEmployeeId());
        installerRollBackContext.setTenantKey(postProcessContext.getTenantKey());
        installerRollBackContext.setServiceName(postProcessContext.getApplicationName());
        installerRollBackContext.setNewExportId(postProcessContext.getNewAppId() == null ? postProcessContext.getNewExportId() : postProcessContext.getNewAppId().toString());
        return installerRollBackContext;
    }


    /**
     * Wraps a list of reverse UPDATE statements for one table; tableService names the datasource
     * the statements run on during rollback, while the current service stays the application name.
     */
    private CustomDmlSqlContext builderGlobalCustomDmlSqlContext(PostProcessContext postProcessContext, List<String> reverseSqls, String tableName, String tableService) {
        CustomDmlSqlContext customDmlSqlContext = new CustomDmlSqlContext();
        customDmlSqlContext.setCustomSqlType(CustomSqlTypeEnum.UPDATE);
        customDmlSqlContext.setReverseSqlList(reverseSqls);
        customDmlSqlContext.setTableName(tableName);
        customDmlSqlContext.setTaskId(postProcessContext.getTaskId());
        customDmlSqlContext.setNewExportId(postProcessContext.getNewAppId() == null ? postProcessContext.getNewExportId() : postProcessContext.getNewAppId().toString());
        customDmlSqlContext.setCurrentServiceName(postProcessContext.getApplicationName());
        customDmlSqlContext.setExecuteSqlServiceName(tableService);
        customDmlSqlContext.setEmployeeId(postProcessContext.getEmployeeId());
        customDmlSqlContext.setTenantKey(postProcessContext.getTenantKey());
        return customDmlSqlContext;
    }

    /**
     * Runs a single select through DataSetService with no app id; buildExecuteSqlEntity
     * Base64-encodes the SQL.
     */
    private Map<String, Object> executeSql(String serviceName, String sql) {
        ExecuteSqlEntity executeSqlEntity = buildExecuteSqlEntity(serviceName, sql, new ArrayList<>(), StringUtils.EMPTY);
        final Map<String, Object> result = dataSetService.executeSql(executeSqlEntity);
        return result;
    }

    /**
     * Describes a dynamic table for batch update generation: id as the primary key, the table name
     * as both name and eId, and tenant_key as the tenant column.
     */
    public ExportConfig buildExportConfig(String tableName) {
        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setPrimaryKey("id");
        exportConfig.setTableName(tableName);
        exportConfig.setEId(tableName);
        exportConfig.setTenantKeyColumn("tenant_key");
        return exportConfig;
    }

    /**
     * Shared builder for single-SQL and batch calls: the single statement is Base64-encoded, the
     * list is passed as given, compression is requested and the group key is left empty.
     */
    private ExecuteSqlEntity buildExecuteSqlEntity(String serviceName, String sql, List<String> sqlList, String groupAppId) {
        final ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupId(serviceName);
        executeSqlEntity.setSqlList(sqlList);
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setAppId(groupAppId);
        executeSqlEntity.setGroupKey(StringUtils.EMPTY);
        executeSqlEntity.setConnectionType("mybatis");
        executeSqlEntity.setNeedCompress(true);
        return executeSqlEntity;
    }
}
