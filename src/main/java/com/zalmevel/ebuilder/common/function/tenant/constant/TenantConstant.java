/*
 * Holds two string constants that name a cache module and a cache key.
 */
package com.zalmevel.ebuilder.common.function.tenant.constant;

public class TenantConstant {

    /**
     * 缓存模块名称
     */
    public static final String cacheModule = "EBUILDER_TENANT";

    public static final String cacheKey = "STATUS";
}
