/*
 * Defines the contract each layout component type implements so that its references to dataset
 * fields can be listed and later rewritten. getMapping reports the fields a component uses,
 * replaceMapping rewrites them from replacement data, and type() names the component type.
 */
package com.zalmevel.ebuilder.coms.ei.reffields;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.DatasetMapping;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName ComponentMapping
 * @Description 单个组件的复写接口
 **/
public interface ComponentMapping {

    /**
     * Components that bring their own datasets override this. The default empty list makes the
     * caller skip the extra-dataset step for that component.
     */
    default List<DatasetMapping> getDatasets(LayoutComponentEntity component){
        return Collections.emptyList();
    };
    /**
     * 获取组件存在引用对象的属性信息
     * @param component 组件实体
     * @return 组件的属性信息
     */
    ComponentMappingInfo getMapping(LayoutComponentEntity component);

    /**
     * 替换组件的引用信息
     * @param param 替换需要的参数
     */
    void replaceMapping(ReplaceMappingDto param);

    String type();
}
