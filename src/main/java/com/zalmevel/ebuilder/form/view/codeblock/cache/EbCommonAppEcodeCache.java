/*
 * Wraps two app RPC calls that get or create an ecode id for an app. Their results are cached in
 * the EBUILDER_FORM module under appId. Each cache index combines a method-name prefix with appId,
 * tenantKey and employeeId. Both methods return null when appId is null or when the RPC result or
 * its data is null.
 */
package com.zalmevel.ebuilder.form.view.codeblock.cache;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbCommonAppEcodeCache {
    @Autowired
    private AppRestRPCService appRest;

    /**
     * A null appId skips the RPC entirely.
     */
    @WeaverCacheComInfo(cacheModule = "EBUILDER_FORM", cacheKey = "#appId", index = "{'getAppEcodeIdByAppId:',#appId,#tenantKey,#employeeId}", depict = "缓存EB列表的appEcodeId")
    public Long getAppEcodeIdByAppId(Long appId, Long employeeId, String tenantKey) {
        if (appId != null) {
            WeaResult<Long> ecodeIdResult = appRest.getOrCreateEcodeId(appId, employeeId, tenantKey);
            if (ecodeIdResult != null && ecodeIdResult.getData() != null) {
                return ecodeIdResult.getData();
            }
        }
        // A null appId and an empty RPC answer both end here, so callers cannot tell them apart.
        return null;
    }

    /**
     * Same flow as getAppEcodeIdByAppId, but it returns the whole AppEntity and has its own index
     * prefix.
     */
    @WeaverCacheComInfo(cacheModule = "EBUILDER_FORM", cacheKey = "#appId", index = "{'getOrCreateEcodeIdAndReturnApp:',#appId,#tenantKey,#employeeId}", depict = "缓存EB列表的AppEntity")
    public AppEntity getOrCreateEcodeIdAndReturnApp(Long appId, Long employeeId, String tenantKey) {
        if (appId != null) {
            WeaResult<AppEntity> ecodeIdResult = appRest.getOrCreateEcodeIdAndReturnApp(appId, employeeId, tenantKey);
            if (ecodeIdResult != null && ecodeIdResult.getData() != null) {
                return ecodeIdResult.getData();
            }
        }
        return null;
    }


}
