/*
 * Numbers the steps of a data import flow, each with a Chinese description and a weight, running
 * from start through file download and parsing, key handling, row import and post-processing to
 * end. getEnumByNumber turns a step number back into its constant. The setters change the constant
 * itself, so any change is seen by every user of that step for the rest of the run and also alters
 * what getEnumByNumber finds.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * 数据迁入flow节点枚举.
 */
@Deprecated
public enum DataFlowInstallerEnum {

    START(1,"开始",0),

    BASE_INFO_CHECK(2,"基础信息校验",2),

    ACCESS_TO_THE_FILE(3,"下载压缩文件",3),

    FILE_PARSING(4,"解析压缩文件",3),

    ANALYSE_JSON_DATA(5,"分析文件,获取数据",3),

    SEND_TASK_MESSAGE(6,"发送数据及导入任务到各个服务器",4),

    RECEIVED_START_NEW_TASK(7,"业务服务MQ收到新导入任务消息",2),

    START_DISTRIBUTED_TRANSACTION(8,"开启分布式事务",1),

    QUERY_IE_CONFIG(9,"获取导入配置,非主键字段处理,抽离配置表主键",1),

    DATA_ANALYSE_CONVERT(10,"JSON数据解析与转换",2),

    CONFIGURING_THE_PROCESSOR(11,"拦截器处理-->前置配置处理器",3),

    PRIMARY_KEY_PROCESSOR(12,"通用主键处理",2),

    COMPOSITE_PRIMARY_KEY_PROCESSOR(13,"组合主键处理",2),

    DONT_NEW_PRIMARY_KEY_PROCESSOR(14,"非新增主键处理",2),

    HANDLE_ASSOCIATE_EXIST_DATA_KEY(15,"已存在数据关联外键处理",2),

    HANDLE_FOREIGN_KEY(16,"通用外键处理",2),

    PRE_HANDLE_THE_PROCESSOR(17,"拦截器处理-->前置主处理器",3),

    SEGMENTED_DATABASE_SWITCH(18,"拦截器处理-->分库数据库切换",3),

    BUILDER_ROLLBACK_DATA(19,"构建分布式事务回滚数据",2),

    START_IMPORT_DATA(20,"开始导入数据",1),

    PRE_TABLE_HANDLE_THE_PROCESSOR(21,"拦截器处理-->表前置处理器",2),

    PRE_ROW_HANDLE_THE_PROCESSOR(22,"拦截器处理-->具体数据行前置处理器",1),

    INSERT_TABLE_DATA(23,"多数据库SQL语句转换,开始导入数据",10),

    POST_ROW_HANDLE_THE_PROCESSOR(24,"拦截器处理-->具体数据行后置处理器",1),

    POST_TABLE_HANDLE_THE_PROCESSOR(25,"拦截器处理-->表后置处理器",2),

    POST_HANDLE_THE_PROCESSOR(26, "拦截器处理-->后置主处理器",2),

    SEND_HANDLE_COMPLETE_MESSAGE(27,"导入完成,发送MQ信息",1),

    RECEIVED_START_NEW_POST_TASK(28,"迁入服务MQ收到新后置任务消息",2),

    STORE_THE_LOG(29,"存储导入日志",2),

    SEND_POST_HANLE_TASK_MESSAGE(30,"发送后置导入任务MQ",2),

    MESSAGE_CALLBACK(31,"消息回调",2),

    RECEIVED__NEW_POST_HANDLE_TASK(32,"业务服务MQ收到新后置处理任务消息",2),

    OVER_ALL_POST_HANDLE_THE_PROCESSOR(33,"拦截器处理-->全局后置主处理器",2),

    SEND_POST_HANDLE_COMPLETE_MESSAGE(34,"全局后置处理完成,发送MQ信息",1),

    END(35,"结束",2);


    /**
     * Declared numbers run 1 to 35 in declaration order, so each equals its ordinal plus one until
     * setNumber changes it.
     */
    private Integer number;

    private String description;

    /**
     * Weights range from 0 for START to 10 for INSERT_TABLE_DATA and total 77 across the 35 steps.
     */
    private Integer weight;

    DataFlowInstallerEnum(Integer number, String description, Integer weight) {
        this.number = number;
        this.description = description;
        this.weight = weight;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * 根据序号获取枚举
     *
     * @param num 序号
     * @return {@link DataFlowInstallerEnum}
     */
    public static DataFlowInstallerEnum getEnumByNumber(Integer num) {
        // Linear scan comparing with equals, so a null or out-of-range number falls through to
        // null.
        for (DataFlowInstallerEnum dataFlowInstallerEnum : DataFlowInstallerEnum.values()) {
            if (dataFlowInstallerEnum.getNumber().equals(num)) {
                return dataFlowInstallerEnum;
            }
        }
        return null;
    }
}
