package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;

import java.util.Map;

/** Page themes. */
public interface ThemeService {

    /**
     * For a missing theme, getPageThemeData answers an empty map.
     */
    ThemeEntity getById(Long themeId);

    /** The theme data of a page: the theme's config map, empty when the theme does not exist. */
    Map<String, Object> getPageThemeData(Long themeId, Long pageId, boolean isNoTenantPage, BelongModule belongModule);
}
