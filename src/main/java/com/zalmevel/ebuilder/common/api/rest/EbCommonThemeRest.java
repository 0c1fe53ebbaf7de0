/*
 * Declares theme lookups that return every theme or one theme by id, each wrapped in a WeaResult.
 */
package com.zalmevel.ebuilder.common.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;

import java.util.List;

public interface EbCommonThemeRest {

    WeaResult<List<ThemeEntity>> getThemeList();


    WeaResult<ThemeEntity> findById(Long id);
}
