/*
 * Carries one chart's result: its type, the raw base query rows and a list of ChartDataItem
 * series.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartData {

    /**
     * 图表类型
     */
    private String type;

    /**
     * 基础查询结果
     */
    private List<Map<String,Object>> baseData;

    /**
     * 图表项
     */
    private List<ChartDataItem> items=new ArrayList<>();


    public String getType() {
        return type;
    }

    public List<Map<String, Object>> getBaseData() {
        return baseData;
    }

    /**
     * items starts as an empty list, so this returns non-null unless setItems(null) was called;
     * baseData has no initializer and stays null until set.
     */
    public List<ChartDataItem> getItems() {
        return items;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBaseData(List<Map<String, Object>> baseData) {
        this.baseData = baseData;
    }

    public void setItems(List<ChartDataItem> items) {
        this.items = items;
    }
}
