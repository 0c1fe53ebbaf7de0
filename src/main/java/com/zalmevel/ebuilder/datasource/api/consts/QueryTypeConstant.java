/*
 * Query-type names that pick what a request fetches: list, chart, report, count, primary data, an
 * SQL function check, or chart groups with counts. Four of the values equal the matching endpoint
 * suffixes in DataLogicConstant.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

public class QueryTypeConstant {
    /**
     * 获取列表数据
     */
    public static final String GETLISTDATA = "getListData";

    /**
     * 获取图表数据
     */
    public static final String GETCHARTDATA = "getChartData";

    /**
     * 获取报表数据
     */
    public static final String GETSTATDATA = "getStatData";

    /**
     * 获取条数
     */
    public static final String GETCOUNTDATA = "getCountData";

    /**
     * 获取主数据
     */
    public static final String GETPRIMARYDATA = "getPrimaryData";

    /**
     * sql函数校验
     */
    public static final String CHECKSQLFUNCTION = "checkSqlFunction";


    /**
     * 根据字段获取分组和条数
     */
    public static final String GETCHARTDATAWITHCOUNT = "getChartDataWithCount";

}
