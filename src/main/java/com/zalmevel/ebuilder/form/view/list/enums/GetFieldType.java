/*
 * Selects whether a field check uses the filter, sort-order or display field set.
 */
package com.zalmevel.ebuilder.form.view.list.enums;

/**
 * 校验字段时，是去搜索条件、排序、显示字段的字段进行校验
 */
public enum  GetFieldType {

    filter, order, display

}
