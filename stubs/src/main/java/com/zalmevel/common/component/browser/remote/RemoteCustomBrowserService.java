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
}
