/*
 * Implements the theme contract with no data. The list call gives a successful result holding an
 * empty list, and the id lookup gives null instead of a WeaResult.
 */
package com.zalmevel.ebuilder.common.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.api.rest.EbCommonThemeRest;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

public class DefaultEbCommonThemeRest implements EbCommonThemeRest {

    @Override
    public WeaResult<List<ThemeEntity>> getThemeList() {
        return WeaResult.success(new ArrayList<>(0));
    }


    @Override
    public WeaResult<ThemeEntity> findById(Long id) {
        return null;
    }
}
