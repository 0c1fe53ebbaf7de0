package com.zalmevel.ebuilder.form.client.entity.async.constant;

/**
* @Description: 自建表、自定义列表常量
**/
public class EBFormAsyncConstants {
    /**待处理数据-数据同步消息**/
    public static final String DATA_SYNC_QUEUE = "ebuilderform_data_sync_queue";

    /**待处理数据-更新权限消息**/
    public static final String RIGHT_SYNC_QUEUE = "ebuilderform_right_sync_queue";

    /**待处理数据-重置权限消息**/
    public static final String RESET_RIGHT_QUEUE = "ebuilderform_reset_right_sync_queue";

}
