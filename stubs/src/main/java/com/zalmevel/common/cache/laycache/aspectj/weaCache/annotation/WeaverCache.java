// Stand-in for the platform's layered cache library: marks a method whose result the platform caches. Kept as
// metadata; the methods run uncached in this program.
package com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WeaverCache {

    String cacheModule() default "";

    String cacheKey() default "";

    String index() default "";

    String depict() default "";

    boolean forceFirstCache() default false;

    int firstCacheMaxSize() default 0;
}
