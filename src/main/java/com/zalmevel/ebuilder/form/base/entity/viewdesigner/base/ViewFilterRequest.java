/*
 * Carries the page, component and view type that a view filter applies to, plus a layout config,
 * runtime parameters and resource filter strings. It has no logic or required call order. config
 * and params start as empty containers, so a new instance can be read and filled without null
 * checks.
 */
package com.zalmevel.ebuilder.form.base.entity.viewdesigner.base;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 视图过滤Request entity
 */
public class ViewFilterRequest  implements Serializable {
    /**
     * 页面id
     */
    private Long pageId;
    /**
     * 视图id
     */
    private String compId;
    /**
     * 视图类型
     */
    private String viewType;

    /**
     * 常用搜索条件的类型
     */
    private String commonSearchType;

    /**
     * 布局配置
     */
    private JSONObject config = new JSONObject();

    /**
     * 运行时参数
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * 资源过滤条件
     */
    private String resourceFilter;

    public String getResourceFilter() {
        return resourceFilter;
    }

    public void setResourceFilter(String resourceFilter) {
        this.resourceFilter = resourceFilter;
    }

    /**
     * Has no default, so it reads null until setResourceGroup is called. It is declared here among
     * the methods, but it is an ordinary field like the others.
     */
    private String resourceGroup;

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getCommonSearchType() {
        return commonSearchType;
    }

    public void setCommonSearchType(String commonSearchType) {
        this.commonSearchType = commonSearchType;
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * Stores the given reference as is. Passing null replaces the empty default, and a later
     * getConfig().put would then throw a NullPointerException.
     */
    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The caller's map is kept, not copied, so later changes to that map show through getParams.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public void setResourceGroup(String resourceGroup) {
        this.resourceGroup = resourceGroup;
    }
}
