/*
 * Looks up the watermark settings of an app object from the cached AppWatermarkEntity for the
 * caller's tenant. All three lookups use the same gate: the entity exists, enableWatermark is 1,
 * its scope list is not empty, and the requested scope matches. getViewWaterMark tests the
 * effectiveScope string for "VIEW" and logs any error, returning whatever map it has built;
 * getWaterMark returns an empty WaterMarkRes on a miss, and getAppWaterMark returns null. When
 * isSys is 1, getViewWaterMark and getWaterMark replace the entity's config with the tenant-wide
 * system settings as JSON, while getAppWaterMark keeps the entity's own config.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.app.api.rest.util.AppCacheUtil;
import com.zalmevel.ebuilder.common.module.app.entity.AppWatermarkEntity;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.WaterMarkRes;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.service.configuration.RemoteConfigurationService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WaterMarkUtil {
    private static final Logger log = LoggerFactory.getLogger(WaterMarkUtil.class);

    @Autowired
    private AppCacheUtil appCacheUtil;

    @RpcReference
    private RemoteConfigurationService remoteConfigurationService;

    public Map<String, Object> getViewWaterMark(Long id, String type, SimpleEmployee user, String appId) {
        Map<String, Object> result = new HashMap<>();
        try {
            AppWatermarkEntity watermark = appCacheUtil.getWatermark(Util.getLongValue(appId), id, type, user.getTenantKey());
            if (Objects.nonNull(watermark)
                    && watermark.getEnableWatermark() == 1
                    && Util.isNotEmpty(watermark.getEffectiveScopeList())
                    && StringUtils.contains(watermark.getEffectiveScope(), "VIEW")) {
                result.put("isSys", watermark.getIsSys());
                // The entity config is stored first and replaced only for system watermarks. If
                // getSystemWatermark throws, the catch below returns the map with isSys and the
                // entity config still set.
                result.put("config", watermark.getConfig());
                // 是否系统水印 1 系统 0自定义
                if (watermark.getIsSys() == 1) {
                    Map<String, String> systemWatermark = getSystemWatermark(user);
                    result.put("config", JSONObject.toJSONString(systemWatermark));
                }
            }
        } catch (Exception e) {
            log.error("objId: {}, get watermark error!e:", id, e);
        }
        return result;
    }

    public WaterMarkRes getWaterMark(Long id, String type, SimpleEmployee user, String scope, String appId) {
        WaterMarkRes waterMarkRes = new WaterMarkRes();
        // A null user or an empty id, type or scope stops the lookup with an AppException instead
        // of returning an empty result.
        if (!checkParams(id, type, user, scope)) {
            throw new AppException(SystemEnv.getHtmlLabelName(189999, "\u7f3a\u5c11\u76ee\u6807\u53c2\u6570"));
        }

        AppWatermarkEntity watermark = appCacheUtil.getWatermark(Util.getLongValue(appId), id, type, user.getTenantKey());
        if (Objects.nonNull(watermark)
                && watermark.getEnableWatermark() == 1
                && Util.isNotEmpty(watermark.getEffectiveScopeList())
                && CollectionUtils.containsAny(watermark.getEffectiveScopeList(), scope)) {
            waterMarkRes.setConfig(watermark.getConfig());
            waterMarkRes.setIsSys(watermark.getIsSys());
            // 是否系统水印 0自定义 1 系统
            if (waterMarkRes.getIsSys() == 1) {
                Map<String, String> systemWatermark = getSystemWatermark(user);
                waterMarkRes.setConfig(JSONObject.toJSONString(systemWatermark));
            }
        } else {
            // On a miss the caller still gets a WaterMarkRes with no config set; the entity is
            // logged as JSON even when it is null.
            log.warn("getWaterMark error! id: {}, type: {}, scope: {}, res: {}", id, type, scope,
                    JSONObject.toJSONString(watermark));
        }

        return waterMarkRes;

    }

    public WaterMarkRes getAppWaterMark(Long id, String type, SimpleEmployee user, String scope, String appId) {
        if (!checkParams(id, type, user, scope)) {
            throw new AppException(SystemEnv.getHtmlLabelName(189999, "\u7f3a\u5c11\u76ee\u6807\u53c2\u6570"));
        }

        // The gate matches getWaterMark, but the system-watermark replacement is not applied, so
        // config is always the entity's own value.
        AppWatermarkEntity watermark = appCacheUtil.getWatermark(Util.getLongValue(appId), id, type, user.getTenantKey());
        if (Objects.nonNull(watermark)
                && watermark.getEnableWatermark() == 1
                && CollectionUtils.isNotEmpty(watermark.getEffectiveScopeList())
                && CollectionUtils.containsAny(watermark.getEffectiveScopeList(), scope)) {
            WaterMarkRes waterMarkRes = new WaterMarkRes();
            waterMarkRes.setConfig(watermark.getConfig());
            waterMarkRes.setIsSys(watermark.getIsSys());
            return waterMarkRes;
        } else {
            log.warn("getAppWaterMark error! id: {}, type: {}, scope: {}, res: {}", id, type, scope,
                    JSONObject.toJSONString(watermark));
        }
        // Unlike getWaterMark, a miss returns null, so callers must check for it.
        return null;
    }

    /**
     * Shared by getWaterMark and getAppWaterMark; it logs the rejected values before returning
     * false.
     */
    private static boolean checkParams(Long id, String type, SimpleEmployee user, String scope) {
        if (Objects.isNull(user) || Util.isEmpty(id) || Util.isEmpty(type) || Util.isEmpty(scope)) {
            log.warn("getWaterMark error! id: {}, type: {}, scope: {}", id, type, scope);
            return false;
        }
        return true;
    }

    public Map<String, String> getSystemWatermark(SimpleEmployee user) {
        if (Objects.isNull(user)) {
            return new HashMap<>();
        }
        Map<String, String> waterMarkConfigs;
        try {
            // Any failure of the remote call is logged and rethrown as AppException, which
            // getViewWaterMark catches and getWaterMark does not.
            waterMarkConfigs = remoteConfigurationService.getWaterMarkConfigs(user.getTenantKey());
        } catch (Exception e) {
            log.error("result getSystemWatermark error! tenantKey: {} e:", user.getTenantKey(), e);
            throw new AppException(e);
        }

        // A null or empty result becomes a new empty map, so callers never get null.
        if (MapUtils.isEmpty(waterMarkConfigs)) {
            return new HashMap<>();
        }
        // Removes the wmUse and wmUseMobile keys from the service's returned map itself before
        // that map is returned.
        waterMarkConfigs.remove("wmUse");
        waterMarkConfigs.remove("wmUseMobile");

        return waterMarkConfigs;
    }
}
