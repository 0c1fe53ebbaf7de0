/*
 * Implements InstallerRpcService with fixed answers that reach no storage or remote service. No
 * method reads its arguments, and the class keeps no state besides the static logger. Most methods
 * return null, so a caller that dereferences the result without a check gets a
 * NullPointerException. batchGetNewMapRecord alone returns a success, holding an empty map. A
 * later group logs a line marking a degraded call and returns WeaResult.fail with code 500 and a
 * default value. The void retry and supplement methods do nothing beyond an optional log.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultInstallerRpcService implements InstallerRpcService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultInstallerRpcService.class);

    /**
     * The method returns null without reading importParam. Nothing is imported, and the caller
     * receives no WeaResult at all. silentImportRpc behaves the same way.
     */
    @Override
    public WeaResult<String> importRpc(ImportParam importParam) {
        return null;
    }

    @Override
    public WeaResult<ImportParam> silentImportRpc(SilentImportParam silentImport) {
        return null;
    }

    /**
     * Any taskId, including null, gets null back, so a caller asking for status never gets a map
     * to read.
     */
    @Override
    public WeaResult<Map<String, Object>> importStatus(Long taskId) {
        return null;
    }

    /**
     * The save calls for import records and new-map records return null and keep nothing. A later
     * getImportRecord or getNewMapRecord call here therefore finds nothing either.
     */
    @Override
    public WeaResult<String> saveImportRecord(EbuilderInstallerCommonMap installerCommonMap) {
        return null;
    }

    @Override
    public WeaResult<String> getImportRecord(String tenantKey, String ietype, String eid, String oldId) {
        return null;
    }

    @Override
    public WeaResult<String> saveNewMapRecord(EbuilderInstallerNewMap installerNewMap) {
        return null;
    }

    @Override
    public WeaResult<String> batchSaveNewMapRecord(Long employeeId, String tenantKey, String ietype, String eid, Map<String, String> map) {
        return null;
    }

    @Override
    public WeaResult<String> getNewMapRecord(String tenantKey, String ietype, String eid, String oldId) {
        return null;
    }

    /**
     * This is the only method here that returns a success. The map is empty whatever the oldId
     * list holds, so every old id looks unmapped. For example, with oldId ["a","b"], both get("a")
     * and get("b") on the returned map give null.
     */
    @Override
    public WeaResult<Map<String, String>> batchGetNewMapRecord(String tenantKey, String ietype, String eid, List<String> oldId) {
        return WeaResult.success(new HashMap<>());
    }

    /**
     * The rollback save and update methods return null. So do all rollback reads down to
     * getReferEids, so no rollback info written through this class can be read back.
     */
    @Override
    public WeaResult<String> saveRollbackInfo(InstallerRollbackInfo rollbackInfo) {
        return null;
    }

    @Override
    public WeaResult<String> saveRollbackDetail(InstallerRollbackInfoDetail rollbackInfoDetail) {
        return null;
    }

    /**
     * This overload is keyed by cache module and cache key. Like the object form above, it records
     * nothing and returns null.
     */
    @Override
    public WeaResult<String> saveRollbackDetail(String cacheModule, String cacheKey) {
        return null;
    }

    @Override
    public WeaResult<String> updateRollbackStatus(InstallerRollbackInfo rollbackInfo) {
        return null;
    }

    @Override
    public WeaResult<List<InstallerRollbackInfo>> getRollbackBaseInfo(Long taskId, String newExportId, String serviceName) {
        return null;
    }

    @Override
    public WeaResult<List<InstallerRollbackInfoDetail>> getRollbackDetail(Long rollbackInfoId, String eid) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> getRollbackDetailIds(Long rollbackInfoId, String eid) {
        return null;
    }

    @Override
    public WeaResult<InstallerRollbackInfoDetail> getRollbackDetailById(Long id) {
        return null;
    }

    @Override
    public WeaResult<String> getRollbackDetailByIdCache(Long id) {
        return null;
    }

    @Override
    public WeaResult<List<String>> getReferEids(Long rollbackInfoId) {
        return null;
    }

    @Override
    public WeaResult<List<IeConflictRecord>> getIeConflictRecordInfo(String taskId, String updateExportId, String moduleName) {
        return null;
    }

    @Override
    public WeaResult<String> updateNewMapRecord(String tenantKey, String ietype, String eid, String oldId, String newId) {
        return null;
    }

    /**
     * fetchCurrentId ignores tenantKey, appId, table and sourceId and returns null. The caller
     * gets no map of current ids.
     */
    @Override
    public WeaResult<Map<String, String>> fetchCurrentId(String tenantKey, Long appId, String serviceName, String tableName, String sourceId, Map<String, String> otherParam) {
        return null;
    }

    @Override
    public WeaResult<String> getDataMap(String tenantKey, String moduleName, String exportId, String taskId, String dataType) {
        return null;
    }

    /**
     * The method returns null rather than true or false, so the caller cannot learn from the value
     * whether a data map was removed.
     */
    @Override
    public WeaResult<Boolean> deleteDataMap(String tenantKey, String moduleName, String exportId, String taskId) {
        return null;
    }

    @Override
    public WeaResult<List<ExportConfig>> getExportConfigList(String serviceName, String ieType) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> transEbuilderApp(EbuilderTransAppParam param) {
        return null;
    }

    @Override
    public WeaResult<Map<String, String>> queryExistUpdateIdMapBySourceId(String tenantKey, String ietype, String tableName, List<String> sourceId) {
        return null;
    }

    @Override
    public WeaResult<Map<String, String>> queryExistUpdateIdMapBySourceId(String tenantKey, String ietype, String tableName, List<String> sourceId, String newExportId) {
        return null;
    }

    /**
     * The retry-cache methods end with a bare return. The retry data passed in is not stored, and
     * nothing tells the caller that it was not.
     */
    @Override
    public void saveCacheForRetry(RetryDataDTO retryDataDTO) {
        return;
    }

    @Override
    public void updateCacheForRetry(RetryDataDTO retryDataDTO) {
        return;
    }

    /**
     * The method returns null rather than a Boolean, so a caller cannot tell from the value
     * whether a rollback ran and must null-check first.
     */
    @Override
    public WeaResult<Boolean> triggerRollBack(Long taskId) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getInstallationTenanKey(Long appid) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getTenantKeyIsInstallation(Long appid, String tenantKey) {
        return null;
    }

    /**
     * The method logs a warning before returning null. This method and the two after it are the
     * only ones in the class that log at warn level.
     */
    @Override
    public WeaResult<Map<String, Map<Object, Object>>> queryLinkReplaceIdMap(Set<String> rootIdSet, Map<String, List<IeLinkIdDetailDTO>> linkDetailMap, Map<String, List<IeSpecialLink>> specialLinkMap,String taskId) {
        logger.warn("全局id替换 - queryLinkReplaceIdMap - 发生降级");
        return null;
    }

    /**
     * This overload takes oldExportId and serviceName instead of rootIdSet. It behaves the same,
     * with its own warning text.
     */
    @Override
    public WeaResult<Map<String, Map<Object, Object>>> queryLinkReplaceIdMap(Map<String, List<IeLinkIdDetailDTO>> linkDetailMap, Map<String, List<IeSpecialLink>> specialLinkMap,String oldExportId, String serviceName,String taskId) {
        logger.warn("全局id替换 - queryLinkReplaceIdMap V2版本 - 发生降级");
        return null;
    }

    @Override
    public WeaResult<List<IeLinkIdDTO>> queryFuzzyNotReplaceLinkConfig(String taskId, String oldExportId,String serviceName) {
        logger.warn("全局id替换 - queryFuzzyNotReplaceLinkConfig - 发生降级");
        return null;
    }

    /**
     * The method logs at info level and still returns null, unlike the license checks below, which
     * return a failure object.
     */
    @Override
    public WeaResult<Boolean> saveInstallerExecuteSqlRecord(EbuilderInstallerExecuteSqlDto executeSqlDto) {
        logger.info("保存迁入执行sql - saveInstallerExecuteSqlRecord - 发生降级");
        return null;
    }

    /**
     * Both license checks return WeaResult.fail with code 500 and false as the value, so a license
     * is never reported valid here. The words path and license appear only as fixed log text; the
     * argument values are not logged.
     */
    @Override
    public WeaResult<Boolean> checkLicenseForEb(String path, String license) {
        logger.info("校验eb license - checkLicenseForEb - path, license - 发生降级");
        return WeaResult.fail(500, "checkLicenseForEb - sentinel ", false, false);
    }

    @Override
    public WeaResult<Boolean> checkLicenseForEb(EbLicenseParam ebLicenseParam) {
        logger.info("校验eb license - checkLicenseForEb - ebLicenseParam - 发生降级");
        return WeaResult.fail(500, "checkLicenseForEb - ebLicenseParam - sentinel ", false, false);
    }

    /**
     * The history id map, id mapping map and the SP version, license code and app name lookups all
     * return null. None of them yields a mapping or a name.
     */
    @Override
    public WeaResult<Map<String, Map<Object, Object>>> getHistoryIdMap(Map<String, Object> queryParams) {
        return null;
    }

    @Override
    public WeaResult<Map<String, List<IdMappingRecordDTO>>> getIdMappingMap(Map<String, Object> queryParams) {
        return null;
    }

    @Override
    public WeaResult<SpAppDto> querySpCommitVersion(Long appId) {
        return null;
    }

    @Override
    public WeaResult<Map<String, String>> querySpLicenseCode(Long appId) {
        return null;
    }

    @Override
    public WeaResult<String> getSpAppName(String licenseCode) {
        return null;
    }

    /**
     * The switch query and the switch save both fail with code 500 and false. A switch is never
     * reported, and a save never reports success.
     */
    @Override
    public WeaResult<Boolean> queryFunctionSwitch(Map<String, Object> queryParams) {
        logger.info("installer-rpc,queryFunctionSwitch-发生降级");
        return WeaResult.fail(500, "method queryFunctionSwitch call fail", false, false);
    }

    @Override
    public WeaResult<Boolean> saveOrUpdateFuncSwitchInfo(Map<String, Object> funcSwitchInfo) {
        logger.info("installer-rpc,saveOrUpdateFuncSwitchInfo-发生降级");
        return WeaResult.fail(500, "method saveOrUpdateFuncSwitchInfo call fail", false, false);
    }

    /**
     * This method is void, so its only effect is the info log. The supplied trans data, exportId
     * and taskId are ignored.
     */
    @Override
    public void supplementTransDatas(Map<String, Map<String, List<Object>>> toSupplementTransDatas, Long exportId, Long taskId) {
        logger.info("installer-rpc,supplementTransDatas-发生降级");
    }

    /**
     * The method fails with code 500 but carries an empty map instead of null. A caller that reads
     * the value without checking the code can still iterate it without a NullPointerException.
     */
    @Override
    public WeaResult<Map<String, Map<String, Map<String, Object>>>> parseRoleData(Map<String, String> authMap) {
        logger.info("installer-rpc,parseRoleData-发生降级");
        return WeaResult.fail(500, "method saveOrUpdateFuncSwitchInfo call fail", new HashMap<>(), false);
    }

    @Override
    @Deprecated
    public WeaResult<List<Map<String, Object>>> queryIdMap(Long taskId, String newExportId, String serviceName) {
        return null;
    }

    @Override
    public WeaResult<List<EbuilderInstallerStatus>> queryInstallerData(Long taskId, String newExportId, String serviceName) {
        return null;
    }

    /**
     * From here to the end, every method returns a failure object with code 500, except
     * saveInstallerStatus, which returns null. The fourth argument is false in some methods and
     * true in others: queryCanUpdateApp passes false, while queryPaidAppStatus passes true.
     */
    @Override
    public WeaResult<Map<Long, List<String>>> queryCanUpdateApp(Long csAppId, Long fileId, String tenantKey, String ieType) {
        logger.info("installer-rpc,queryInstallerByTenant-发生降级");
        return WeaResult.fail(500, "method queryCanUpdateApp call fail", null, false);
    }

    @Override
    public WeaResult<Map<Long, List<String>>> batchQueryCanUpdateApp(List<Map<String,String>> mapList) {
        logger.info("installer-rpc,queryInstallerByTenant-发生降级");
        return WeaResult.fail(500, "method batchQueryCanUpdateApp call fail", null, false);
    }

    @Override
    public WeaResult<Map<String, List<String>>> queryIeVersionINfo(String tenantKey, String ieType) {
        logger.info("installer-rpc,queryIeVersionINfo-发生降级");
        return WeaResult.fail(500, "method queryIeVersionINfo call fail", null, false);
    }


    /**
     * The method logs like its neighbours but returns null instead of a failure. A caller that
     * checks only for a fail code will not see one and will hit the null.
     */
    @Override
    public WeaResult<Boolean> saveInstallerStatus(EbuilderInstallerStatus ebuilderInstallerStatus) {
        logger.info("installer-rpc,saveInstallerStatus-发生降级");
        return null;
    }


    @Override
    public WeaResult<List<InstallerResult>> queryInstallerByTenant(String tenantKey, String ieType) {
        logger.info("installer-rpc,queryInstallerByTenant-发生降级");
        return WeaResult.fail(500, "method queryInstallerByTenant call fail", null, false);
    }


    /**
     * The failure carries an empty map as its value, unlike most failures below, which carry null.
     */
    @Override
    public WeaResult<Map<Long, String>> queryPaidAppStatus(PaidAppParams paidAppParams) {
        logger.info("installer-rpc,queryPaidAppStatus-发生降级");
        return WeaResult.fail(500, "method queryPaidAppStatus call fail", new HashMap<>(), true);
    }

    @Override
    public WeaResult<Boolean> savePaidAppTenantInfo(PaidAppTenantParams paidAppTenantParams) {
        logger.info("installer-rpc,savePaidAppTenantInfo-发生降级");
        return WeaResult.fail(500, "method savePaidAppTenantInfo call fail", false, true);
    }

    /**
     * The value is null, so a caller that ignores the 500 code and uses the list gets a
     * NullPointerException rather than an empty filtered list.
     */
    @Override
    public WeaResult<List<Long>> filterImportAppIds(List<Long> appIds) {
        logger.info("installer-rpc,filterImportAppIds-发生降级");
        return WeaResult.fail(500, "method filterImportAppIds call fail", null, true);
    }

    @Override
    public WeaResult<List<EiDynamicTableMappingDTO>> queryDynamicTableMapping(String newExportId, String moduleName,String taskId, Map<String,String> otherParams) {
        logger.info("installer-rpc,queryDynamicTableMappingByExportId-发生降级");
        return WeaResult.fail(500, "method queryDynamicTableMappingByExportId call fail", null, true);
    }

    @Override
    public WeaResult<String> queryIeVersionINfoByAppid(String appId) {
        logger.info("installer-rpc,queryIeVersionINfoByAppid-发生降级");
        return WeaResult.fail(500, "method queryIeVersionINfoByAppid call fail", null, false);
    }

    @Override
    public WeaResult<List<EbuilderSpecialModelLicenseCodeDTO>> getSpAppNames(List<String> licenseCodeList) {
        logger.info("installer-rpc,getSpAppNames-发生降级");
        return WeaResult.fail(500, "method getSpAppNames call fail", null, true);
    }

    @Override
    public WeaResult<List<Map>> getCloudAppAccessCount(List<String> licenseCodeList) {
        logger.info("installer-rpc,getCloudAppAccessCount-发生降级");
        return WeaResult.fail(500, "method getCloudAppAccessCount call fail", null, true);
    }

    @Override
    public WeaResult<Map<Object, Object>> queryImportTableNameIdMData(Long taskId, Long exportId, String serviceName, List<String> tableNames) {
        logger.info("installer-rpc,queryImportIdMByTaskId-发生降级");
        return WeaResult.fail(500, "method queryImportIdMByTaskId call fail", null, true);
    }

    /**
     * The failure message here names a different method than this one, so the log line and the
     * message text do not match when tracing a call.
     */
    @Override
    public WeaResult<Map<String, String>> queryImportTableNameMapping(String tenantKey, String appId, List<String> oldTableNames) {
        logger.info("installer-rpc,queryImportTableNameMapping-发生降级");
        return WeaResult.fail(500, "method queryImportIdMByTaskId call fail", null, true);
    }

    /**
     * The method fails with false as its value, the same shape as savePaidAppTenantInfo.
     */
    @Override
    public WeaResult<Boolean> updateDetailRollStatus(Long batchNum) {
        logger.info("installer-rpc,updateDetailRollStatus-发生降级");
        return WeaResult.fail(500, "method updateDetailRollStatus call fail", false, true);
    }

    @Override
    public WeaResult<Map<Long, String>> querySpAppByTenantKey(String tenantKey) {
        logger.info("installer-rpc,querySpAppByTenantKey-发生降级");
        return WeaResult.fail(500, "method querySpAppByTenantKey call fail", null, true);
    }
}
