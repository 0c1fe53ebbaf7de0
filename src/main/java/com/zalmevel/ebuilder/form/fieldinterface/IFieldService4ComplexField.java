/*
 * Contract for the SQL column expression a complex field uses in detail lists; FieldManager's
 * default returns the bare field name.
 */
package com.zalmevel.ebuilder.form.fieldinterface;

import com.zalmevel.ebuilder.form.fieldinterface.bean.FieldSqlBean;

/**
 * 复杂字段在明细中使用的SQL片段
 */
public interface IFieldService4ComplexField {
    public String getlistComponentSql4Detail(FieldSqlBean fieldSqlBean);
}
