// Stand-in for the platform's data-permission library: the main-table alias of each permission id.
package com.zalmevel.common.mybatis.permission.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionDataContainer {

    public static final Map<String, String> permissionDataContainer = new ConcurrentHashMap<>();

    private PermissionDataContainer() {
    }
}
