/*
 * Holds a Gantt chart view's configuration as bound from and written to JSON: dataset, display
 * settings, field list, per-table field lists, search conditions, ordering, filter, buttons,
 * position conversion, default expansion depth and paging. Two ordering lists sit side by side:
 * order with CommonViewOrder items and ganttOrder with EbCommonViewOrder items, and nothing here
 * copies one into the other. Jackson omits null properties and ignores unknown input keys; the
 * class has only accessors.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.common.CommonViewOrder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 甘特图
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbGanttConfig implements Serializable {
    /** 数据集 */
    private GanttEbDataSet dataset;

    /** 设置 */
    private GanttEbSetting setting;

    /** 字段设置 */
    private List<GanttEbField> field;

    /**
     * key为数据集的表名，值为此表下所有字段的字段数组
     * {
     *     table1:[{},{},{}],
     *     table2:[{},{},{}]
     * }
     */
    List<Map<String, Object>> tableFields;

    /** 查找条件 */
    private Map<String, Object> searchConditions;

    /** 排序条件 */
    private List<CommonViewOrder> order;

    //前端返回order使用
    private List<EbCommonViewOrder> ganttOrder;

    /** 筛选 */
    private Object filter;

    /** 按钮设置 */
    private Map<String, Object> buttons;

    //位置转换设置，存在则表示有报表一栏
    private Map<String, Object> convert;

    /** 默认展开层级数 */
    @JsonSerialize (using = ToStringSerializer.class)
    private Integer floor;

    /** 是否分页 */
    private Boolean pageEnabled;

    /**
     * The ToStringSerializer declared on floor makes Jackson write a depth of 2 as "2" rather than
     * 2; a null floor is left out.
     */
    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Boolean getPageEnabled() {
        return pageEnabled;
    }

    public void setPageEnabled(Boolean pageEnabled) {
        this.pageEnabled = pageEnabled;
    }

    /**
     * Typed as GanttEbDataSet, while GanttConfig and GanttEbConfig hold a CommonDataSet for the
     * same property.
     */
    public GanttEbDataSet getDataset() {
        return dataset;
    }

    public void setDataset(GanttEbDataSet dataset) {
        this.dataset = dataset;
    }

    public GanttEbSetting getSetting() {
        return setting;
    }

    public void setSetting(GanttEbSetting setting) {
        this.setting = setting;
    }

    public List<GanttEbField> getField() {
        return field;
    }

    public void setField(List<GanttEbField> field) {
        this.field = field;
    }

    /**
     * Each list element maps a table name to that table's field array. Elements pass through
     * untyped, and the getter returns the stored list itself.
     */
    public List<Map<String, Object>> getTableFields() {
        return tableFields;
    }

    public void setTableFields(List<Map<String, Object>> tableFields) {
        this.tableFields = tableFields;
    }

    public Map<String, Object> getSearchConditions() {
        return searchConditions;
    }

    public void setSearchConditions(Map<String, Object> searchConditions) {
        this.searchConditions = searchConditions;
    }

    public List<CommonViewOrder> getOrder() {
        return order;
    }

    public void setOrder(List<CommonViewOrder> order) {
        this.order = order;
    }

    /**
     * Declared as Object, so Jackson binds whatever JSON shape arrives, such as a map, list or
     * string, and the caller must inspect its type.
     */
    public Object getFilter() {
        return filter;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }

    public Map<String, Object> getButtons() {
        return buttons;
    }

    public void setButtons(Map<String, Object> buttons) {
        this.buttons = buttons;
    }

    public Map<String, Object> getConvert() {
        return convert;
    }

    public void setConvert(Map<String, Object> convert) {
        this.convert = convert;
    }

    public List<EbCommonViewOrder> getGanttOrder() {
        return ganttOrder;
    }

    public void setGanttOrder(List<EbCommonViewOrder> ganttOrder) {
        this.ganttOrder = ganttOrder;
    }

}
