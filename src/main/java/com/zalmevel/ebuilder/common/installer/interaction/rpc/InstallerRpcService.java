/*
 * Declares the installer's remote operations: starting and polling imports, recording id map
 * pairs, rollback bookkeeping, conflict and link lookups, license checks, and queries on paid and
 * special apps. Every method wraps its answer in WeaResult except saveCacheForRetry,
 * updateCacheForRetry and supplementTransDatas, which return nothing, so callers get no status
 * back from those three. EbInstallUpdateUtils obtains the implementation as a Spring bean and
 * checks both the result and its data for null before using them.
 */
package com.zalmevel.ebuilder.common.installer.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.IeLinkIdDetailDTO;
import com.zalmevel.common.ei.bean.IeSpecialLink;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.EbLicenseParam;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerCommonMap;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerNewMap;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderTransAppParam;
import com.zalmevel.ebuilder.common.installer.common.bean.IeConflictRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportParam;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerResult;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfo;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfoDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.PaidAppParams;
import com.zalmevel.ebuilder.common.installer.common.bean.PaidAppTenantParams;
import com.zalmevel.ebuilder.common.installer.common.bean.SilentImportParam;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerExecuteSqlDto;
import com.zalmevel.ebuilder.common.installer.dto.EiDynamicTableMappingDTO;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.dto.RetryDataDTO;
import com.zalmevel.ebuilder.common.installer.dto.SpAppDto;
import com.zalmevel.ebuilder.common.installer.dto.license.EbuilderSpecialModelLicenseCodeDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InstallerRpcService {
    WeaResult<String> importRpc(ImportParam importParam);

    WeaResult<ImportParam> silentImportRpc(SilentImportParam silentImport);

    /**
     * The status comes back as a loose map of named values rather than a typed bean, with the task
     * id passed as a Long.
     */
    WeaResult<Map<String, Object>> importStatus(Long taskId);

    WeaResult<String> saveImportRecord(EbuilderInstallerCommonMap installerCommonMap);

    WeaResult<String> getImportRecord(String tenantKey, String ietype, String eid, String oldId);

    WeaResult<String> saveNewMapRecord(EbuilderInstallerNewMap installerNewMap);

    /**
     * Sends a whole map of string pairs in one call. It is the only map-record method that also
     * carries an employee id.
     */
    WeaResult<String> batchSaveNewMapRecord(Long employeeId, String tenantKey, String ietype, String eid, Map<String, String> map);

    WeaResult<String> getNewMapRecord(String tenantKey, String ietype, String eid, String oldId);

    /**
     * Batch form of getNewMapRecord: it takes a list of old ids and answers with one string map
     * instead of one call per id.
     */
    WeaResult<Map<String, String>> batchGetNewMapRecord(String tenantKey, String ietype, String eid, List<String> oldId);

    WeaResult<String> saveRollbackInfo(InstallerRollbackInfo rollbackInfo);

    WeaResult<String> saveRollbackDetail(InstallerRollbackInfoDetail rollbackInfoDetail);

    /**
     * Second way to save a rollback detail: the caller names a cache module and key instead of
     * passing the detail bean.
     */
    WeaResult<String> saveRollbackDetail(String cacheModule, String cacheKey);

    WeaResult<String> updateRollbackStatus(InstallerRollbackInfo rollbackInfo);

    WeaResult<List<InstallerRollbackInfo>> getRollbackBaseInfo(Long taskId, String newExportId, String serviceName);

    WeaResult<List<InstallerRollbackInfoDetail>> getRollbackDetail(Long rollbackInfoId, String eid);

    /**
     * Returns only the detail ids. Each detail can then be loaded through getRollbackDetailById,
     * or as a String through its cache form.
     */
    WeaResult<List<Long>> getRollbackDetailIds(Long rollbackInfoId, String eid);

    WeaResult<InstallerRollbackInfoDetail> getRollbackDetailById(Long id);

    WeaResult<String> getRollbackDetailByIdCache(Long id);

    WeaResult<List<String>> getReferEids(Long rollbackInfoId);

    /**
     * taskId is a String here, while the status and rollback lookups above take it as a Long.
     */
    WeaResult<List<IeConflictRecord>> getIeConflictRecordInfo(String taskId, String updateExportId, String moduleName);

    WeaResult<String> updateNewMapRecord(String tenantKey, String ietype, String eid, String oldId, String newId);

    /**
     * otherParam carries extra lookup keys, and the answer is a string map rather than a single
     * id.
     */
    WeaResult<Map<String, String>> fetchCurrentId(String tenantKey, Long appId, String serviceName, String tableName, String sourceId, Map<String, String> otherParam);

    WeaResult<String> getDataMap(String tenantKey, String moduleName, String exportId, String taskId, String dataType);

    WeaResult<Boolean> deleteDataMap(String tenantKey, String moduleName, String exportId, String taskId);

    WeaResult<List<ExportConfig>> getExportConfigList(String serviceName, String ieType);

    WeaResult<Map<String, Object>> transEbuilderApp(EbuilderTransAppParam param);

    WeaResult<Map<String, String>> queryExistUpdateIdMapBySourceId(String tenantKey, String ietype, String tableName, List<String> sourceId);

    /**
     * Same lookup as the overload above, narrowed further by the new export id.
     */
    WeaResult<Map<String, String>> queryExistUpdateIdMapBySourceId(String tenantKey, String ietype, String tableName, List<String> sourceId, String newExportId);

    void saveCacheForRetry(RetryDataDTO retryDataDTO);

    void updateCacheForRetry(RetryDataDTO retryDataDTO);

    WeaResult<Boolean> triggerRollBack(Long taskId);

    WeaResult<List<Map<String, Object>>> getInstallationTenanKey(Long appid);

    WeaResult<List<Map<String, Object>>> getTenantKeyIsInstallation(Long appid, String tenantKey);

    WeaResult<Map<String, Map<Object, Object>>> queryLinkReplaceIdMap(Set<String> rootIdSet, Map<String, List<IeLinkIdDetailDTO>> linkDetailMap, Map<String, List<IeSpecialLink>> specialLinkMap,String taskId);

    /**
     * Overloads differ in scope: the first is keyed by a set of root ids, the second by the old
     * export id and service name. Both take the link detail and special link maps and return
     * nested maps per string key.
     */
    WeaResult<Map<String, Map<Object, Object>>> queryLinkReplaceIdMap(Map<String, List<IeLinkIdDetailDTO>> linkDetailMap, Map<String, List<IeSpecialLink>> specialLinkMap,String oldExportId, String serviceName,String taskId);

    WeaResult<List<IeLinkIdDTO>> queryFuzzyNotReplaceLinkConfig(String taskId, String oldExportId,String serviceName);

    WeaResult<Boolean> saveInstallerExecuteSqlRecord(EbuilderInstallerExecuteSqlDto executeSqlDto);

    WeaResult<Boolean> checkLicenseForEb(String path, String license);

    /**
     * License check either as a path and license pair or as one parameter bean.
     */
    WeaResult<Boolean> checkLicenseForEb(EbLicenseParam ebLicenseParam);

    WeaResult<Map<String, Map<Object, Object>>> getHistoryIdMap(Map<String, Object> queryParams);

    /**
     * EbInstallUpdateUtils sends this a query with tenantKey, ieType, serviceName, exportId and
     * taskId, then merges the returned lists by table into its current-environment mapping.
     */
    WeaResult<Map<String, List<IdMappingRecordDTO>>> getIdMappingMap(Map<String, Object> queryParams);

    WeaResult<SpAppDto> querySpCommitVersion(Long appId);

    WeaResult<Map<String, String>> querySpLicenseCode(Long appId);

    WeaResult<String> getSpAppName(String licenseCode);

    WeaResult<Boolean> queryFunctionSwitch(Map<String, Object> queryParams);

    WeaResult<Boolean> saveOrUpdateFuncSwitchInfo(Map<String, Object> funcSwitchInfo);

    /**
     * Returns nothing, so a caller cannot learn from the call whether the supplementary data was
     * taken.
     */
    void supplementTransDatas(Map<String, Map<String, List<Object>>> toSupplementTransDatas, Long exportId, Long taskId);

    WeaResult<Map<String, Map<String, Map<String, Object>>>> parseRoleData(Map<String, String> authMap);

    WeaResult<List<Map<String, Object>>> queryIdMap(Long taskId, String newExportId, String serviceName);

    WeaResult<List<EbuilderInstallerStatus>> queryInstallerData(Long taskId, String newExportId, String serviceName);

    WeaResult<Map<Long, List<String>>> queryCanUpdateApp(Long csAppId, Long fileId, String tenantKey, String ieType);

    /**
     * Batch form of queryCanUpdateApp, with one string map per request in place of separate
     * arguments.
     */
    WeaResult<Map<Long, List<String>>> batchQueryCanUpdateApp(List<Map<String,String>> mapList);

    WeaResult<Map<String, List<String>>> queryIeVersionINfo(String tenantKey, String ieType);

    WeaResult<Boolean> saveInstallerStatus(EbuilderInstallerStatus ebuilderInstallerStatus);

    WeaResult<List<InstallerResult>> queryInstallerByTenant(String tenantKey, String ieType);

    WeaResult<Map<Long, String>> queryPaidAppStatus(PaidAppParams paidAppParams);

    WeaResult<Boolean> savePaidAppTenantInfo(PaidAppTenantParams paidAppTenantParams);

    WeaResult<List<Long>> filterImportAppIds(List<Long> appIds);

    /**
     * Takes the export and task ids as Strings, unlike queryImportTableNameIdMData below, which
     * takes them as Longs.
     */
    WeaResult<List<EiDynamicTableMappingDTO>> queryDynamicTableMapping(String newExportId, String moduleName,String taskId, Map<String,String> otherParams);

    WeaResult<String> queryIeVersionINfoByAppid(String appId);

    WeaResult<List<EbuilderSpecialModelLicenseCodeDTO>> getSpAppNames(List<String> licenseCodeList);

    WeaResult<List<Map>> getCloudAppAccessCount(List<String> licenseCodeList);

    WeaResult<Map<Object, Object>> queryImportTableNameIdMData(Long taskId, Long exportId, String serviceName, List<String> tableNames);

    WeaResult<Map<String, String>> queryImportTableNameMapping(String tenantKey, String appId, List<String> oldTableNames);

    WeaResult<Boolean> updateDetailRollStatus(Long batchNum);

    WeaResult<Map<Long, String>> querySpAppByTenantKey(String tenantKey);
}
