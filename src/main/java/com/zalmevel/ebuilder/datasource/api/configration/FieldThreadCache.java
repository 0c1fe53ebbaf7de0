/*
 * Runtime method marker that FieldCacheAspect keys on; sourceType, which is LOGIC unless set,
 * picks the field lookup and whether the ETEAMS short path can apply.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
//用于缓存数据集合“字段”类信息
public @interface FieldThreadCache {

    String value() default "";

    /**数据来源类型*/
    SourceType sourceType() default SourceType.LOGIC;
}
