/*
 * Implements ThemeRest with two theme lookups, a theme's CSS for an object of a given ObjType and
 * the ThemeEntity by id, and both return null.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;
import com.zalmevel.ebuilder.designer.api.rest.ThemeRest;

public class DefaultThemeRest implements ThemeRest {

    @Override
    public WeaResult<String> getThemeCssById(Long themeId, Long objId, ObjType objType) {
        return null;
    }

    @Override
    public WeaResult<ThemeEntity> getThemeById(Long themeId) {
        return null;
    }
}
