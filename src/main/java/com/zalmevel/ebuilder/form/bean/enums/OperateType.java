package com.zalmevel.ebuilder.form.bean.enums;

import java.io.Serializable;

/**
 * 操作类型
 */
public enum OperateType implements Serializable {
    /**新增**/
    add,
    /**编辑**/
    edit,
    /**删除**/
    delete
}
