/*
 * Maps each constant to its lowercase database table name, so callers refer to a table by constant
 * instead of a string literal and read the name through getTableName.
 */
package com.zalmevel.ebuilder.form.base.enums;

public enum TableNameEnum {
    /**
     * 逻辑对象表
     */
    EBDF_OBJ("ebdf_obj"),
    /**
     * 系统回调
     */
    EBDF_INTERFACE_CFG("ebdf_interface_cfg"),
    /**
     * 数据关联
     */
    EBDF_DATA_ASSOCIATION("ebdf_data_association"),
    /**
     * 导出/打印加密信息
     */
    EBDF_ENCRYPT_EXPORT_DETAIL("ebdf_encrypt_export_detail"),
    /**
     * 二次验证
     */
    EBDF_SECONDAUTH_DETAIL("ebdf_secondauth_detail"),
    /**
     * 新增扩展按钮
     */
    EBDF_BUTTON_ESB("ebdf_button_esb"),
    /**
     * 点赞
     */
    EBDF_LIKE_INFO("ebdf_like_info"),
    /**
     * 关注
     */
    EBDF_FOLLOW("ebdf_follow"),
    /**
     * 列表行操作
     */
    EBDF_LIST_LINE_ACTION("ebdf_list_line_action"),
    /**
     * 列表字段点击事件
     */
    EBDF_LIST_FIELD_ACTION("ebdf_list_field_action"),
    /**
     * 按钮动作
     */
    EBDF_BUTTON_ACTION("ebdf_button_action"),
    /**
     * 关联表单侧边栏
     */
    EBDF_ASSOCIATION_ACTION("ebdf_association_action"),
    /**
     * list表
     */
    EBDF_LIST("ebdf_list"),

    /**
     * 触发器表
     */
    EBDF_TRIGGER_BASE("ebdf_trigger_base")
    ;
    /**
     * Not final and writable through setTableName, so a change renames the table for every later
     * user of that constant in the JVM.
     */
    private String tableName;
    TableNameEnum(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
