/*
 * Annotation that binds a handler class to the intention types it serves; the factories read it at
 * runtime with getClass().getAnnotation to match beans to a requested intention, and @Component
 * lets annotated classes be picked up as Spring beans.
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
public @interface AIIntention {

    /**
     * No default, so every use must name at least the array; a handler matches a request only if
     * the requested type is in this list.
     */
    IntentionTypeEnum[] value();

    /**
     * 是否将结果封装成 系统聊天消息
     */
    boolean systemMsg() default false;
}
