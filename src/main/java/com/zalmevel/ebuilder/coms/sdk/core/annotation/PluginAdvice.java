/*
 * Runtime annotation for types: it makes the class a Spring component and binds it to a component
 * type, a plugin pack and a plugin name. All three attributes must be given because none has a
 * default.
 */
package com.zalmevel.ebuilder.coms.sdk.core.annotation;

import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface PluginAdvice {
    ComponentType component();

    String pluginPack();

    String plugin();
}
