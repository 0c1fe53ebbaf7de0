/*
 * Carries a cache key prefix and a data key for a cache operation.
 */
package com.zalmevel.ebuilder.form.entity.cache;

import lombok.Data;

@Data
public class CacheOperateEntity {

    /**
     * 缓存key前缀
     */
    private String cacheKeyPrefix;

    /**
     * 缓存数据KEY
     */
    private Object dataKey;
}
