/*
 * Builds the page-layout response for a client by combining a cached page version with per-user
 * custom settings, theme data and, when needed, the full layout. Each remote call goes to a
 * per-app RPC proxy from PublishKitRuntimeUtil when isPublishApp finds the app id in the
 * publish-runtime list, and otherwise to the injected PageLayoutRest. getPageLayout first resolves
 * the latest version through getPageLatestVersion. If the client's version and language both
 * match, it returns only settings and theme with cacheHit true. Otherwise it clears the page's
 * custom-setting cache and fetches the layout, with BaseCache as the state shared across requests.
 */
package com.zalmevel.ebuilder.designer.api.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.dto.result.EBuilderWeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.api.rest.PageLayoutRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.CustomSettingQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutQueryDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PageLayoutCacheUtil {

    private static final Logger log = LoggerFactory.getLogger(PageLayoutCacheUtil.class);

    /**
     * Default layout service, used whenever isPublishApp returns false.
     */
    @RpcReference
    private PageLayoutRest pageLayoutRest;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Autowired
    private BaseCache baseCache;

    /**
     * @param appId          小程序的appid
     * @param pageId         缓存的key
     * @param isNoTenantPage 是否无租户页面
     * @return 缓存结果
     * @brief 获取并缓存页面的最新版本
     */
    public String getPageLatestVersion(Long appId, Long pageId, boolean isNoTenantPage, String currentTenantKey) {
        // Versions are cached by page id alone under EBUILDER_PAGE_VERSION in the EBUILDER_PAGE
        // region, and a hit skips both RPC paths and returns the value's toString().
        Object versionCache = baseCache.get("EBUILDER_PAGE", "EBUILDER_PAGE_VERSION", String.valueOf(pageId));
        if (versionCache != null) {
            return versionCache.toString();
        }

        try {
            // Any exception from building the proxy, from the call, or from getData() on a null
            // result is caught below, logged and turned into a null version, which getPageLayout
            // treats as having no latest version.
            WeaResult<String> pageVersionResult = isPublishApp(appId) ? publishKitRuntimeUtil.buildRpcServiceNoDefaultGroup(PageLayoutRest.class, Long.toString(appId)).findPageVersion(pageId, currentTenantKey, isNoTenantPage)
                    : pageLayoutRest.findPageVersion(pageId, currentTenantKey, isNoTenantPage);
            String versionResult = pageVersionResult.getData();
            // The fetched version is stored without a null check, and the same value is returned.
            baseCache.set("EBUILDER_PAGE", "EBUILDER_PAGE_VERSION", String.valueOf(pageId), versionResult);
            return versionResult;
        } catch (Exception e) {
            log.error("获取页面版本异常", e);
            return null;
        }
    }

    public Map<String, Object> getPageLayout(PageLayoutQueryDto requestDto) {
        return getPageLayout(requestDto, null);
    }

    public Map<String, Object> getPageLayout(PageLayoutQueryDto requestDto, NestedStopWatch stopWatch) {
        // A missing themeId is set to -1 on the caller's own DTO before anything reads it.
        checkParams(requestDto);

        String version = requestDto.getPageVersion();
        Long employeeId = requestDto.getUserId();
        Integer languageId = requestDto.getLanguageId();
        Long pageId = requestDto.getPageId();
        TerminalType terminalType = requestDto.getTerminalType();
        Long currThemeId = requestDto.getCurrThemeId();
        Long refSysTheme = requestDto.getRefSysTheme();
        // The language used for matching and for the response comes from the employee's setting;
        // the request's languageId is only compared against it.
        Integer currLanguageId = I18nLanguageUtil.getLangId(employeeId);
        Long appId = requestDto.getAppId();
        // BooleanUtils.isTrue maps a null flag to false.
        boolean isNoTenantPage = BooleanUtils.isTrue(requestDto.isNoTenantPage());
        BelongModule belongModule = requestDto.getBelongModule();

        // Only a true flag writes a marker, so false leaves any marker already stored in place.
        setNoTenantPage(pageId, belongModule, isNoTenantPage);
        // 最新的版本
        NestedStopWatch.start(stopWatch, "获取页面版本");
        String latestVersion = this.getPageLatestVersion(requestDto.getAppId(), requestDto.getPageId(), isNoTenantPage, requestDto.getTenantKey());
        NestedStopWatch.stop(stopWatch);

        // 结果集
        Map<String, Object> resultMap = new HashMap<>();
        boolean lastVersionIsNotEmpty = StringUtils.isNotEmpty(latestVersion);
        if (lastVersionIsNotEmpty) {
            // Example: latest version "12" with language 8 gives "12-8", one of the two forms the
            // match below accepts.
            resultMap.put("version", latestVersion + "-" + currLanguageId);
            resultMap.put("languageId", currLanguageId);
        }
        // The client may send back either the bare latest version or the combined
        // "version-language" string; both must match exactly.
        if (StringUtils.isNotEmpty(version)   // 已传入版本号
                && lastVersionIsNotEmpty    // 已获取到最新版本
                && (version.equals(latestVersion) || version.equals(latestVersion + "-" + currLanguageId))  // 版本一致
                && Objects.equals(languageId, currLanguageId) // 语言ID一致
        ) {
            CustomSettingQueryDto customSettingQueryDto = CustomSettingQueryDto.builder()
                    .pageId(requestDto.getPageId())
                    .terminalType(terminalType)
                    .isNoTenantPage(isNoTenantPage)
                    .currThemeId(currThemeId)
                    .themeVersion(requestDto.getThemeVersion())
                    .employeeId(employeeId)
                    .refSysTheme(refSysTheme)
                    .tenantKey(requestDto.getTenantKey());
            // 缓存是否有数据
            NestedStopWatch.start(stopWatch, "查询自定义缓存");
            // Custom settings live in a region per page, keyed by terminalType and employeeId
            // joined with an underscore.
            Object customSettingCache = baseCache.get("EBUILDER_DESIGNER", "EBUILDER_COMPONENT_CUSTOM_SETTING_" + pageId, String.format("%s_%s", terminalType, employeeId));
            NestedStopWatch.stop(stopWatch);
            Map<String, Object> customSettingResult;
            // A cache value that is not a Map, including null, counts as a miss, and a result
            // fetched over RPC here is not written back to the cache by this method.
            if (customSettingCache instanceof Map) {
                customSettingResult = (Map<String, Object>) customSettingCache;
            } else {
                // 未命中，重新获取自定义配置
                NestedStopWatch.start(stopWatch, "获取自定义配置");
                // 调用自定义配置
                customSettingResult = isPublishApp(appId) ? publishKitRuntimeUtil.buildRpcServiceNoDefaultGroup(PageLayoutRest.class, Long.toString(appId)).getUserCustomSetting(customSettingQueryDto).getData()
                        : pageLayoutRest.getUserCustomSetting(customSettingQueryDto).getData();
                NestedStopWatch.stop(stopWatch);
            }
            if (customSettingResult != null && !customSettingResult.isEmpty()) {
                resultMap.putAll(customSettingResult);
            }

            // 设置主题、样式选择、自定义设置、背景图
            NestedStopWatch.start(stopWatch, "获取页面主题");
            // Theme data is fetched on every matching request with no cache lookup, and because it
            // is merged after the custom settings, the theme value wins on any shared key.
            Map<String, Object> pageThemeData = isPublishApp(appId) ? publishKitRuntimeUtil.buildRpcServiceNoDefaultGroup(PageLayoutRest.class, Long.toString(appId)).getPageThemeData(customSettingQueryDto).getData()
                    : pageLayoutRest.getPageThemeData(customSettingQueryDto).getData();
            NestedStopWatch.stop(stopWatch);
            if (Util.isNotEmpty(pageThemeData)) {
                resultMap.putAll(pageThemeData);
            }

            // This response carries no "page" entry, only the version, language, settings and
            // theme data plus the cacheHit flag.
            resultMap.put("cacheHit", true);
            return resultMap;
        }


        // Reached when no version was sent, no latest version was found, or the version or
        // language differs; dropping this page's custom-setting entry stops a later fast path from
        // reading settings cached before this layout fetch.
        baseCache.del("EBUILDER_DESIGNER", "EBUILDER_COMPONENT_CUSTOM_SETTING_" + pageId);
        // 需要返回自定义组件的数据
        requestDto.setReturnCusComp(true);
        requestDto.setNoTenantPage(isNoTenantPage);
        requestDto.setLanguageId(currLanguageId);

        NestedStopWatch.start(stopWatch, "获取rpc实例");
        PageLayoutRest pageLayoutRpcService = isPublishApp(appId) ? publishKitRuntimeUtil.buildRpcServiceNoDefaultGroup(PageLayoutRest.class, Long.toString(appId)) : pageLayoutRest;
        NestedStopWatch.stop(stopWatch);

        NestedStopWatch.start(stopWatch, "获取页面布局");
        WeaResult<PageLayoutEntity> pageLayoutResult = pageLayoutRpcService.getLayoutByPageId(requestDto);
        // The cast through Object lets the instanceof test and downcast compile whatever the type
        // relation, and the trace goes onto the layout-fetch task started just above, only when a
        // stopWatch was passed.
        if ((Object) pageLayoutResult instanceof EBuilderWeaResult && stopWatch != null) {
            stopWatch.getRunningTask().setAttachTraceInfo(((EBuilderWeaResult) (Object) pageLayoutResult).getTrace());
        }
        PageLayoutEntity pageLayout = pageLayoutResult != null ? pageLayoutResult.getData() : null;
        NestedStopWatch.stop(stopWatch);
        // A null result or null data ends the request with null, even though resultMap may already
        // hold the version fields.
        if (pageLayout == null) {
            return null;
        }

        Map<String, Object> pageLayoutMap = JSONUtil.convertBeanToMap(pageLayout);
        // The layout map carries the page id as a string under "id" instead of "pageId", and
        // layoutType is set straight from the entity.
        pageLayoutMap.remove("pageId");
        pageLayoutMap.put("id", String.valueOf(pageId));
        pageLayoutMap.put("layoutType", pageLayout.getLayoutType());
        resultMap.put("page", pageLayoutMap);
        return resultMap;
    }

    private void checkParams(PageLayoutQueryDto requestDto) {
        if (requestDto.getThemeId() == null) {
            requestDto.setThemeId(-1L);
        }
    }

    private void setNoTenantPage(Long pageId, BelongModule moduleType, boolean isNoTenantPage) {
        if (isNoTenantPage) {
            // Since this runs only for a true flag, the stored value is always 1.
            baseCache.set("EBUILDER_PAGE", getNoTenantPageKey(pageId, moduleType), (isNoTenantPage ? 1 : 0));
        }
    }

    private static String getNoTenantPageKey(Long pageId, BelongModule moduleType) {
        String name = "UNKNOWN_MODULE";
        if (moduleType != null) {
            name = moduleType.name();
        }
        // Example: a null module and page 42 give NO_TENANT_PAGE_UNKNOWN_MODULE_42.
        return String.format("NO_TENANT_PAGE_%s_%s", name, pageId);
    }

    /**
     * 根据appId判断是否是发布的应用
     */
    private boolean isPublishApp(Long appId) {
        try {
            // -1 is treated like a missing app id, so such calls use the default service.
            if (appId == null || appId == -1L) {
                return false;
            }
            List<String> appIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
            if (appIds == null) {
                return false;
            }
            // The configured ids are strings, so the app id is compared in its decimal string
            // form.
            return appIds.contains(Long.toString(appId));
        } catch (Exception e) {
            // Any failure reading the configuration is logged and falls back to the default
            // service.
            log.error("com.zalmevel.ebuilder.designer.api.util.PageLayoutCacheUtil#getPublishKitAppIds error", e);
            return false;
        }
    }

}
