/*
 * Runtime annotation for classes or methods that names an ObjType and an OptType. The id and
 * customObjType string attributes default to "id" and "customObjType" when omitted.
 */
package com.zalmevel.ebuilder.common.annotation;

import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限注解
 */
@Target(value = {ElementType.TYPE, ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Permission {

    ObjType obj();

    OptType opt();

    String id() default "id";

    String customObjType() default "customObjType";

}
