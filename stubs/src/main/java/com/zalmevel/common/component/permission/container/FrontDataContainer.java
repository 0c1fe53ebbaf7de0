/*
 * Stand-in for the platform UI component library (table, browser, search, permission): FrontDataContainer, written from its callers in this repository.
 */
package com.zalmevel.common.component.permission.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which module serves the front data of each permission id.
 */
public final class FrontDataContainer {

    public static final Map<String, String> permissionFrontDataMap = new ConcurrentHashMap<>();

    private FrontDataContainer() {
    }
}
