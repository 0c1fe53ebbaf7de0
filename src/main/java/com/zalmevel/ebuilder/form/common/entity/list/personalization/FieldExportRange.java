package com.zalmevel.ebuilder.form.common.entity.list.personalization;

/**
 * @descr 字段范围导出对象枚举类
 */
public enum FieldExportRange {
    /**
     * 当前页
     */
    current,
    /**
     * 全部数据
     */
    all,
    /**
     * 选择导出
     */
    checked;
}
