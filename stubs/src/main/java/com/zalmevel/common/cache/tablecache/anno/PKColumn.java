// Stand-in for PKColumn of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.tablecache.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface PKColumn {
    String name() default "";
}
