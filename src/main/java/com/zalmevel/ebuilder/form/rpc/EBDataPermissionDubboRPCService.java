/*
 * Forwards data-permission reset and its log writes to EBDataPermissionDubboService. The target
 * comes only from the inherited getRealRpcService, since there is no injected field, with the
 * named group "ebuilderform" as default. The reset resolves with the app id as key, and both log
 * calls resolve with an explicit null key.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.permission.EBDataPermissionDubboService;
import com.zalmevel.ebuilder.form.client.service.permission.PermissionContext;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import org.springframework.stereotype.Component;

/**
 * @desc 数据权限重设的操作
 */
@Component
public class EBDataPermissionDubboRPCService extends EbAbstractRPCService {

    /**
     * @param appId
     * @param permissionContext
     * @param isSingle
     * @param permissionConfigId
     */
    public void resetPermissionWithOutThread(Long appId,PermissionContext permissionContext, boolean isSingle, Long permissionConfigId) {
        // appId only selects the target and is not forwarded; the reset itself receives the
        // context, the single flag and the config id.
        EBDataPermissionDubboService ebDataPermissionDubboService = (EBDataPermissionDubboService) getRealRpcService(appId);
        ebDataPermissionDubboService.resetPermissionWithOutThread(permissionContext,isSingle,permissionConfigId);
    }

    /**
     * @param permissionContext
     * @param tenantCacheKey
     * @param isSingle
     * @param permissionConfigId
     * @param key
     */
    public void writeLog(PermissionContext permissionContext, String tenantCacheKey, boolean isSingle, Long permissionConfigId, String key) {
        // Explicit null key, so the log write is not tied to an app; tenantCacheKey and key are
        // passed through for the remote side to use.
        EBDataPermissionDubboService ebDataPermissionDubboService = (EBDataPermissionDubboService) getRealRpcService(null);
        ebDataPermissionDubboService.writeLog(permissionContext,tenantCacheKey,isSingle,permissionConfigId,key);
    }

    /**
     * @param permissionContext
     * @param tenantCacheKey
     * @param key
     * @param status
     * @param errMessage
     */
    public void updateLog(PermissionContext permissionContext, String tenantCacheKey, String key, int status, String errMessage) {
        // Same null-keyed resolution as writeLog; status and errMessage are forwarded unchanged.
        EBDataPermissionDubboService ebDataPermissionDubboService = (EBDataPermissionDubboService) getRealRpcService(null);
        ebDataPermissionDubboService.updateLog( permissionContext, tenantCacheKey,key, status, errMessage);
    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) EBDataPermissionDubboService.class;
    }

    @Override
    protected String getDefaultGroup() {
        // Named default group, unlike the empty group returned by AppRestRPCService and
        // ComponentRestRPCService.
        return "ebuilderform";
    }
}
