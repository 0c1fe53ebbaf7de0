/*
 * Names the intention types an AI request can carry, written to and read from JSON as their
 * constant names. Constants built with an argument store a remote group string, and the others
 * leave it null. Callers can check a key with exists before converting it with fromString, because
 * fromString throws on unknown names.
 */
package com.zalmevel.ebuilder.form.entity.ai.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * @discription 意图识别枚举
 * 
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum IntentionTypeEnum{
    /**
     * Constants declared without an argument, such as this one, ApproveTrigger or inferJsonSchema,
     * use the no-argument constructor, so getRemoteGroup returns null for them.
     */
    createExample, //生成步骤示例
    createApp("ebuilderform"),  //生成应用
    matchAppStore("ebuilderform"),  //匹配应用商店数据
    appStoreList("ebuilderform"),   //应用商店数据
    createForm("ebuilderform"),   //生成表单
    createList("ebuilderform"), //生成列表
    updateList("ebuilderform"), //修改列表
    createPage("ebuilderpage"), //创建页面
    updatePage("ebuilderpage"), //修改页面
    updateComponent("ebuilderpage"), //修改组件
    mockData("ebuilderform"),  //mock数据
    createData("ebuilderform"),  //创建数据
    statList("ebuilderform"),  //统计列表
    statListChart("ebuilderform"),  //统计列表图表
    createEsbFlow("ebuilderform"),  //生成集成流
    ApproveTrigger,  //自动签核生成
    createReport("edcreportd"),  //报表生成
    sqlOptimization("ebuilderform"),  //sql优化
    createFormWithImg("ebuilderform"),  //图生成表单
    createPageWithImg("ebuilderform"),  //图生成页面
    unitTests("ebuilderform"),  //单元测试
    convertMsg2Json,  //转换msg2json
    dataGenReport,
    createPageTheme,  //生成页面主题
    createElementTheme,  //生成元素主题
    matchPageStore("ebuilderpage"),  //匹配页面商店
    inferJsonSchema,  //生成json schema

    chat2BI("ebuilderform"),  //chat2BI
    generateEcharts("ebuilderform"),  //生成echarts

    analysisData("ebuilderform"),  //分析数据
    createDataTable("ebuilderform"),  //创建数据表格

    excelAnalysis("ebuilderform"),//excel分析器
    chatBIAnalyzeDataSummary("ebuilderform"),//chat2BI数据分析总结


    createPageByChat("ebuilderform"),  //对话生成页面
    fillPageCompProps("ebuilderform"),  //填充页面组件属性
    createPageCompProps("ebuilderform"),  //创建页面组件属性
    generateFormTable("ebuilderform");  //生成表单数据表


    /**
     * Set once by the constructor and never changed afterwards; getRemoteGroup is the only reader.
     */
    private String remoteGroup;

    /**
     * Jackson uses this method to read the enum, so matching is exact and case-sensitive; an
     * unknown name throws IllegalArgumentException and null throws NullPointerException.
     */
    @JsonCreator
    public static IntentionTypeEnum fromString(String key) {
        return IntentionTypeEnum.valueOf(key);
    }

    /**
     * Catches any exception from valueOf, so null, unknown and wrongly cased keys all give false;
     * "createForm" gives true and "createform" gives false.
     */
    public static boolean exists(String key) {
        try {
            IntentionTypeEnum.valueOf(key);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    IntentionTypeEnum() {
    }

    IntentionTypeEnum(String remoteGroup) {
        this.remoteGroup = remoteGroup;
    }

    public String getRemoteGroup() {
        return remoteGroup;
    }

}
