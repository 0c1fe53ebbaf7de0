/*
 * Declares a class-level marker kept at run time, so reflection can read each bean's module,
 * service, method and order.
 */
package com.zalmevel.ebuilder.common.installer.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//标记要处理的Bean
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HandleInstallerBean {
    String module() default "";
    String service() default "";
    // When a class sets no order, it gets 1.
    int order() default 1;
    String method() default "";
}
