/*
 * Places two cached lookups in front of the RPC-injected theme service: one theme by id, and the
 * ids of all themes. Each method asks EbCommonThemeRest, unwraps the WeaResult data, and turns any
 * exception into a logged null. Callers therefore see null both when nothing is found and when the
 * call fails. The WeaverCache annotations name a separate cache key for each method, and the by-id
 * cache is indexed by the themeId argument.
 */
package com.zalmevel.ebuilder.common.api.util;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCache;
import com.zalmevel.ebuilder.common.api.rest.EbCommonThemeRest;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class ThemeCacheUtil {
    private static final Logger log = LoggerFactory.getLogger(ThemeCacheUtil.class);
    /**
     * These literals match the cacheModule and cacheKey strings written in the annotations below,
     * which repeat the text instead of using these constants, so a change must be made in both
     * places.
     */
    public static final String EBUILDER_COMMON_MODULE = "EBUILDER_COMMON";
    public static final String EBUILDER_COMMON_THEME_CACHE = "EBUILDER_COMMON_THEME";
    public static final String EBUILDER_COMMON_THEME_Id_CACHE = "EBUILDER_COMMON_THEME_ID";
    @RpcReference
    private EbCommonThemeRest ebCommonThemeRest;

    @WeaverCache(cacheModule = "EBUILDER_COMMON", cacheKey = "EBUILDER_COMMON_THEME", forceFirstCache = true,
            firstCacheMaxSize = 500, index = "#themeId", depict = "缓存系统页面主题数据")
    public ThemeEntity findThemeById(Long themeId) {
        try {
            // If findById returns a null WeaResult, as the default implementation does, getData
            // throws, and the catch below turns that into a logged null.
            ThemeEntity themeEntity = ebCommonThemeRest.findById(themeId).getData();
            if (themeEntity == null) {
                return null;
            }
            return themeEntity;
        } catch (Exception e) {
            log.error("findThemeById exception", e);
            return null;
        }
    }

    @WeaverCache(cacheModule = "EBUILDER_COMMON", cacheKey = "EBUILDER_COMMON_THEME_ID",
            forceFirstCache = true, firstCacheMaxSize = 5, depict = "缓存系统页面主题id集合")
    public List<Long> getThemeIds() {
        try {
            List<ThemeEntity> themeList = ebCommonThemeRest.getThemeList().getData();
            // A missing or empty list yields null rather than an empty list, so callers must check
            // for null.
            if (themeList == null || themeList.size() <= 0) {
                return null;
            }
            // Keeps the service's order, with one id per theme and duplicates kept.
            List<Long> themeIds = themeList.stream().map(theme -> {
                return theme.getId();
            }).collect(Collectors.toList());
            return themeIds;
        } catch (Exception e) {
            log.error("getThemeIds exception", e);
            return null;
        }
    }
}
