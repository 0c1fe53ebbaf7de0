/*
 * Names of the message queues for datasource records, cache clearing, and syncing external
 * datasets and their tables; producers and consumers must use these exact strings to reach the
 * same queue.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

/**
 * @description: 消息队列常量
 **/
public class MessageQueueConstant {

    public static final String DataSource_Record_Queue = "DataSourceRecord_Queue";

    public static final String DataSource_Clear_Cache_Queue = "DataSourceRecordClearCache_Queue";
    /**
     * 同步外部数据集ESB的消息队列
     */
    public static final String Datasource_sync_externalDataSource_Queue = "SyncExternalDataSource_Queue";
    /**
     * 同步外部数据集ESB--表单的消息队列
     */
    public static final String Datasource_sync_externalDataSourceTable_Queue = "SyncExternalDataSourceTable_Queue";
}
