/*
 * Stand-in for the platform UI component library (table, browser, search, permission): AbstractWeaBrowserBaseService, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.service;

import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;
import com.zalmevel.common.component.search.WeaSearchCondition;

import java.util.Collections;
import java.util.Map;

/**
 * Base of a browser (selection dialog) service; a subclass overrides what it serves.
 */
public abstract class AbstractWeaBrowserBaseService {

    public WeaBrowserBaseBean init(Map<String, Object> params) throws Exception {
        return new WeaBrowserBaseBean();
    }

    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        return Collections.emptyMap();
    }

    public Map<String, Object> getBrowserLeftData(Map<String, Object> params) throws Exception {
        return Collections.emptyMap();
    }

    public Map<String, Object> browserAutoComplete(Map<String, Object> params) throws Exception {
        return getBrowserData(params);
    }

    public WeaSearchCondition getBrowserConditionInfo(Map<String, Object> params) {
        return new WeaSearchCondition();
    }

    public Map<String, Object> saveBrowserHistoryData(Map<String, Object> params) throws Exception {
        return Collections.emptyMap();
    }

    public Map<String, Object> getBrowserHistoryData(Map<String, Object> params) throws Exception {
        return Collections.emptyMap();
    }

    public Map<String, Object> getMultBrowserDestData(Map<String, Object> params) {
        return Collections.emptyMap();
    }
}
