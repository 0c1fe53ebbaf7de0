package com.zalmevel.ebuilder.form.remote.constant;

/**
 * <p>Description: 远程调用常量类</p>
 *
 */
public class EbCommonEBFormRemoteConstant {

    /**索引数据表名称*/
    public static final String DATA_INDEX = "eb_data_index";
    /**关联Id字段名称*/
    public static final String UNIQUE_KEY = "unique_key";

}
