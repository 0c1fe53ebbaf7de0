/*
 * Exposes static methods whose signatures name import, mapping and rollback operations, but whose
 * bodies read at most one argument. importStatus returns the task id as text, fetchCurrentId
 * returns the appId as text, and every other method returns EBBusinessUtil.getDefaultBusinessId().
 * No state is held, so the methods may be called in any order.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.common.installer.interaction.rpc;

import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerCommonMap;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerNewMap;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportParam;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfo;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfoDetail;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.Map;

/**
 * 接口服务
 */
public class InstallerRpcService {

  public static String importRpc(ImportParam importParam) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String importStatus(Long taskId) {
    // A null taskId yields the text "null" rather than an exception, because a Long argument
    // selects the String.valueOf(Object) overload.
    return String.valueOf(taskId);
  }

  public static String saveImportRecord(EbuilderInstallerCommonMap installerCommonMap) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getImportRecord(String tenantKey, String ietype, String eid, String oldId) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String saveNewMapRecord(EbuilderInstallerNewMap installerNewMap) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getNewMapRecord(String tenantKey, String ietype, String eid, String oldId) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String saveRollbackInfo(InstallerRollbackInfo rollbackInfo) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String saveRollbackDetail(InstallerRollbackInfoDetail rollbackInfoDetail) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * This overload takes a cache module and key instead of a detail bean, and it returns the same
   * default id.
   */
  public static String saveRollbackDetail(String cacheModule, String cacheKey) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String updateRollbackStatus(InstallerRollbackInfo rollbackInfo) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getRollbackBaseInfo(Long taskId, String newExportId, String serviceName) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getRollbackDetail(Long rollbackInfoId, String eid) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getRollbackDetailIds(Long rollbackInfoId, String eid) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getRollbackDetailById(Long id) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getRollbackDetailByIdCache(Long id) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  public static String getReferEids(Long rollbackInfoId) {
    return EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * Only appId shapes the result, and a null appId likewise becomes "null"; tenantKey,
   * serviceName, tableName, sourceId and otherParam have no effect.
   */
  public static String fetchCurrentId(String tenantKey, Long appId, String serviceName, String tableName, String sourceId, Map<String, String> otherParam) {
    return String.valueOf(appId);
  }
}
