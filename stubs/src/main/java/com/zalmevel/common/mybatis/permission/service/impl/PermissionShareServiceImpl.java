// Stand-in for PermissionShareServiceImpl of the platform MyBatis library (common.mybatis, data-permission sharing) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.service.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionShareServiceImpl {
    /** Cached share-target types by key; callers drop a key when its permissions change. */
    public static final Map<String, Object> targetTypeMap = new ConcurrentHashMap<>();
}
