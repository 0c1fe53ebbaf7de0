package com.zalmevel.ebuilder.datasource.api.advice;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 标注当前类对那些请求方法启用切面编程 标注的方法范围
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Component
public @interface QueryAdvice {

    /**
     * 标注当前类对那些请求方法启用切面编程
     */
    QueryMethodEnum[] value() default {};

}
