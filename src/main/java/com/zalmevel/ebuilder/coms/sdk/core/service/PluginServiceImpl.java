/*
 * Returns a copy of a cached component plugin package with a built-in "default" plugin added to
 * its plugin list. The package is looked up by id among all packages in ComponentCacheUtil. The
 * copy gets a list of its own, so adding the default plugin and sorting never change the cached
 * package. An unknown id yields a new package holding only the default plugin.
 */
package com.zalmevel.ebuilder.coms.sdk.core.service;

import cn.hutool.core.bean.BeanUtil;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPlugin;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.enums.PluginResourceScope;
import com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PluginServiceImpl implements PluginService {

    @Autowired
    private ComponentCacheUtil componentCacheUtil;

    @Override
    public ComponentPluginPackage getEnabledComponentPluginPackage(Long packageId, String tenantKey) {
        ComponentPluginPackage pluginPackage = null;
        try {
            // Collectors.toMap throws IllegalStateException if two cached packages share an id.
            // Any such failure is rethrown as a BusinessException.
            Map<Long, ComponentPluginPackage> componentPluginPackageMap = componentCacheUtil.getComponentPluginPackageList()
                    .stream()
                    .collect(Collectors.toMap(BaseEntity::getId, v -> v));
            // A copy, so the cached package is not changed below.
            pluginPackage = BeanUtil.copyProperties(componentPluginPackageMap.get(packageId), ComponentPluginPackage.class);
        } catch (Exception e) {
            throw new BusinessException(e);
        }
        if (pluginPackage == null) {
            pluginPackage = new ComponentPluginPackage();
        }
        // A package that reports itself empty gets a fresh plugin list, so the copy below starts
        // from a list.
        if (pluginPackage.isEmpty()) {
            pluginPackage.setPlugins(new ArrayList<>());
        }
        // A list of its own: the copied package still holds the cached package's list.
        List<ComponentPlugin> plugins = new ArrayList<>(pluginPackage.getPlugins());
        pluginPackage.setPlugins(plugins);
        plugins.add(getDefaultPlugin());
        if (plugins.size() > 1) {
            // The result uses ComponentPlugin's natural ordering. The default plugin carries
            // Integer.MIN_VALUE as its plugin order.
            Collections.sort(pluginPackage.getPlugins());
        }
        return pluginPackage;
    }

    /**
     * Builds a new instance on each call, enabled, scoped to the backend only, and named "default"
     * for its name, resource package and resource type.
     */
    private ComponentPlugin getDefaultPlugin() {
        ComponentPlugin componentPlugin = new ComponentPlugin();
        componentPlugin.setPluginName("default");
        componentPlugin.setResourcePackage("default");
        componentPlugin.setResourceType("default");
        componentPlugin.setResourceScope(PluginResourceScope.BACKEND_ONLY);
        componentPlugin.setEnabled(true);
        componentPlugin.setPluginOrder(Integer.MIN_VALUE);
        return componentPlugin;
    }

}
