/*
 * A runtime-retained type annotation that carries one EbFunctionEnum value; @Inherited makes a
 * class-level mark visible on subclasses as well.
 */
package com.zalmevel.ebuilder.form.base.annotation;

import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 海创产品标识
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EbFunction {

    EbFunctionEnum value();

}
