package com.zalmevel.ebuilder.form.client.ai.dynamicparam.annotation;

import com.zalmevel.ebuilder.form.entity.ai.enums.AiContextDynamicParam;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ai参数生成器
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface AiCtxDynamicParamGenerator {
	/**
	 * 动态参数类型
	 */
	AiContextDynamicParam value();
}
