/*
 * Names the two choices for how an operation error is handled.
 */
package com.zalmevel.ebuilder.form.client.entity.data.enums;

public enum EBDataOperationRuleEnum {
    /**
     * 忽略执行错误
     */
    ignore,
    /**
     * 停止保存
     */
    throwException
}
