/*
 * Runtime annotation for types that tags a class with a plugin pack and a component type. It
 * carries no Spring stereotype, so it does not make the class a bean.
 */
package com.zalmevel.ebuilder.coms.sdk.core.annotation;

import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginEntity {

    String pluginPack();

  ComponentType component();
}
