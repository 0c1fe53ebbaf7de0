/*
 * Serializable wrapper around a list of component categories, passed as the argument of
 * ComponentFilterRest.filter, which returns a list of the same entity type.
 */
package com.zalmevel.ebuilder.coms.api.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCategoryEntity;

import java.io.Serializable;
import java.util.List;

public class ComponentFilterDto implements Serializable {

    /**
     * 组件分类列表
     */
    private List<ComponentCategoryEntity> componentCategoryEntityList;

    /**
     * Leaves the list null until the setter is called.
     */
    public ComponentFilterDto() {
    }

    /**
     * Keeps the given list by reference, without copying.
     */
    public ComponentFilterDto(List<ComponentCategoryEntity> componentCategoryEntityList) {
        this.componentCategoryEntityList = componentCategoryEntityList;
    }

    public List<ComponentCategoryEntity> getComponentCategoryEntityList() {
        return componentCategoryEntityList;
    }

    public void setComponentCategoryEntityList(final List<ComponentCategoryEntity> componentCategoryEntityList) {
        this.componentCategoryEntityList = componentCategoryEntityList;
    }
}
