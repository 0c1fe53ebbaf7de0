package com.zalmevel.ebuilder.datasource.api.advice;

/**
 * 当前数据库查询方法
 */
public enum QueryMethodEnum {

    /**图表查询*/
    getChartData,
    /**列表查询*/
    getListData,
    /**统计查询*/
    getStatData,
    /**
    * sql执行查询
    */
    executeQuery,
    /**
     * 统计查询
     */
    getCountData,
    /**
     * sql修改
     */
    executeUpdate,
    /**
     * sql插入
     */
    executeInsert,
    /**
     * sql创建数据库表
     */
    executeAlter

}
