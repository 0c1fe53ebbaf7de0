package com.zalmevel.ebuilder.common.packing.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a packing hook bean (EbPackingHandleService): the service it belongs to, the export types (modules, comma
 * separated) it handles, and its place in the chain.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlePackingBean {
    String module() default "";

    String service() default "";

    int order() default 1;

    String method() default "";
}
