/*
 * Key names for open-API request and result maps, such as the call source, SQL condition,
 * classification, form data, data ids, status, message, main table and cost time; each value is
 * the literal map key.
 */
package com.zalmevel.ebuilder.form.remote.constant;

/**
 * <p>Description: 表单接口常量类</p>
 *
 */
public class EbCommonEBFormOpenApiConstant {
    public static final String REQ_SOURCE = "reqSource";// 调用方式
    public static final String WEBSERVICE = "webservice";// webservice方式调用
    public static final String SQL_CONDITION = "sqlCondition";// SQL条件
    public static final String OPEN_CLASSFICATION = "openClassfication";// 接口编号
    public static final String DATAJSON = "datajson";// 表单数据
    public static final String DATAS = "datas";// 表单数据
    public static final String DATAIDS = "dataIds";// 表单数据Id
    public static final String STATUS = "status";// 执行结果
    public static final String MESSAGE = "message";// 成功信息
    public static final String MAINTABLE = "mainTable";
    public static final String COST_TIME = "costTime";// 耗时
}
