/*
 * Fills designer layout components with the data of their matching component definitions, style
 * categories and plugin packages, and collects theme CSS and component styles for pages. The
 * public fillProperty entry points load component definitions (system ones from a cache, plus
 * custom ones by module, user and tenant) and index them by type. They load style categories and
 * then copy definition fields onto each layout component; the appId variant then also attaches
 * plugin packages. Theme and style lookups resolve cached system entries first and call remote
 * services for the rest. Lookup failures are mostly logged and replaced with empty results.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.api.util.ThemeCacheUtil;
import com.zalmevel.ebuilder.common.cache.EbuilderCacheUtil;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.StyleCategoryEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.PublishKitUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.ebuilder.coms.api.util.ComponentCacheUtil;
import com.zalmevel.ebuilder.coms.sdk.cache.ComponentCache;
import com.zalmevel.ebuilder.designer.api.rest.ThemeRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 组件属性填充工具
 */
@Service
public class LayoutComponentUtil {
    private static final Logger log = LoggerFactory.getLogger(LayoutComponentUtil.class);
    private static final Logger logger = LoggerFactory.getLogger(LayoutComponentUtil.class);

    /**
     * Backs listComponent(BelongModule), which reads system and custom components from this cache;
     * the appId-based path reads from componentCacheUtil instead.
     */
    @Autowired
    private ComponentCache componentCache;
    @Autowired
    private ComponentCacheUtil componentCacheUtil;
    @Autowired
    private ThemeCacheUtil themeCacheUtil;
    /**
     * Remote fallback used by getById for themes whose id is not in the cached system theme id
     * list.
     */
    @RpcReference
    private ThemeRest themeRest;
    /**
     * Used by the style lookup without appId; the appId variant gets a per-app ComponentRest
     * through PublishKitUtil instead.
     */
    @RpcReference
    private ComponentRest componentRest;

    /**
     * 根据组件类型，查询出填充属性所需基础信息
     */
    public void fillProperty(List<LayoutComponentEntity> componentList, BelongModule belongModule) {
        // 查询所有组件，进行关联
        List<ComponentEntity> components = listComponent(belongModule);
        // 查询所有样式分类数据
        List<StyleCategoryEntity> styleCategoryList = listStyleCategory();
        // The merge function keeps the first entry for a duplicate type, and system components
        // come first in the list, so a custom component whose type matches a system one is
        // ignored; e.g. two "EbButton" entries leave only the system definition.
        Map<String,ComponentEntity> componentMap = components.stream().collect(Collectors.toMap(ComponentEntity::getType, c -> c, (k1, k2) -> k1));
        // Unlike the appId variant, this path does not attach plugin packages.
        fillProperty(componentList, componentMap ,styleCategoryList,belongModule);
    }

    /**
     * 查询系统组件及当前用户的自定义组件
     */
    public List<ComponentEntity> listComponent(BelongModule belongModule) {
        // An empty or missing system component list is treated as a fatal lookup failure and
        // surfaces as a BusinessException to the caller.
        List<ComponentEntity> components = componentCache.getComponentList();
        if (components == null || components.size() == 0) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(207076L, "组件基础数据获取失败，请稍后再试"));
        }
        // Copying into a new list lets custom components be appended without modifying the list
        // returned by the cache.
        List<ComponentEntity> result = new ArrayList<>(components);
        if (belongModule != null) {
            // 查询出用户所有自定义组件
            List<ComponentEntity> customComponents = componentCache.getCustomComponentList(belongModule, UserContext.getUserId(), TenantContext.getCurrentTenantKey());
            if(customComponents != null) {
                result.addAll(customComponents);
            }
        }
        return result;
    }

    /**
     * 填充组件属性及插件包信息
     * @param belongModule 所属模块
     */
    public void fillProperty(Long appId, List<LayoutComponentEntity> componentList, BelongModule belongModule,Long employeeId,String tenantKey) {
        // Step timings are collected for every call but printed only when trace logging is
        // enabled.
        StopWatch sw = new StopWatch("填充组件属性耗时明细");
        // 查询所有组件，进行关联
        sw.start("listComponent");
        // Only the types actually used on the layout are passed on, so listComponent can query
        // custom definitions just for types that are not system components.
        Set<String> types = componentList.stream().map(LayoutComponentEntity::getType).collect(Collectors.toSet());
        List<ComponentEntity> components = listComponent(appId, types, belongModule,employeeId,tenantKey);
        sw.stop();
        
        sw.start("listStyleCategory");
        // 查询所有样式分类数据
        List<StyleCategoryEntity> styleCategoryList = listStyleCategory();
        sw.stop();
        // Same first-wins merge as the module-only overload: a system definition shadows a custom
        // one with the same type.
        Map<String,ComponentEntity> componentMap = components.stream().collect(Collectors.toMap(ComponentEntity::getType, c -> c, (e1, e2) -> e1));

        sw.start("fillProperty");
        fillProperty(componentList, componentMap ,styleCategoryList,belongModule);
        sw.stop();

        sw.start("fillPluginPackage");
        // 外部组件处理
        fillPluginPackage(componentList);
        sw.stop();
        
        if (log.isTraceEnabled()) {
            log.trace(sw.prettyPrint());
        }
    }

    /**
     * Gathers style ids from each component's config "styles" entries and from the theme's
     * refStyles, fetches them in one call and splits them into "themeStyles" and "compStyles". For
     * example, component ids 5 and 7 plus theme refStyles "7,9" fetch {5,7,9}; themeStyles gets 7
     * and 9, compStyles gets 5 and 7, so a shared id appears in both. The returned map has no keys
     * when nothing is found.
     */
    public Map<String, List<ComponentStyleEntity>> getComponentStyles(List<LayoutComponentEntity> comps, boolean isNoTenantPage, Long themeId, String tenantKey) {
        Map<String, List<ComponentStyleEntity>> result = new HashMap<>();
        // The set removes duplicate ids for the single fetch, while the two lists keep track of
        // which side requested each id.
        Set<Long> styList = new HashSet<>();
        List<Long> compStyleList = new ArrayList<>();
        if (Util.isNotEmpty(comps)) {
            for (LayoutComponentEntity componentEntity : comps) {
                Map<String, Object> config = componentEntity.getConfigMap();
                // The unchecked cast expects the "styles" value to be a list of maps whose "id"
                // holds a numeric string; entries with an empty id are skipped.
                ArrayList<Map<String,Object>> styles = (ArrayList<Map<String, Object>>) config.get("styles");
                if (styles != null) {
                    styles.forEach(sty -> {
                        String id = Util.null2String(sty.get("id"));
                        if (Util.isNotEmpty(id)) {
                            compStyleList.add(Util.getLongValue(id));
                            styList.add(Util.getLongValue(id));
                        }
                    });
                }
            }
        }
        List<Long> themeStyleList = new ArrayList<>();
        // A theme id of -1 means no theme, so only component styles are fetched.
        if (Util.getLongValue(themeId) != -1) {
            ThemeEntity themeEntity = getById(themeId);
            if (themeEntity != null && Util.isNotEmpty(themeEntity.getRefStyles())) {
                // refStyles is a comma-separated list of style ids, e.g. "7,9" becomes [7, 9].
                themeStyleList.addAll(Arrays.stream(themeEntity.getRefStyles().split(",")).map(Util::getLongValue).collect(Collectors.toList()));
                styList.addAll(themeStyleList);
            }
        }
        Long[] styIds = styList.toArray(new Long[0]);
        List<ComponentStyleEntity> styleList = listComponentStyle(styIds, isNoTenantPage, tenantKey);
        if (Util.isNotEmpty(styleList)) {
            // Both keys are set only when at least one style was found.
            result.put("themeStyles",styleList.stream().filter(style -> themeStyleList.contains(style.getId())).collect(Collectors.toList()));
            result.put("compStyles",styleList.stream().filter(style -> compStyleList.contains(style.getId())).collect(Collectors.toList()));
        }
        return result;
    }
    
    /**
     * Builds the theme payload for a page: scoped theme CSS, the style config, the theme id as a
     * string, a version, and, when needStyles is true, the referenced styles converted to maps. A
     * null or -1 theme id, or a theme that cannot be found, yields an empty map.
     */
    public Map<String, Object> getPageThemeData(Long themeId,Long pageId,Long appId,boolean needStyles,BelongModule belongModule) {
        Map<String, Object> result = new HashMap<>();
        if (themeId!= null && themeId != -1) {
            ThemeEntity themeEntity = getById(themeId);
            if (themeEntity != null) {
                // The CSS is restricted to the page's "#ebpage_<pageId>" selector so theme rules
                // apply only inside this page.
                result.put("themeCss",getThemeCss(themeEntity,pageId, ObjType.PAGE));
                result.put("styleConfig",themeEntity.getStyleConfigMap());
                result.put("themeId",String.valueOf(themeId));
                // A fixed default version string is used when the theme has no version id.
                result.put("themeVersion", Util.null2String(themeEntity.getVersionId(), "20240422000000001"));
                String  refStyles = themeEntity.getRefStyles();
                if (Util.isNotEmpty(refStyles) && needStyles) {
                    // Whether the page is tenant-independent is decided per page and module and
                    // passed through to the style lookup.
                    boolean isNoTenantPage = EbuilderCacheUtil.isNoTenantPage(pageId, belongModule);
                    Long[] styleIds = Stream.of(refStyles.split(",")).map(Util::getLongValue).toArray(Long[]::new);
                    List<ComponentStyleEntity> styleList = listComponentStyle(appId, styleIds,isNoTenantPage,TenantContext.getCurrentTenantKey());
                    List<Map<String,Object>> mapList = styleList.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
                    result.put("refStyles",mapList);
                }
            }
        }
        return result;
    }

    /**
     * Resolves style ids from the cached system styles first and fetches only the remaining ids
     * through the app-specific ComponentRest. The result lists cached styles in request order
     * followed by the remote ones: ids [3, 8, 12] with 3 and 12 cached give [3, 12] plus the
     * remote result for [8]. Any exception discards partial results and returns an empty list.
     */
    private List<ComponentStyleEntity> listComponentStyle(Long appId, Long[] styleIds, boolean isNoTenantPage, String tenantKey) {
        try {
            if (Util.isNotEmpty(styleIds)) {
                // This local bean, looked up from the Spring context, shadows the injected field
                // of the same name.
                ComponentCacheUtil componentCacheUtil = EbuilderSpringUtils.getBean(ComponentCacheUtil.class);
                List<ComponentStyleEntity> sysComponentStyleList = componentCacheUtil.getComponentStyleList();
                // toMap without a merge function throws on a duplicate style id, which the catch
                // below turns into an empty result.
                Map<Long, ComponentStyleEntity> sysStyleMap = sysComponentStyleList.stream().collect(Collectors.toMap(BaseEntity::getId, Function.identity()));
                // Ids missing from the cache map to null and are dropped here; the next line keeps
                // exactly those ids for the remote call.
                List<ComponentStyleEntity> systemComponentStyles = Arrays.stream(styleIds).map(sysStyleMap::get).filter(Util::isNotEmpty).collect(Collectors.toList());
                styleIds = Arrays.stream(styleIds).filter(s -> sysStyleMap.get(s)==null).toArray(Long[]::new);
                if (styleIds.length > 0) {
                    List<ComponentStyleEntity> data = PublishKitUtil.getRpcBean(ComponentRest.class, Util.null2String(appId)).listComponentStyle(styleIds,isNoTenantPage, tenantKey).getData();
                    if (data != null) {
                        systemComponentStyles.addAll(data);
                    }
                }
                return systemComponentStyles;
            }
        } catch (Exception e) {
            log.error("listComponentStyle err",e);
        }
        return new ArrayList<>();
    }

    /**
     * 获取主题样式
     */
    private String getThemeCss(ThemeEntity themeEntity, Long objId, ObjType objType) {
        // A null theme gives empty CSS rather than an error.
        if (themeEntity == null) {
            return "";
        }
        String prefix = "";
        // 页面或应用下的所有组件设计器定义的样式
        if (ObjType.PAGE.equals(objType)) {
            prefix = "#ebpage_" + objId;
        }else if(ObjType.APP.equals(objType)){
            prefix = "#ebapp_" + objId;
            return "";
        }
        String css = "";
        try {
            // cssPc holds JSON whose "compiledContent" field is the CSS text; it is compressed and
            // then scoped under the prefix, e.g. "#ebpage_42" for page 42. A parse or processing
            // failure is logged and yields empty CSS.
            String cssJson = themeEntity.getCssPc();
            if (cssJson != null) {
                Map<String, String> themeCssMap = JSONUtil.parse(cssJson, Map.class);
                String compiledContent = Util.null2String(themeCssMap.get("compiledContent"));
                String compressCss = EbuilderCommonUtil.compressCss(compiledContent);
                css = EbuilderCommonUtil.getRestrictedCss(compressCss,prefix);
            }
        } catch (Exception e) {
            log.error("处理主题样式时出现异常",e);
        }
        return css;
    }

    /**
     * Fetches all ids in a single remote call; null data or any exception becomes an empty list.
     */
    private List<ComponentStyleEntity> listComponentStyle(Long[] styleIds, boolean isNoTenantPage, String tenantKey) {
        try {
            if (Util.isNotEmpty(styleIds)) {
                return Optional.ofNullable(componentRest.listComponentStyle(styleIds, isNoTenantPage, tenantKey).getData()).orElse(new ArrayList<>());
            }
        } catch (Exception e) {
            log.error(" listComponentStyle err",e);
        }
        return new ArrayList<>();
    }

    /**
     * Themes whose id is in the cached system id list come from the cache, all others from the
     * remote service, whose data may be null; callers check for null.
     */
    private ThemeEntity getById(Long themeId) {
        List<Long> sysIds = themeCacheUtil.getThemeIds();
        return  sysIds.contains(themeId) ? themeCacheUtil.findThemeById(themeId) : themeRest.getThemeById(themeId).getData();
    }

    /**
     * For each layout component, copies package, module, category, props, ecode and style fields
     * from the definition of the same type and relabels its config "name" when the definition has
     * a label. Errors are caught per component and logged, so one bad component does not stop the
     * rest. Any other type with no definition is reported through a logged BusinessException,
     * while an unmatched "InternalContainer" is only relabelled.
     */
    public void fillProperty(List<LayoutComponentEntity> layoutComponentList, Map<String, ComponentEntity> componentMap, List<StyleCategoryEntity> styleCategoryList, BelongModule belongModule) {
        if (Util.isEmpty(layoutComponentList)) {
            return;
        }
        // Shared across the loop so each label id is resolved once per call, even when many
        // components use the same type.
        Map<Long, String> labelCacheMap = new HashMap<>();
        for (LayoutComponentEntity layoutComponent : layoutComponentList) {
            try {
                if (componentMap.containsKey(layoutComponent.getType())) {
                    ComponentEntity component = componentMap.get(layoutComponent.getType());
                    layoutComponent.setCompPackage(component.getCompPackage());
                    layoutComponent.setRefModule(component.getRefModule());
                    layoutComponent.setCategory(component.getCategory());
                    layoutComponent.setProp(component.getProp());
                    layoutComponent.setEcodeContentVersion(component.getEcodeContentVersion());
                    layoutComponent.setFormComponent(component.getFormComponent());
                    String applyStyle = Util.null2String(component.getApplyStyle());
                    layoutComponent.setApplyStyle(applyStyle);
                    layoutComponent.setEcodeId(component.getEcodeId());
                    layoutComponent.setEcodeVersion(component.getEcodeVersion());
                    // 如果组件关联了标签，那么以标签信息为准
                    if (StringUtil.isNotNull(component.getLabelId()) && -1L != Util.getLongValue(component.getLabelId())) {
                        String labelName = getLabelName(labelCacheMap, Util.getLongValue(component.getLabelId()), component.getName());
                        if (StringUtil.isNotNull(labelName)) {
                            Map<String, Object> config = layoutComponent.getConfigMap();
                            // For a button, the original name is saved as btnText before "name" is
                            // replaced by the label, unless btnText is already present.
                            if ("EbButton".equals(layoutComponent.getType()) && !config.containsKey("btnText")) {
                                config.put("btnText", Util.null2String(config.get("name")));
                            }
                            config.put("name", labelName);
                            layoutComponent.setConfigMap(config);
                        }
                    }
                    // Thrown after the fields above are copied, so the component keeps those
                    // values; the exception is caught and logged below and the loop continues.
                    if(Util.isEmpty(component.getCompPackage()) && component.getIsSys() != 0 ){
                        throw new BusinessException(String.format("[fillProperty] 组件id:%s，关联的组件类型type：%s, 没有package", layoutComponent.getId(), component.getType()));
                    }
                    // 关联样式分类数据
                    if (!"".equals(applyStyle) && styleCategoryList != null) {
                        // applyStyle lists style category ids; the matching categories' compKey
                        // and compPackage values are joined in styleCategoryList order, e.g. "2,5"
                        // with categories 2→"a" and 5→"b" gives compKey "a,b".
                        List<Long> styleCategotyIdList = Arrays.stream(applyStyle.split(",")).map(Util::getLongValue).collect(Collectors.toList());
                        String compKey = styleCategoryList.stream().filter(s -> styleCategotyIdList.contains(s.getId())).map(StyleCategoryEntity::getCompKey).collect(Collectors.joining(","));
                        layoutComponent.setStyleCategoryCompKey(compKey);
                        String styleCategoryPackage = styleCategoryList.stream().filter(s -> styleCategotyIdList.contains(s.getId())).map(StyleCategoryEntity::getCompPackage).collect(Collectors.joining(","));
                        layoutComponent.setStyleCategoryPackage(styleCategoryPackage);
                    }
                } else {
                    if ("InternalContainer".equals(layoutComponent.getType())) {
                        Map<String, Object> config = layoutComponent.getConfigMap();
                        if (Util.isEmpty(config)) {
                            // An InternalContainer without config is left as it is and skips the
                            // unknown-type check below.
                            continue;
                        }
                        // Container names come from a fixed label id, with the current config name
                        // as the default text.
                        String labelName = getLabelName(labelCacheMap, 302799L, Util.null2String(config.get("name")));
                        config.put("name", labelName);
                        layoutComponent.setConfigMap(config);
                    }
                    if (! "InternalContainer".equals(layoutComponent.getType())) {
                        throw new BusinessException(String.format("[fillProperty] 无匹配的组件类型,type: %s, id: %s", layoutComponent.getType(), layoutComponent.getId()));
                    }

                }
            } catch (BusinessException e) {
                log.error(e.getMessage(), e);
            } catch (Exception e) {
                log.error("[fillProperty Error]", e);
            }
        }
    }

    /**
     *  填充插件包组件(外接组件)
     */
    private void fillPluginPackage(List<LayoutComponentEntity> comps) {
        // Matches each component's refPluginPackageId against the cached packages. A match sets
        // the display name from the package label or name and sets refModule and the style
        // category fields. Each component gets the package or null stored as its plugin package.
        if (CollectionUtils.isEmpty(comps)) {
            return;
        }
        Map<Long, ComponentPluginPackage> pluginPackageMap = listComponentPluginPackage();
        // An empty package map is only logged; processing continues and every component is then
        // given a null package.
        if(Util.isEmpty(pluginPackageMap)){
            if(log.isInfoEnabled()){
                log.info("pluginPackageMap cache is empty.");
            }
        }
        // Style categories are loaded again here because this method receives only the component
        // list.
        List<StyleCategoryEntity> styleCategoryList = listStyleCategory();
        for (LayoutComponentEntity layoutComponent : comps) {
            ComponentPluginPackage pkg = pluginPackageMap.get(layoutComponent.getRefPluginPackageId());
            if(pkg == null && log.isDebugEnabled()){
                log.debug("匹配到插件包为空，组件Id:{}, 插件包id:{}", layoutComponent.getId(), layoutComponent.getRefPluginPackageId());
            }
            if (pkg != null) {
                // A missing label id is treated as -1, so the plain package name is kept.
                long labelId = pkg.getNameLabelId() == null ? -1L : pkg.getNameLabelId();
                String packName = pkg.getPackName();
                if (labelId > 0) {
                    packName = SystemEnv.getHtmlLabelName(labelId, packName);
                }
                // The name is written only when the component already has a config map.
                if (Util.isNotEmpty(layoutComponent.getConfigMap())) {
                    layoutComponent.getConfigMap().put("name",packName);
                }
                layoutComponent.setRefModule(pkg.getRefModule());
                String applyStyle = layoutComponent.getApplyStyle();
                if (Util.isNotEmpty(applyStyle) && styleCategoryList != null) {
                    List<Long> styleCategotyIdList = Arrays.stream(applyStyle.split(",")).map(Util::getLongValue).collect(Collectors.toList());
                    String compKey = styleCategoryList.stream().filter(s -> styleCategotyIdList.contains(s.getId())).map(StyleCategoryEntity::getCompKey).collect(Collectors.joining(","));
                    layoutComponent.setStyleCategoryCompKey(compKey);
                    String styleCategoryPackage = styleCategoryList.stream().filter(s -> styleCategotyIdList.contains(s.getId())).map(StyleCategoryEntity::getCompPackage).collect(Collectors.joining(","));
                    layoutComponent.setStyleCategoryPackage(styleCategoryPackage);
                }
            }
            // Runs for unmatched components too, so a null package is stored for them.
            layoutComponent.setRefPluginPackage(pkg);
        }
    }

    /**
     * Caches by label id only, so the first default text seen for an id is reused. For example,
     * two containers with different config names share the label result computed for the first
     * one.
     */
    private String getLabelName(Map<Long, String> labelCacheMap, Long labelId, String cname) {
        if (labelCacheMap.containsKey(labelId)) {
            return labelCacheMap.get(labelId);
        } else {
            String labelName = SystemEnv.getHtmlLabelName(labelId.longValue(), cname);
            labelCacheMap.put(labelId, labelName);
            return labelName;
        }
    }

    /**
     * Returns system components plus custom components for the requested types that are not system
     * types. Custom ones are loaded only when a module is given and such types exist. Any
     * exception, including the BusinessException thrown here for an empty system list, is caught
     * and turns the result into null.
     */
    private List<ComponentEntity> listComponent(Long appId, Set<String> types, BelongModule belongModule,Long employeeId,String tenantKey) {
        StopWatch sw = new StopWatch("查询组件基础信息");
        try {
            sw.start("查询系统组件");
            List<ComponentEntity> components = componentCacheUtil.getComponentList();
            sw.stop();
            if(components == null || components.size() == 0) {
                throw new BusinessException(SystemEnv.getHtmlLabelName(207076L, "组件基础数据获取失败，请稍后再试"));
            }
            Set<String> customTypes = new HashSet<>();
            if(Util.isNotEmpty(types)){
                // A type counts as custom only when no system component has it, e.g. types
                // {"EbButton", "myWidget"} with only "EbButton" in the system list query just
                // "myWidget".
                Set<String> systemTypes = components.stream().map(ComponentEntity::getType).collect(Collectors.toSet());
                for (String type : types) {
                    if (!systemTypes.contains(type)) {
                        customTypes.add(type);
                    }
                }
            }
            List<ComponentEntity> result = new ArrayList<>(components);
            if (belongModule != null && Util.isNotEmpty(customTypes)) {
                sw.start("查询自定义组件");
                // 查询出用户所有自定义组件
                List<ComponentEntity> componentList = componentCacheUtil.getCustomComponentList(appId,customTypes, belongModule, employeeId, tenantKey);
                sw.stop();
                if (componentList != null) {
                    result.addAll(componentList);
                }
            }
            if (log.isTraceEnabled()) {
                log.trace(sw.prettyPrint());
            }
            return result;
        } catch (Exception e) {
            log.error("page listComponent err", e);
            return null;
        }
    }

    /**
     * Failures are logged and an empty list is returned, so callers get no style category data
     * instead of an error.
     */
    public List<StyleCategoryEntity> listStyleCategory() {
        try {
            return componentCacheUtil.getStyleCategoryList();
        } catch (Exception e) {
            log.error("listStyleCategory => err",e);
            return new ArrayList<>();
        }
    }

    /**
     * Indexes packages by id. A null list, a duplicate id (which makes toMap throw) or any other
     * failure is logged and yields an empty map.
     */
    private Map<Long, ComponentPluginPackage> listComponentPluginPackage() {
        try {
            List<ComponentPluginPackage> componentPluginPackage = componentCacheUtil.getComponentPluginPackageList();

            if (componentPluginPackage == null) {
                throw new BusinessException("componentCacheUtil.getComponentPluginPackage获取数据异常，数据为null");
            }

            return componentPluginPackage.stream().collect(Collectors.toMap(BaseEntity::getId, v -> v));
        } catch (Throwable throwable) {
            log.error("listComponentPluginPackage exception", throwable);
            return new HashMap<>();
        }
    }
}
