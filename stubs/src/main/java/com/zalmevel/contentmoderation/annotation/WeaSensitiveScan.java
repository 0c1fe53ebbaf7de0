// Stand-in for the content-moderation annotation (not in this repository); members as the parts use them.
package com.zalmevel.contentmoderation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a handler for (or, with scan = false, exempts it from) sensitive-content scanning. */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaSensitiveScan {
    boolean scan() default true;
}
