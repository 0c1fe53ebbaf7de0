/*
 * Describes one statistic to compute over a field of a given object. It sets which aggregates to
 * produce (count, distinct count, sum, percent, max, min, average), how many decimals to keep, an
 * alias for the result, and its own filters as a flat list and a condition tree. Query holds these
 * in two lists, one for statistics per group and one for statistics over all rows without
 * grouping. Each aggregate is a primitive boolean that defaults to false, so a caller must switch
 * on every aggregate it wants, and several can be on at once.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import java.util.List;

/**
 * 统计字段
 */
public class StatField {
    
    /**
     * 统计字段(非分组)所在的对象
     * 根据分组字段获取对应的数字字段
     */
    private Long objId;

    /**
     * 统计字段(非分组)
     * 根据分组字段获取对应的数字字段
     */
    private String fieldId;

    /**
     * 统计字段别名
     */
    private String fieldAlias;

    /**
     * 是否统计条数
     */
    private boolean statCount;

    /**
     * 是否统计字段值不重复条数
     */
    private boolean statDistinctCount;

    /**
     * 统计过滤条件列表
     */
    private List<Condition> conditions;

    /**
     * 统计过滤条件树
     */
    private ConditionTreeDto conditionTrees;

    /**
     * 是否统计对应的数字字段
     */
    private boolean statSum;
    
    /**
     * 是否统计占比
     */
    private boolean statPercent;

    /**
     * 是否统计最大值
     */
    private boolean statMax;

    /**
     * 是否统计最小值
     */
    private boolean statMin;

    /**
     * 是否统计平均值
     */
    private boolean statAvg;

    /**
     * 计算结果保留位数
     */
    private Integer decimalLength;

    /**
     * 是否group by
     */
    private Boolean group;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Sum of the numeric field; false unless set.
     */
    public boolean isStatSum() {
        return statSum;
    }

    public void setStatSum(boolean statSum) {
        this.statSum = statSum;
    }

    public boolean isStatPercent() {
        return statPercent;
    }

    public void setStatPercent(boolean statPercent) {
        this.statPercent = statPercent;
    }

    public boolean isStatMax() {
        return statMax;
    }

    public void setStatMax(boolean statMax) {
        this.statMax = statMax;
    }

    public boolean isStatMin() {
        return statMin;
    }

    public void setStatMin(boolean statMin) {
        this.statMin = statMin;
    }

    public boolean isStatAvg() {
        return statAvg;
    }

    public void setStatAvg(boolean statAvg) {
        this.statAvg = statAvg;
    }

    /**
     * Null when no digit count was given. It is kept as an Integer so that case differs from an
     * explicit 0.
     */
    public Integer getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(Integer decimalLength) {
        this.decimalLength = decimalLength;
    }

    public boolean isStatCount() {
        return statCount;
    }

    public void setStatCount(boolean statCount) {
        this.statCount = statCount;
    }

    public boolean isStatDistinctCount() {
        return statDistinctCount;
    }

    public void setStatDistinctCount(boolean statDistinctCount) {
        this.statDistinctCount = statDistinctCount;
    }

    /**
     * Filters that belong to this statistic alone, separate from the conditions of the enclosing
     * Query; they may be null.
     */
    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public ConditionTreeDto getConditionTrees() {
        return conditionTrees;
    }

    public void setConditionTrees(ConditionTreeDto conditionTrees) {
        this.conditionTrees = conditionTrees;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    /**
     * Unlike the aggregate flags this is a Boolean, so it has three states: true, false, and null
     * when never set.
     */
    public Boolean getGroup() {
        return group;
    }

    public void setGroup(Boolean group) {
        this.group = group;
    }
}
