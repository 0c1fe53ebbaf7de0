/*
 * Names the two modes of the view count display; ordinals follow declaration order.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

/**
 * 视图显示组件设置【显示统计个数】
 */
public enum ShowCountNumType {
    withConditionUpdate,
    notUpdate
}
