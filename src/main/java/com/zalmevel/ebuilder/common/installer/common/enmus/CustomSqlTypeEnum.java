package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * Kinds of custom SQL operation, covering table, column and index schema changes plus insert,
 * update and delete on data.
 */
public enum  CustomSqlTypeEnum {
    /**
     * 创建表
     */
    CREATE_TABLE,
    /** 添加字段 */
    ADD_COLUMN,
    /** 添加索引 */
    ADD_INDEX,
    /** 删除表 */
    DROP_TABLE,
    /** 删除字段 */
    DROP_COLUMN,
    /** 删除索引 */
    DROP_INDEX,
    /** 修改表名 */
    MODIFY_TABLE_NAME,
    /** 修改字段名 */
    MODIFY_COLUMN_NAME,
    /** 修改字段类型 */
    MODIFY_COLUMN_TYPE,
    /** 插入数据 */
    INSERT,
    /** 更新数据 */
    UPDATE,
    /** 删除数据 */
    DELETE,
}
