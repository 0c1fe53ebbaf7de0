package com.zalmevel.ebuilder.form.client.service.permission;

/**
 * Rebuilds data permissions of form objects and logs the rebuild (RPC group ebuilderform).
 */
public interface EBDataPermissionDubboService {

    /**
     * Takes the same isSingle and permissionConfigId as PermissionSdkService.resetPermission; the
     * other inputs come in one PermissionContext.
     */
    void resetPermissionWithOutThread(PermissionContext permissionContext, boolean isSingle, Long permissionConfigId);

    void writeLog(PermissionContext permissionContext, String tenantCacheKey, boolean isSingle, Long permissionConfigId, String key);

    void updateLog(PermissionContext permissionContext, String tenantCacheKey, String key, int status, String errMessage);
}
