package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

/**
 * 组件配置service
 */
public interface CommonService {
    /**
     * 保存组件配置
     * @param designId 设计器id
     * @param configJson 组件配置
     * @return 是否成功
     */
    boolean saveComponentConfig(String designId, String configJson);

    /**
     * 获取设计器布局组件
     * @param designId 设计器id
     */
    LayoutComponentEntity getLayoutComponentEntity(Long appId, String designId);
}
