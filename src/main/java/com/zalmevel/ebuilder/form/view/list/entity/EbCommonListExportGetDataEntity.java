package com.zalmevel.ebuilder.form.view.list.entity;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Holds the query inputs gathered for a list export; every field starts null except hasListGroup,
 * which defaults to false.
 */
public class EbCommonListExportGetDataEntity implements Serializable {
    /**
     * The select field list is kept as one String, not a list, so callers build and split it
     * themselves.
     */
    private String backFields;
    private String orderByStr;
    private Map<String, ListField> nameListField;
    private List<ListColumn> columns;
    private List<ListColumn> childFieldColumns;
    /**
     * obj and sourceObj are separate fields and both start null; setting one leaves the other
     * unset.
     */
    private Obj obj;
    private Obj sourceObj;
    private List<ListField> listFields;
    private Map<String, IField> fieldMap;
    private boolean hasListGroup;
    private List<ListField> detailFieldList;
    private QueryDto queryDto;
    /**
     * A fastjson JSONObject; it is stored by reference, so changes made through getParams show up
     * in this entity.
     */
    private JSONObject params;

    public QueryDto getQueryDto() {
        return queryDto;
    }

    public void setQueryDto(QueryDto queryDto) {
        this.queryDto = queryDto;
    }

    public List<ListField> getDetailFieldList() {
        return detailFieldList;
    }

    public void setDetailFieldList(List<ListField> detailFieldList) {
        this.detailFieldList = detailFieldList;
    }

    /**
     * Named getHasListGroup rather than isHasListGroup, so bean tools that look only for "is"
     * accessors on a primitive boolean may not see this property.
     */
    public boolean getHasListGroup() {
        return hasListGroup;
    }

    public void setHasListGroup(boolean hasListGroup) {
        this.hasListGroup = hasListGroup;
    }

    public Map<String, IField> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(Map<String, IField> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public String getBackFields() {
        return backFields;
    }

    public void setBackFields(String backFields) {
        this.backFields = backFields;
    }

    public String getOrderByStr() {
        return orderByStr;
    }

    public void setOrderByStr(String orderByStr) {
        this.orderByStr = orderByStr;
    }

    public Map<String, ListField> getNameListField() {
        return nameListField;
    }

    public void setNameListField(Map<String, ListField> nameListField) {
        this.nameListField = nameListField;
    }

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

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public Obj getSourceObj() {
        return sourceObj;
    }

    public void setSourceObj(Obj sourceObj) {
        this.sourceObj = sourceObj;
    }
}
