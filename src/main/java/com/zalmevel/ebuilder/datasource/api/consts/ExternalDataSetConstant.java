package com.zalmevel.ebuilder.datasource.api.consts;

/**
 * @description: 外部数据集常量
 **/
public class ExternalDataSetConstant {

    /**
     * 表单模式
     */
    public static final String MODEL_SQL = "0";

    /**
     * 自定义sql模式
     */
    public static final String sql = "1";

    /**
     * esb模式
     */
    public static final String ESB = "3";
}
