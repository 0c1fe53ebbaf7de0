/*
 * Stand-in for the platform UI component library (table, browser, search, permission): RemoteCustomBrowserServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.remote.impl;

import com.zalmevel.common.component.browser.remote.RemoteCustomBrowserService;
import org.springframework.stereotype.Service;

/**
 * The custom browser registry's side in this program; it offers nothing yet.
 */
@Service
public class RemoteCustomBrowserServiceImpl implements RemoteCustomBrowserService {

    /** No custom browser is registered in this program: an empty definition. */
    @Override
    public java.util.Map<String, Object> getBrowserInfo(String browserType, String tenantKey) {
        return new java.util.HashMap<>();
    }
}
