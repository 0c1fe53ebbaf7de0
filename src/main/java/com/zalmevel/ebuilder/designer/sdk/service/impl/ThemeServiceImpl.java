/*
 * Looks up a page theme by id through the shared theme cache and turns its style configuration
 * into a plain, mutable map for page rendering. getPageThemeData is built on getById. A null id,
 * an unknown theme or a theme without style config each yield an empty map rather than null.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.common.api.util.ThemeCacheUtil;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;
import com.zalmevel.ebuilder.designer.sdk.service.ThemeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/** Page themes, read through {@link ThemeCacheUtil}. */
@Service("designerSdkThemeService")
public class ThemeServiceImpl implements ThemeService {

    @Autowired
    private ThemeCacheUtil themeCacheUtil;

    @Override
    public ThemeEntity getById(Long themeId) {
        // A null id returns null at once and never reaches the cache.
        return themeId == null ? null : themeCacheUtil.findThemeById(themeId);
    }

    @Override
    public Map<String, Object> getPageThemeData(Long themeId, Long pageId, boolean isNoTenantPage, BelongModule belongModule) {
        ThemeEntity theme = getById(themeId);
        if (theme == null || theme.getStyleConfigMap() == null) {
            return new HashMap<>();
        }
        // The style config is serialized to a JSON string and parsed back, so the result holds
        // generic JSON values instead of the entity's own types. That result is then copied into a
        // new HashMap that the caller may change.
        return new HashMap<>(JSON.parseObject(JSON.toJSONString(theme.getStyleConfigMap())));
    }
}
