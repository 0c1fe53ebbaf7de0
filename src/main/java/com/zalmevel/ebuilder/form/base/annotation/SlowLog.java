/*
 * A runtime annotation for methods or types whose settings all have defaults except sqlText, which
 * must be given; enableLog defaults to true, and @Inherited applies only where it is placed on a
 * class.
 */
package com.zalmevel.ebuilder.form.base.annotation;

import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface SlowLog {

    // slowTime, slowRow and appId all default to -1.
    long slowTime() default -1;

    long slowRow() default -1;

    /**
     * 日志类型
     * 默认值：other
     */
    CacheKeyDataEnum businessType() default CacheKeyDataEnum.other;

    /**
     * 业务id
     */
    String businessId() default "";

    /**
     * sql文本
     */
    String sqlText();

    /**
     * sql实际参数
     */
    String realParams() default "";

    /**
     * 应用id
     */
    long appId() default -1;

    /**
     * 总开关，默认开启
     */
    boolean enableLog() default true;
}
