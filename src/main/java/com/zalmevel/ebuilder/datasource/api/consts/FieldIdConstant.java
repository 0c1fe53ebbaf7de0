/*
 * Seven key names for a field's info, parent group, column parent, module, data type, name and
 * custom parameters, each equal to its own constant name.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

public class FieldIdConstant {
    /**
     * 字段
     */
    public static final String fieldInfo = "fieldInfo";

    /**
     * 分组
     */
    public static final String parentId = "parentId";

    /**
     * 栏目
     */
    public static final String pid = "pid";

    /**
     * 所属模块
     */
    public static final String module = "module";

    /**
     * 数据类型
     */
    public static final String type = "type";

    /**
     * 字段名
     */
    public static final String name = "name";


    /**
     * 自定义属性
     */
    public static final String customParams = "customParams";

}
