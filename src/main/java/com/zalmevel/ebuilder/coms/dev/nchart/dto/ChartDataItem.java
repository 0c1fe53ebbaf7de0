/*
 * Describes one chart series: the grouping and measure aliases, the date range and time grouping,
 * the year-over-year or period comparison settings, filters, the dimension and measure field maps,
 * and the rows returned for it. The needQueryData flag marks whether a query still has to run for
 * the item; the result rows are stored through setData. Every field is plain state with direct
 * getters and setters. Lists are handed out and stored by reference, so a caller that changes a
 * returned list changes the item too.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.dto;

import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.enums.DateGroupType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartDataItem {

    /**
     * 是否需要执行数据查询
     */
    private boolean needQueryData;

    /**
     * 时间分组类型
     */
    private DateGroupType dateGroupType;

    /**
     * 图表分组别名
     */
    private String groupAlias;

    /**
     * 度量别名
     */
    private String measureAlias;

    /**
     * 日期范围
     */
    private RangeDate dateFilter;

    /**
     * 是否同比
     */
    private Boolean isYoy;

    /**
     * 对比周期
     */
    private ComparisonPeriod period;

    /**
     * 同比数
     */
    private int periodTimes;

    /**
     * 环比时间类型
     */
    private PeriodBase customType;

    /**
     * 是否特殊时间段
     */
    private boolean specialDate;

    /**
     * 特殊时间段组简称
     */
    private String specialDateGroupShortKey;

    /**
     * 环比时间段数
     */
    private int customPeriodTimes=1;

    /**
     * 环比时间基础日期
     */
    private String directBaseDate;

    /**
     * 动态匹配
     */
    private boolean dynamicMatch;

    /**
     * filterList is the one list field with no initializer, so getFilterList returns null until
     * setFilterList is called, while dimensions, measures, data and conditionTreeFilters start as
     * empty lists.
     */
    private List<FilterListFilter> filterList;

    /**
     * 维度字段的 map
     */
    private List<Map<String, Object>> dimensions=new ArrayList<>();

    /**
     * 度量字段的 map
     */
    private List<Map<String, Object>> measures=new ArrayList<>();

    /**
     * 数据查询结果
     */
    private volatile List<Map<String,Object>> data=new ArrayList<>();

    /**
     * 自定义条件查询条件
     */
    private List<ConditionTreeDto> conditionTreeFilters=new ArrayList<>();


    public boolean isNeedQueryData() {
        return needQueryData;
    }

    public DateGroupType getDateGroupType() {
        return dateGroupType;
    }

    public String getGroupAlias() {
        return groupAlias;
    }

    public String getMeasureAlias() {
        return measureAlias;
    }

    public RangeDate getDateFilter() {
        return dateFilter;
    }

    /**
     * isYoy is a boxed Boolean that defaults to null, unlike the primitive flags, so unboxing it
     * in a condition throws NullPointerException when it was never set.
     */
    public Boolean getIsYoy() {
        return isYoy;
    }

    public ComparisonPeriod getPeriod() {
        return period;
    }

    /**
     * periodTimes defaults to 0, whereas customPeriodTimes starts at 1, so an item whose setters
     * were never called reports 1 from getCustomPeriodTimes.
     */
    public int getPeriodTimes() {
        return periodTimes;
    }

    public PeriodBase getCustomType() {
        return customType;
    }

    public boolean isSpecialDate() {
        return specialDate;
    }

    public String getSpecialDateGroupShortKey() {
        return specialDateGroupShortKey;
    }

    public int getCustomPeriodTimes() {
        return customPeriodTimes;
    }

    public String getDirectBaseDate() {
        return directBaseDate;
    }

    public boolean isDynamicMatch() {
        return dynamicMatch;
    }

    public List<FilterListFilter> getFilterList() {
        return filterList;
    }

    public List<Map<String, Object>> getDimensions() {
        return dimensions;
    }

    public List<Map<String, Object>> getMeasures() {
        return measures;
    }

    /**
     * data is volatile: a list stored by setData on one thread is seen by a later getData on
     * another, but this does not make adding to or reading from the returned list thread-safe.
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    public List<ConditionTreeDto> getConditionTreeFilters() {
        return conditionTreeFilters;
    }

    public void setNeedQueryData(boolean needQueryData) {
        this.needQueryData = needQueryData;
    }

    public void setDateGroupType(DateGroupType dateGroupType) {
        this.dateGroupType = dateGroupType;
    }

    public void setGroupAlias(String groupAlias) {
        this.groupAlias = groupAlias;
    }

    public void setMeasureAlias(String measureAlias) {
        this.measureAlias = measureAlias;
    }

    public void setDateFilter(RangeDate dateFilter) {
        this.dateFilter = dateFilter;
    }

    /**
     * Stores the boxed value as is, so passing null puts the flag back to its default null state.
     */
    public void setIsYoy(Boolean yoy) {
        isYoy = yoy;
    }

    public void setPeriod(ComparisonPeriod period) {
        this.period = period;
    }

    public void setPeriodTimes(int periodTimes) {
        this.periodTimes = periodTimes;
    }

    public void setCustomType(PeriodBase customType) {
        this.customType = customType;
    }

    public void setSpecialDate(boolean specialDate) {
        this.specialDate = specialDate;
    }

    public void setSpecialDateGroupShortKey(String specialDateGroupShortKey) {
        this.specialDateGroupShortKey = specialDateGroupShortKey;
    }

    public void setCustomPeriodTimes(int customPeriodTimes) {
        this.customPeriodTimes = customPeriodTimes;
    }

    public void setDirectBaseDate(String directBaseDate) {
        this.directBaseDate = directBaseDate;
    }

    public void setDynamicMatch(boolean dynamicMatch) {
        this.dynamicMatch = dynamicMatch;
    }

    public void setFilterList(List<FilterListFilter> filterList) {
        this.filterList = filterList;
    }

    public void setDimensions(List<Map<String, Object>> dimensions) {
        this.dimensions = dimensions;
    }

    public void setMeasures(List<Map<String, Object>> measures) {
        this.measures = measures;
    }

    /**
     * Replaces the reference to the result rows rather than copying them; the volatile write makes
     * the new list visible to other threads that call getData.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public void setConditionTreeFilters(List<ConditionTreeDto> conditionTreeFilters) {
        this.conditionTreeFilters = conditionTreeFilters;
    }
}
