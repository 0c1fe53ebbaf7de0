/*
 * Declares a memberless marker for methods, kept at run time so that reflection can detect it.
 */
package com.zalmevel.ebuilder.common.installer.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**加上此注解后则使用方法抛出异常，加上注解后则不捕获异常*/
public @interface PassThrowingAop {
}
