/*
 * Holds a Gantt view configuration for JSON binding: a CommonDataSet, GanttSetting, a list of
 * GanttField, per-table field lists, search conditions, ordering, filter, buttons and position
 * conversion. It matches GanttEbConfig property for property, except that setting and field use
 * GanttSetting and GanttField. Unlike EbGanttConfig, it has no ganttOrder, floor or pageEnabled.
 * Jackson skips nulls on output and unknown keys on input.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.ebuilder.form.client.entity.common.CommonDataSet;
import com.zalmevel.ebuilder.form.client.entity.common.CommonViewOrder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 甘特图
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GanttConfig implements Serializable {
    /** 数据集 */
    private CommonDataSet dataset;
    /** 设置 */
    private GanttSetting setting;
    /** 字段设置 */
    private List<GanttField> field;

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
    /** 筛选 */
    private Object filter;
    /** 按钮设置 */
    private Map<String, Object> buttons;
    //位置转换设置，存在则表示有报表一栏
    private Map<String, Object> convert;

    public CommonDataSet getDataset() {
        return dataset;
    }

    public void setDataset(CommonDataSet dataset) {
        this.dataset = dataset;
    }

    public GanttSetting getSetting() {
        return setting;
    }

    public void setSetting(GanttSetting setting) {
        this.setting = setting;
    }

    public List<GanttField> getField() {
        return field;
    }

    public void setField(List<GanttField> field) {
        this.field = field;
    }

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

    /**
     * The list is returned as stored, so sorting or editing it changes this configuration's
     * ordering too.
     */
    public List<CommonViewOrder> getOrder() {
        return order;
    }

    public void setOrder(List<CommonViewOrder> order) {
        this.order = order;
    }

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

    /**
     * Only the presence of convert carries meaning, per its field note. An empty map is still
     * non-null, so NON_NULL keeps it in the output.
     */
    public Map<String, Object> getConvert() {
        return convert;
    }

    public void setConvert(Map<String, Object> convert) {
        this.convert = convert;
    }
}
