/*
 * Wraps ComponentRest calls for shared component data and unwraps their WeaResult payloads for
 * callers. Six methods carry @WeaverCache settings with a fixed module and key each, while the
 * custom-component lookups carry none and call ComponentRest on every invocation. Each method that
 * calls ComponentRest catches the failure, logs it and returns null, so callers must treat null as
 * no data. The appId-based overloads reach ComponentRest through a proxy built by
 * PublishKitRuntimeUtil rather than through the injected RPC reference.
 */
package com.zalmevel.ebuilder.coms.api.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCache;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.dto.ComponentSchemaDto;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPlugin;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.StyleCategoryEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.PluginResourceScope;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.form.dto.FormComponentDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 只针对缓存几个全局性公共的
 *
 */
@Service
@AopClass
public class ComponentCacheUtil {

    private static final Logger log = LoggerFactory.getLogger(ComponentCacheUtil.class);

    /**
     * Cache module used by every cached method here except getComponentSchemaList, which uses
     * EBUILDER_COMS instead.
     */
    public static final String EBUILDER_DESIGNER_MODULE = "EBUILDER_DESIGNER";

    public static final String EBUILDER_COMS_COMPONENTS_CACHE = "EBUILDER_COMS_COMPONENTS";

    public static final String EBUILDER_COMS_STYLE_CATEGORY_CACHE = "EBUILDER_COMS_STYLE_CATEGORY";

    public static final String EBUILDER_COMS_PLUGIN_PACKAGE_CACHE = "EBUILDER_COMS_PLUGIN_PACKAGE_LIST_CACHE";

    public static final String EBUILDER_COMS_FORM_COMPONENT_CACHE = "EBUILDER_COMS_FORM_COMPONENT_CACHE";

    /**
     * RPC client behind every cached method and the non-appId custom-component lookup; the appId
     * overloads do not use it.
     */
    @RpcReference
    private ComponentRest componentRest;

    /**
     * Supplies the default app id and builds app-specific ComponentRest proxies for the appId
     * overloads.
     */
    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    /**
     * 获取组件信息，按类型去重
     */
    @WeaverCache(cacheModule = EBUILDER_DESIGNER_MODULE, cacheKey = EBUILDER_COMS_COMPONENTS_CACHE, forceFirstCache = true, firstCacheMaxSize = 1000,
            depict = "缓存组件基础数据")
    public List<ComponentEntity> getComponentList() {
        try {
            // getData() is called without a null check on the wrapper; a null wrapper or null data
            // throws and lands in the catch below, giving null.
            List<ComponentEntity> components = componentRest.listAll().getData();

            // Dedupes by type, keeping the first entity seen for each type: A(type=text),
            // B(type=text), C(type=image) become A and C. The order then follows HashMap
            // iteration, not the source list.
            components = new ArrayList<>(components.stream().collect(Collectors.toMap(ComponentEntity::getType, c -> c, (k1, k2) -> k1)).values());

            // An empty list becomes null, so this method never returns an empty list.
            if(components.size() <= 0) {
                return null;
            }
            return components;

        } catch (Exception e) {
            log.error("getComponentList exception", e);
            return null;
        }
    }

    /**
     * 获取组件schema信息
     */
    @WeaverCache(cacheModule = "EBUILDER_COMS", cacheKey = "EBUILDER_COMS_SCHEMA", forceFirstCache = true, firstCacheMaxSize = 5,
            depict = "缓存组件schema信息")
    public List<ComponentSchemaDto> getComponentSchemaList() {
        try {
            // Catches Throwable, not just Exception, so errors raised during the RPC call also end
            // as a null result.
            WeaResult<List<ComponentSchemaDto>> listWeaResult = componentRest.listComponentSchema();
            return listWeaResult.getData();
        } catch (Throwable e) {
            log.error("getComponentSchemaList(componentRest.listComponentSchema) exception", e);
            return null;
        }
    }

    /**
     * 只缓存系统级别的组件样式数据
     */
    @WeaverCache(cacheModule = EBUILDER_DESIGNER_MODULE, cacheKey = "EBUILDER_COMS_COMPONENTS_STYLE", forceFirstCache = true, firstCacheMaxSize = 5,
            depict = "缓存组件样式系统数据")
    public List<ComponentStyleEntity> getComponentStyleList() {
        try {
            // Returns the data as is, which may itself be null; only system styles are fetched,
            // with no tenant argument.
            return componentRest.listAllSystemStyle().getData();
        } catch (Exception e) {
            log.error("getComponentStyleList exception", e);
            return null;
        }
    }

    /**
     * 获取自定义组件信息
     */
    public List<ComponentEntity> getCustomComponentList(BelongModule belongModule, Long employeeId, String tenantKey) {
        // Not cached: each call queries the injected ComponentRest with the given module, employee
        // and tenant.
        try {
            List<ComponentEntity> components = componentRest.listCustomComponent(belongModule, employeeId, tenantKey).getData();
            // Null data gives null; any list, empty included, is returned unchanged.
            if(components == null) {
                return null;
            }
            return components;
        } catch (Exception e) {
            log.error("getCustomComponentList exception", e);
            return null;
        }
    }
    /**
     * 获取自定义组件信息
     */
    public List<ComponentEntity> getCustomComponentList(Long appId, BelongModule belongModule, Long employeeId, String tenantKey) {
        // Delegates with types passed as null.
        return getCustomComponentList(appId, null, belongModule, employeeId, tenantKey);
    }
    /**
     * 获取自定义组件信息，appId 为空时使用默认应用
     */
    public List<ComponentEntity> getCustomComponentList(Long appId, Set<String> types, BelongModule belongModule, Long employeeId, String tenantKey) {
        try {
            // A null appId falls back to the publish kit's default app id; otherwise appId 42
            // becomes "42".
            String appIdStr = appId == null ? publishKitRuntimeUtil.getDefaultAppId() : appId.toString();
            // Builds a ComponentRest proxy for that app on every call, with an empty string as the
            // second argument, and calls the type-filtered overload.
            List<ComponentEntity> components = publishKitRuntimeUtil.buildRpcService(ComponentRest.class, "", appIdStr).listCustomComponent(types, belongModule, employeeId, tenantKey).getData();
            if(components == null) {
                return null;
            }
            return components;
        } catch (Exception e) {
            log.error("com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil getCustomComponentList exception", e);
            return null;
        }
    }
    /**
     * 获取组件样式分类信息
     */
    @WeaverCache(cacheModule = EBUILDER_DESIGNER_MODULE, cacheKey = EBUILDER_COMS_STYLE_CATEGORY_CACHE, forceFirstCache = true, firstCacheMaxSize = 1000,
            depict = "缓存组件样式分类数据")
    public List<StyleCategoryEntity> getStyleCategoryList() {
        try {
            List<StyleCategoryEntity> styleCategoryList = componentRest.listStyleCategory().getData();
            // Null data gives null, but an empty list is returned as is, unlike getComponentList,
            // which turns an empty list into null.
            if(styleCategoryList == null) {
                return null;
            }

            return styleCategoryList;
        } catch (Exception e) {
            log.error("getStyleCategoryList exception", e);
            return null;
        }
    }

    /**
     * 获取组件包map结构
     */
    @Deprecated
    public Map<Long, ComponentPluginPackage> getComponentPluginPackage() {
        // Returns null without any lookup; getComponentPluginPackageList returns the package list.
        return null;
    }

    /**
     * 获取组件包
     */
    @WeaverCache(cacheModule = EBUILDER_DESIGNER_MODULE, cacheKey = EBUILDER_COMS_PLUGIN_PACKAGE_CACHE, forceFirstCache = true, firstCacheMaxSize = 5,
            depict = "缓存插件包信息")
    public List<ComponentPluginPackage> getComponentPluginPackageList() {
        try {
            // Uses the same Throwable handling as getComponentSchemaList, and the data is returned
            // unfiltered.
            WeaResult<List<ComponentPluginPackage>> listWeaResult = componentRest.listAllPluginPackage();
            return listWeaResult.getData();
        } catch (Throwable e) {
            log.error("getComponentPackage exception", e);
            return null;
        }
    }

    /**
     * 默认构建一个默认插件
     *
     * @return ComponentPlugin
     */
    private static ComponentPlugin buildDefaultPlugin() {
        ComponentPlugin componentPlugin = new ComponentPlugin();
        componentPlugin.setPluginName("default");
        componentPlugin.setResourcePackage("default");
        componentPlugin.setResourceType("default");
        componentPlugin.setResourceScope(PluginResourceScope.BACKEND_ONLY);
        componentPlugin.setEnabled(true);
        // Integer.MIN_VALUE is the smallest int, so no other plugin can have a lower order value.
        componentPlugin.setPluginOrder(Integer.MIN_VALUE);
        return componentPlugin;
    }

    /**
     * 获取表单组件
     * @return List<FormComponentDto>
     */
    @WeaverCache(cacheModule = EBUILDER_DESIGNER_MODULE, cacheKey = EBUILDER_COMS_FORM_COMPONENT_CACHE, forceFirstCache = true, firstCacheMaxSize = 5,
            depict = "缓存表单组件信息")
    public List<FormComponentDto> getFormComponentDtoList() {
        try {
            // Form component DTOs come from listAllFormComponent; any Throwable is logged and
            // turned into null.
            WeaResult<List<FormComponentDto>> listWeaResult = componentRest.listAllFormComponent();
            return listWeaResult.getData();
        } catch (Throwable e) {
            log.error("getFormComponentDtoList(componentRest.listAllFormComponent) exception", e);
            return null;
        }
    }
}
