/*
 * Runtime marker for type uses and parameters that names a class through value or fullClassName,
 * which are linked by Spring's AliasFor.
 */
package com.zalmevel.ebuilder.form.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.stereotype.Component;

/**
 * RuntimeParam类型标记
 */
@Target({ElementType.TYPE_USE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface ParamType {
    // value has no default, so every use must supply it.
    @AliasFor("fullClassName")
    String value();

    String fullClassName() default "";
}
