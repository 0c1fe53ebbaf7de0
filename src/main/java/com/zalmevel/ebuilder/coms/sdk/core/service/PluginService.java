package com.zalmevel.ebuilder.coms.sdk.core.service;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;

/**
 * Resolves the plugin package a component refers to, so its advices are included when ordering
 * extensions.
 */
public interface PluginService {
    /**
     * 获取已启用的组件插件包
     * @param pluginPackageId 插件包id
     * @param currentTenantKey 当前租户
     * @return 组件插件包
     */
    ComponentPluginPackage getEnabledComponentPluginPackage(Long pluginPackageId, String currentTenantKey);
}
