/*
 * Annotation that marks a type with the intention types it provides examples for. Runtime
 * retention lets code read it by reflection, @Inherited makes a subclass report its parent's
 * annotation via getAnnotation, and the @Component meta-annotation makes annotated classes
 * candidates for Spring component scanning.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.annotation;

import com.zalmevel.ebuilder.form.entity.ai.enums.IntentionTypeEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Component
public @interface AIExample {
    /**
     * Defaults to an empty array, so an annotated class lists no intention types unless given
     * some.
     */
    IntentionTypeEnum[] value() default {};
}
