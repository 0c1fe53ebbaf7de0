package com.zalmevel.ebuilder.coms.api.rest;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCategoryEntity;
import com.zalmevel.ebuilder.coms.api.dto.ComponentFilterDto;

import java.util.List;

/**
 * 构建中心过滤组件
 *
 */
public interface ComponentFilterRest {

    /**
     * 过滤器
     * @param componentFilterDto 过滤参数
     * @return 过滤后的组件分类列表
     */
    List<ComponentCategoryEntity> filter(final ComponentFilterDto componentFilterDto);

}
