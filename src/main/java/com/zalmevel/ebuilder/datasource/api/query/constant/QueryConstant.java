/*
 * Shared string constants for query building: order keywords, JSON parameter keys and a few named
 * values. CrmQueryBuilder reads groupIdName, dimensionFieldsName, measureFieldsName and
 * filterFieldsName to pull parts of its input, and it compares incoming orderType values against
 * orderAsc and orderDesc.
 */
package com.zalmevel.ebuilder.datasource.api.query.constant;

public class QueryConstant {
    /**
     * Order keywords are upper-case, but CrmQueryBuilder compares them case-insensitively and
     * stores lower-case forms.
     */
    public static final String orderDefault = "DEFAULT";
    public static final String orderAsc = "ASC";
    public static final String orderDesc = "DESC";
    public static final String mainIdName = "mainId";
    public static final String groupIdName = "groupId";
    /**
     * The key under which CrmQueryBuilder expects the array of filter objects.
     */
    public static final String filterFieldsName = "filterFields";
    public static final String filterTree = "filterTree";
    public static final String filterReportFieldsName = "filterReportFieldsName";
    public static final String queryFieldsName = "queryFields";
    public static final String statFieldsName = "statFields";
    /**
     * The dimension and measure arrays become group fields and stat fields respectively.
     */
    public static final String dimensionFieldsName = "dimensionFields";
    public static final String measureFieldsName = "measureFields";
    public static final String orderFieldsName = "orderFields";
    public static final String otherParmName = "otherParm";
    public static final String Code = "code";
    public static final String Message = "message";
    public static final String date = "date";
    public static final String time = "time";
    public static final String dateTime = "datetime";
    //参数选项
    public static final String paramType = "paramType";
    public static final String paramName = "paramName";
    /**
     * tableData
     */
    public static final String tableData = "tableData";
    /**
     * 条件
     */
    public static final String groupConditionDtoPost = "groupConditionDtoPost";
    /**
     * 统计行数
     */
    public static final String statCount= "statCount";

    public final static String baseTablePage= "baseTablePage";
}
