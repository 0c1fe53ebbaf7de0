/*
 * Single-method extension point: an implementation takes a layout component entity and returns the
 * entity to use instead.
 */
package com.zalmevel.ebuilder.coms.sdk.advice;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

/**
 * 组件配置信息增强，组件查询配置信息查询列表后方便用户增加特殊化配置
 *
 */
public interface ComponentConfigAdvice {

    LayoutComponentEntity advice(LayoutComponentEntity advice);

}
