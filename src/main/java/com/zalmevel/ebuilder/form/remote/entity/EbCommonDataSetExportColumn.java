/*
 * Plain mutable holder that carries the parameters of an Excel data-set export between steps:
 * column lists, field lists split into main and detail tables, the fields chosen for export, the
 * sub-form-only flag and a lookup from export field name to its ListField. It has no logic of its
 * own. Each setter stores the given reference as is and each getter returns that same reference,
 * so a list or map changed through one holder of this object is seen by every other. Unset fields
 * stay null, and onlySubFormField is false until set.
 */
package com.zalmevel.ebuilder.form.remote.entity;

import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;

import java.util.List;
import java.util.Map;

/**
 * excel导出的相关参数
 */
public class EbCommonDataSetExportColumn {
    /**
     * 列表所有列
     */
    private List<ListColumn> columns;
    /**
     * 子表字段
     */
    private List<ListColumn> childFieldColumns;
    /**
     * 主表字段
     */
    private List<Field> mainFieldList;
    /**
     * 子表字段
     */
    private List<Field> detailFieldList;
    /**
     * 导出字段，可能是主字段and/or子字段
     */
    private List<Field> exportFields;
    /**
     *  是否只导出子表数据
     */
    private boolean onlySubFormField;
    /**
     *  导出字段名与ListField的映射
     */
    private Map<String, ListField> nameListField;

    public List<ListColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ListColumn> columns) {
        this.columns = columns;
    }

    public List<ListColumn> getChildFieldColumns() {
        return childFieldColumns;
    }

    public void setChildFieldColumns(List<ListColumn> childFieldColumns) {
        this.childFieldColumns = childFieldColumns;
    }

    public List<Field> getMainFieldList() {
        return mainFieldList;
    }

    public void setMainFieldList(List<Field> mainFieldList) {
        this.mainFieldList = mainFieldList;
    }

    public List<Field> getDetailFieldList() {
        return detailFieldList;
    }

    public void setDetailFieldList(List<Field> detailFieldList) {
        this.detailFieldList = detailFieldList;
    }

    public List<Field> getExportFields() {
        return exportFields;
    }

    public void setExportFields(List<Field> exportFields) {
        this.exportFields = exportFields;
    }

    public boolean isOnlySubFormField() {
        return onlySubFormField;
    }

    public void setOnlySubFormField(boolean onlySubFormField) {
        this.onlySubFormField = onlySubFormField;
    }

    public Map<String, ListField> getNameListField() {
        return nameListField;
    }

    public void setNameListField(Map<String, ListField> nameListField) {
        this.nameListField = nameListField;
    }
}
