/*
 * Fetches the watermark entity for a target, choosing between a per-application RPC client and the
 * injected default AppRest client. getWatermark first asks isPublishApp whether the appId appears
 * among the publish runtime app ids in the publishkit base config. If it does, an AppRest proxy
 * for that appId is built through PublishKitRuntimeUtil; otherwise the appRest reference is used.
 * Both paths unwrap WeaResult.getData, and failures are logged and turned into null or false
 * rather than thrown.
 */
package com.zalmevel.ebuilder.app.api.rest.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCache;
import com.zalmevel.ebuilder.app.api.rest.AppRest;
import com.zalmevel.ebuilder.common.module.app.entity.AppWatermarkEntity;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class AppCacheUtil {
    private static final Logger log = LoggerFactory.getLogger(AppCacheUtil.class);

    public static final String EBUILDER_APP_MODULE = "EBUILDER_APP";
    public static final String EBUILDER_APP_WATERMARK_CACHE = "EBUILDER_APP_WATERMARK_CACHE";

    @RpcReference
    private AppRest appRest;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    /**
     * getWatermark
     * 根据应用获取水印
     *
     * @param appId      应用Id
     * @param targetId   目标Id
     * @param targetType 目标类型
     * @param tenantKey  tenantKey
     */
    @WeaverCache(cacheModule = EBUILDER_APP_MODULE, cacheKey = EBUILDER_APP_WATERMARK_CACHE, index = "#targetId", depict = "应用水印")
    public AppWatermarkEntity getWatermark(Long appId, Long targetId, String targetType, String tenantKey) {
        try {
            final WeaResult<AppWatermarkEntity> result;
            if (isPublishApp(appId)) {
                result = publishKitRuntimeUtil.buildRpcServiceNoDefaultGroup(AppRest.class, Long.toString(appId)).getWatermark(targetId, targetType, tenantKey);
            } else {
                result = appRest.getWatermark(targetId, targetType, tenantKey);
            }
            return result.getData();
        } catch (Exception e) {
            log.error("getWatermark exception", e);
            return null;
        }
    }

    /**
     * Ids are compared as decimal strings, e.g. appId 42 matches the entry "42". A null or -1
     * appId, a missing list, or any config error all give false, which sends the call to the
     * default appRest.
     */
    private boolean isPublishApp(Long appId) {
        try {
            if (appId == null || -1 == appId) {
                return false;
            }
            final List<String> appIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
            if (appIds == null) {
                return false;
            }
            return appIds.contains(Long.toString(appId));
        } catch (Exception e) {
            log.error("com.zalmevel.ebuilder.app.api.rest.util#isPublishApp error", e);
        }
        return false;
    }
}
