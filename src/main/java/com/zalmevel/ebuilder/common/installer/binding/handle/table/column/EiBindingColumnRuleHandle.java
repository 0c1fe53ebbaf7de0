package com.zalmevel.ebuilder.common.installer.binding.handle.table.column;

import com.zalmevel.ebuilder.common.installer.binding.context.EiBindingTableHandleContext;

/**
 * 列规则处理类公共接口。
 */
public interface EiBindingColumnRuleHandle {

    /**
     * @param columnRule 列的处理规则
     * @return EiBindingColumnRuleHandle 合适的列处理策略
     * @description 确认合适的EiBindingColumnRuleHandle实现。根据Service出入的名称和自定义的类型保持一致
     * @params [columnRule]
     */
    EiBindingColumnRuleHandle suitable(String columnRule);

    /**
     * @description 列的处理接口
     * @params [eiBindingTableHandleContext]
     */
    default void handle(EiBindingTableHandleContext eiBindingTableHandleContext) {

    }
}
