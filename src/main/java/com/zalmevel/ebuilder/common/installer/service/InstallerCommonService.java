/*
 * Declares the shared steps an import runs over table data: parsing the context into record lists,
 * replacing foreign keys and JSON columns through id maps, filling fields, caching id maps and
 * large values per task, comparing incoming records with existing ones, and reporting progress.
 * Data passes between the steps as maps from string keys to lists of column maps, together with
 * nested id maps keyed by string. The one default method sends the short handleForeignKey call on
 * to the file-id overload, using the context's own file id map.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallUpdateParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.dto.RetryDataDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public interface InstallerCommonService {
    Map<String, List<Map<String, Object>>> parseDataMap(EbuilderInstallerContext installerContext);

    void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map fileIdMap);

    /**
     * Differs from the overload above only by the trailing noDefaultValue. Because it is a boxed
     * Boolean, it may also be given null.
     */
    void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map fileIdMap, Boolean noDefaultValue);

    void replaceBaseFieldData(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<String, Object> record, boolean insert);

    void fillDefaultData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record);

    /**
     * Takes the same arguments as fillDefaultData. Both return nothing, so any effect falls on the
     * record map passed in or on outside state.
     */
    void fillUpdateData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record);

    void builderEbAppid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record);

    void handlePermission(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    boolean cacheExportIdMap(List<ExportConfig> configList, EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap);

    boolean cacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName, ExportConfig tableConfig, List<Map<String, Object>> originalRecordList);

    Map<String, Map<String, Map<String, String>>> getCacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName);

    Map<String, Map<String, Map<Object,Object>>> getNowAllServerIdMap(EbuilderInstallerStatus installerStatus);

    /**
     * parseCacheIdMappingInfo copies this result by table into its package map and tolerates a
     * null answer.
     */
    Map<String, List<IdMappingRecordDTO>> getPackageIdMapping(EbuilderInstallerStatus installerStatus);

    /**
     * packageIdMapping has the same shape as the result of getPackageIdMapping, a list of mapping
     * records per key.
     */
    Map<String, Map<String, String>> getExistUpdateIdMap(EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap,Map<String, List<IdMappingRecordDTO>> packageIdMapping);

    void handleDynamicTableForeignKey(Map<String, List<Map<String, Object>>> dataMapTmp, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicTable);

    SystemEiCrossContext getCrossServerContext(EiCrossCtxParam ctxParam);

    SystemEiEachServerContext cacheSystemEiEachServerContext(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicObjTableMap, Map<String, Object> customMap, Map<String, Map<Object, Object>> nowCrossServerTmpPkMap);

    void handleTableColumnContent(EbuilderInstallerContext installerContext, SystemEiCrossContext systemEiCrossContext, Map<String, List<Map<String, Object>>> dataMapTmp, List<ExportConfig> configList);

    void handleJsonColumn(List<Map<String, Object>> recordList, ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap, Map<String, String> pkGenRuleMap, Map fileIdMap, EbuilderInstallerContext installerContext, List<ExportConfig> configList);

    /**
     * Differs from the overload above only in the ExportConfig type. It takes the installer's own
     * bean, written fully qualified because it shares its simple name with the imported common
     * config.
     */
    void handleJsonColumn(List<Map<String, Object>> recordList, com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap, Map<String, String> pkGenRuleMap, Map fileIdMap, EbuilderInstallerContext installerContext, List<ExportConfig> configList);

    void checkAllCommonRecordDone(String taskId, Map<String, Set<String>> commonRecord);

    /**
     * Takes and returns plain Objects, so the id types are not checked at compile time.
     */
    Object getTaskExistUpdateNewId(String taskId, Object recordSourceId, Object recordId, Object newRecordId);

    EbuilderInstallUpdateParams getEbuilderInstallCacheParams(String[] serviceArray, EbuilderInstallerStatus installerStatus);

    EbuilderInstallUpdateParams getEbuilderInstallUpdateParams(String[] serviceArray, EbuilderInstallerStatus installerStatus);

    /**
     * Takes the task id together with update parameters of the kind the two builders above return.
     */
    void clearInstallCheckCacheClear(Long taskId, EbuilderInstallUpdateParams installUpdateParams);

    List<String> clearInstallCusOnlyCheckKeyMap(EbuilderInstallerStatus installerStatus);

    List<String> clearInstallUpdateExistRecordLock(EbuilderInstallerStatus installerStatus);

    void cacheMultiDataMap(EbuilderInstallerStatus installerStatus,Map<String, List<Map<String, Object>>> dataMap,List<ExportConfig> configList);

    void cacheMutiIdMap(EbuilderInstallerStatus installerStatus,Map<String, Map<Object, Object>> idMap,List<ExportConfig> configList);

    void cacheOrgRelatedKey(EbuilderInstallerContext installerContext,Map<String, Map<Object, Object>> idMap, List<ExportConfig> configList);

    void cacheSubModuleCommonRecord(CommonRecordParams params);

    List<String> getSupplementCommonRecord(CommonRecordParams params);

    Set<String> getSupplementCommonRecordNew(CommonRecordParams params);

    /**
     * Three readers of supplementary common records share CommonRecordParams: one returns a list,
     * one a set, and this one sets grouped per string key.
     */
    Map<String, Set<String>> getTableSupplementCommonRecord(CommonRecordParams params);

    List<Map<String, Object>> filterTableCommonRecord(CommonRecordParams params);

    void checkTaskWithLongTime(String taskId);

    void cacheTableExecuteCommonRecord(CommonRecordParams params);

    void buildReverseJsonPriColumnTableMap(String jsonPriColumn, String imgField, String eid, Map<String, List<String>> defaultMap);

    Map<String, String> buildForeignMap(String originForeignKey, Map<String, Object> defaultValueMap);

    Map<String, List<String>> buildForeignTableMap(String originForeignKey);

    void buildReverseForeignTableMap(String originForeignKey, String eid, Map<String, List<String>> defaultMap);

    void setStatusCache(EbuilderInstallerContext installerContext, String status);

    void updateProcessCache(EbuilderInstallerContext installerContext, String progress);

    void updateProcessCache(EbuilderInstallerContext installerContext, String progress, InstallerProcessI18nEnum step);

    /**
     * The progress overloads differ only in the message: none, an i18n step enum, or a raw string.
     */
    void updateProcessCache(EbuilderInstallerContext installerContext, String progress, String msg);

    EbuilderInstallerRecordDetail buildInstallerDetail(EbuilderInstallerContext installerContext, ExportConfig exportConfig, int totalCount);

    void earlyEnd(EbuilderInstallerStatus installerStatus);

    void updateImg(Map fileIdMap, String imgField, Map<String, Object> record);

    void handleDisplayName(List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace);

    void handleDisplayName(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace);

    boolean cacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time);

    boolean cacheBigData(String taskId, boolean parseSupport, String moduleKey, String key, Object value, int time);

    /**
     * Reads by the same taskId, parseSupport, moduleKey and key as the two writers above, and
     * returns Object whichever writer stored the value. Only the writers take the int time.
     */
    Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key);

    void cacheRedisKey(RetryDataDTO retryDataDTO);

    List<String> getExistPkValueList(ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList);

    /**
     * Same pairing as handleJsonColumn: this overload takes the installer's own ExportConfig bean
     * instead of the common one.
     */
    List<String> getExistPkValueList(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList);

    Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext);

    /**
     * Adds ComQueryByIdParams to the lookup. The result holds one column map per string key.
     */
    Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext, ComQueryByIdParams params);

    Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext, List<ExportConfig> compareColumnQueryConfig, Map<String, Map<Object,Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList);

    /**
     * The long overload adds the id map, two more record maps, a boxed beforeFkReplace flag, a
     * reverse foreign table map and a list of eids, matching the argument set of
     * handleExistDataIdRelation.
     */
    Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext, List<ExportConfig> compareColumnQueryConfig, Map<String, Map<Object,Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList,Map<String, Map<Object,Object>> idMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid);

    /**
     * The caller supplies the comparison as a BiFunction from two record lists to an id map.
     */
    void compareSelfLoop(EbuilderInstallerContext installerContext, ExportConfig config, List<Map<String, Object>> tableNeedCompareData, String selfLoopField, List<String> pkList, String importType, BiFunction<List<Map<String, Object>>, List<Map<String, Object>>, Map<Object, Object>> function );

    void cacheMultiModuleDataMap(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList, Boolean beforeFkReplace, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, List<String> existsForeignUpdateRelEid);

    void compareUseFkFieldTableWithFkCompare(boolean compareColumnNoFkField, String eid, List<String> compareColumnList, Map<String, List<String>> fkTableMap, List<Map<String, Object>> tableNeedCompareData, List<String> existsForeignUpdateRelEid, Map<String, Map<Object, Object>> idMap);

    void cacheExistPKValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList);

    void addCachedExistPkValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList);

    /**
     * The two cache methods above and this lookup all work on the same pair of export config and
     * Long task id.
     */
    List<String> getExistPkValueList(ExportConfig exportConfig, Long taskId);

    Map<String, List<String>> batchQueryExistPkValueList(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap);

    void supplementCloudStorePaid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    /**
     * One overload covers whole data maps with their configs. The other covers a single record
     * with its field list, the same argument shape as builderEbAppid.
     */
    void supplementCloudStorePaid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record);

    /**
     * Takes the context's id map alongside the all-server id map, dynamic table, file and ecode id
     * maps, and returns a single map. preImportApp selects an EbuilderEcodeEnums value.
     */
    Map<Object, Object> handleEcodes(EbuilderInstallerContext installerContext , Map<String, Map<Object, Object>> idMap , Map<String, Map<Object, Object>> allServerIdMap , List<ExportConfig> configList, Map<Object, Object> dynamicTableMap , Map fileIdMap , Map<Object, Object> ecodeIdMap , EbuilderEcodeEnums preImportApp);

    /** Foreign keys replaced with the task's file id map. */
    default void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap) {
        // Delegates to the five-argument overload and leaves noDefaultValue unset. How a null file
        // id map is treated is decided there.
        handleForeignKey(dataMap, configList, installerContext, idMap, installerContext.getFileIdMap());
    }
}
