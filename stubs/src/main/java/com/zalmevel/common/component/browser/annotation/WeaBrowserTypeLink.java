/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaBrowserTypeLink, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Links a browser service class to the module and browser type it serves.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaBrowserTypeLink {

    String module();

    String type();
}
