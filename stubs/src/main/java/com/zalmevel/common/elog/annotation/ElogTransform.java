// Stand-in for the platform's operation-log (elog) library: the display name of a logged field.
package com.zalmevel.common.elog.annotation;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
public @interface ElogTransform {

    String name() default "";

    /** true: the field is left out of the log */
    boolean ignore() default false;
}
