package com.zalmevel.ebuilder.common.packing.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a packing handler bean: the service it packs for and its modules (comma separated).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandlePackingBean {

    String service() default "";

    String module() default "";
}
