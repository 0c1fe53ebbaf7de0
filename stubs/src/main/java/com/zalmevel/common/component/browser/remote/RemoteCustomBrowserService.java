/*
 * Stand-in for the platform UI component library (table, browser, search, permission): RemoteCustomBrowserService, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.remote;

/**
 * Remote side of the custom browsers (selection dialogs) that other modules register.
 */
public interface RemoteCustomBrowserService {

    /** The definition (sourceId, sourceGroup, sourceType ...) of a custom browser type. */
    java.util.Map<String, Object> getBrowserInfo(String browserType, String tenantKey);

    /** The definitions of the browser types, in their order. */
    default java.util.List<java.util.Map<String, Object>> getEbuilderSourceInfo(java.util.List<String> browserTypes, String tenantKey) {
        java.util.List<java.util.Map<String, Object>> result = new java.util.ArrayList<>();
        if (browserTypes != null) {
            browserTypes.forEach(t -> result.add(getBrowserInfo(t, tenantKey)));
        }
        return result;
    }

    /** The definitions of the browser types, by type. */
    default java.util.Map<String, java.util.Map<String, Object>> getBrowserInfoById(java.util.List<String> browserTypes, String tenantKey) {
        java.util.Map<String, java.util.Map<String, Object>> result = new java.util.LinkedHashMap<>();
        if (browserTypes != null) {
            browserTypes.forEach(t -> result.put(t, getBrowserInfo(t, tenantKey)));
        }
        return result;
    }
}
