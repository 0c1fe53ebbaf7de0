package com.zalmevel.ebuilder.form.common.filter.thirdparty;

import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a controller method that a third-party app may call: the menu(s) whose grant it needs, whether
 * it is open to every app (publicPermission) and the kind of grant (authType).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface ThirdPartyAppPermission {

    MenuType menuType() default MenuType.form;

    MenuType[] menuTypes() default {};

    boolean publicPermission() default false;

    String authType() default "";
}
