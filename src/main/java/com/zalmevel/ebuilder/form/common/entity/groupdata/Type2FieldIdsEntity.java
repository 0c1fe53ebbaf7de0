package com.zalmevel.ebuilder.form.common.entity.groupdata;

import lombok.Data;

import java.util.List;

/**
 * 由普通明细转明细组改造:类型2字段信息
 **/
@Data
public class Type2FieldIdsEntity {

    /**
     * 日期
     * 年月日时分秒
     * 年份
     * 年月份
     * 季度
     * 月
     * 日期范围
     * 周
     */
    private List<String> dateGroupFieldIds;//日期

    /**
     * 多选人员
     * 单选人员
     */
    private List<String> employeeGroupFieldIds;//人员

    /**
     * 多选部门
     * 单选部门
     */
    private List<String> departmentGroupFieldIds;//部门

    /**
     * 文本区域
     * 富文本
     */
    private List<String> textAreaGroupFieldIds;//文本区域和富文本

    /**
     * 地理位置字段
     * 分类字段
     * 级联单选
     * 级联多选
     */
    private List<String> cascadeFieldIds;//级联

    /**
     * 浏览按钮
     */
    private List<String> otherBrowserFieldIds;//其他浏览按钮

}
