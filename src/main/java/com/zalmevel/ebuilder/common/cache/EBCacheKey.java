/*
 * String constants used as cache keys, grouped by component, app, page, plugin package, form
 * component schema and watermark data. Each value equals its field name except the plugin package
 * key, whose value also contains LIST.
 */
package com.zalmevel.ebuilder.common.cache;

/**
 * 缓存key的常量类
 */
public class EBCacheKey {
    /**
     * 组件相关存储key
     */
    public static final String EBUILDER_COMS_COMPONENTS = "EBUILDER_COMS_COMPONENTS";
    public static final String EBUILDER_COMS_COMPONENTS_STYLE = "EBUILDER_COMS_COMPONENTS_STYLE";
    public static final String EBUILDER_COMS_SCHEMA = "EBUILDER_COMS_SCHEMA";
    public static final String EBUILDER_COMS_STYLE_CATEGORY = "EBUILDER_COMS_STYLE_CATEGORY";

    /**
     * 应用的相关存储key
     */
    public static final String EBUILDER_APP_INFO="EBUILDER_APP_INFO";

    /**
     * 页面的相关存储key
     */
    public static final String EBUILDER_PAGE_INFO="EBUILDER_PAGE_INFO";
    /**
     * EBUILDER_PAGE_APPECODEID and EBUILDER_PAGE_APP_ECODE are different strings, so entries
     * stored under one never overwrite entries under the other.
     */
    public static final String EBUILDER_PAGE_APPECODEID="EBUILDER_PAGE_APPECODEID";
    public static final String EBUILDER_PAGE_APP_ECODE = "EBUILDER_PAGE_APP_ECODE";

    public static final String EBUILDER_PAGE_VERSION = "EBUILDER_PAGE_VERSION";
    /**
     * The app theme and page theme keys are also distinct strings, so the two kinds of theme entry
     * are cached separately.
     */
    public static final String EBUILDER_PAGE_APP_THEME = "EBUILDER_PAGE_APP_THEME";
    public static final String EBUILDER_PAGE_THEME = "EBUILDER_PAGE_THEME";

    /**
     * Unlike its neighbours, this key carries the COMPONENT prefix rather than COMS or PAGE.
     */
    public static final String EBUILDER_COMPONENT_CUSTOM_SETTING = "EBUILDER_COMPONENT_CUSTOM_SETTING";


    //***********************************缓存插件包列表************************************************//
    /**
     * 组件包缓存
     */
    public static final String EBUILDER_COMS_PLUGIN_PACKAGE_CACHE = "EBUILDER_COMS_PLUGIN_PACKAGE_LIST_CACHE";

    //**********************************表单组件组件schema信息****************************************************//
    public static final String EBUILDER_COMS_FORM_COMPONENT_CACHE = "EBUILDER_COMS_FORM_COMPONENT_CACHE";
    //**********************************应用水印基本信息********************************************************//
    public static final String EBUILDER_APP_WATERMARK_CACHE = "EBUILDER_APP_WATERMARK_CACHE";
}
