/*
 * Enumerates the source modules used as names for logging and interception. BelongModule entries
 * point at these values, and getSameModules groups its entries by them. Renaming or reordering
 * constants changes any name() or ordinal() value that other code stores.
 */
package com.zalmevel.ebuilder.common.enums;

/**
 * 日志模块来源，可当作拦截和日志跟踪的模块名称，
 * 其中e-builder相关的也能和belongModule作对应
 * <p>
 * 取值取首字母小写即可
 */
public enum BaseModule {

    EB,
    PORTAL,
    FORM,
    SCENE,
    PRJ,
    CALENDAR,
    EDC,
    TASK,
    MAINLINE,//目标管理
    CUSTOMER,
    CONTACT,
    SALECHANCE,
    PRODUCTION,
    ORDERFORM,
    PRICE,
    COMPETITOR,
    MARKETACTIVITY,
    CLUE,
    CONTRACT,
    RECEIVE,
    PAY,
    INVOICE,
    CAPITAL,
    QUOTE,
    CUSTOMERLINK,
    CRM,
    WORKFLOW,
    BIAOGE,
    FORMDATAREPORT,//老版本固定报表+流程统计
    FORMDATAREPORT_FLOW,//老版本流程统计
    HRUSERINFO,
    HRCONTRACT,
    EMPLOYEE,
    DOCUMENT,
    EBUILDER,
    EBUILDERFORM,
    EBUILDERWORKFLOW,
    BLOG,
    CLOUD,
    WORKREPORT,
    ODOC,//公文
    FNA,
    HRM,
    LOGIN,
    MEETING,
    INTCENTER,// 个人中心模块
    GOAL,
    CUSTOMERSERVICE,
    /**
     * Seven BelongModule entries (PRINT and the six PRINT_ variants) share this value, so
     * getSameModules returns all seven of them together.
     */
    PRINT,
    INC, // 发票云
    GOVERN, //政务
    EBVISUAL, // 可视化
    ;

}
