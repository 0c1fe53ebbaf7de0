/*
 * Enumerates eight field kinds, each with a description text and a Long label id read through
 * getters; the constant's own name, via toString, serves as type text in ExcelFieldInfo.
 */
package com.zalmevel.ebuilder.form.base.entity.common;

public enum FieldType {
    String("字符串",190377L),
    Number("数值",190378L),
    Date("日期",189930L),
    Select("选择框",190379L),
    Employee("人员",190380L),
    Department("部门",189987L),
    Subcompany("分部",212376L),
    Location("位置",190381L);


    private String description;
    private Long labelid;

    private FieldType(String description, Long labelid){
        this.description = description;
        this.labelid = labelid;
    }

    public String getDescription(){
        return description;
    }

    public Long getLabelid(){
        return labelid;
    }
}
