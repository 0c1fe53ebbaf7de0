// Stand-in for WeaverCacheComInfo of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface WeaverCacheComInfo {
    String cacheKey() default "";
    String[] tableNames() default {};
    String cacheModule() default "";
    String index() default "";
    String depict() default "";
    long expireTime() default 0;
    TimeUnit timeUnit() default TimeUnit.SECONDS;
    boolean forceFirstCache() default false;
    int firstCacheMaxSize() default 0;
    boolean allowNullValues() default false;
}
