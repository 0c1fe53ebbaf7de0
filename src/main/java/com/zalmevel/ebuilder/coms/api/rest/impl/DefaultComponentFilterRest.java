/*
 * Implements ComponentFilterRest with a filter that ignores its DTO and returns null instead of a
 * category list, so callers get no categories and must handle null.
 */
package com.zalmevel.ebuilder.coms.api.rest.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCategoryEntity;
import com.zalmevel.ebuilder.coms.api.dto.ComponentFilterDto;
import com.zalmevel.ebuilder.coms.api.rest.ComponentFilterRest;

import java.util.List;

/**
 * 组件菜单过滤
 *
 */
public class DefaultComponentFilterRest implements ComponentFilterRest {
    @Override
    public List<ComponentCategoryEntity> filter(ComponentFilterDto componentFilterDto) {
        return null;
    }
}
