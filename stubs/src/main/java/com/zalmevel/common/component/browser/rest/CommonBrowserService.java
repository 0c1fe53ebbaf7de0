/*
 * Stand-in for the platform UI component library (table, browser, search, permission): CommonBrowserService, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.rest;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;

import java.util.List;
import java.util.Map;

/**
 * Resolves browser values into display entries, keyed by browser type.
 */
public interface CommonBrowserService {

    Map<String, List<BrowserEntity>> queryBrowserByParam(List<BrowserParam> params);
}
