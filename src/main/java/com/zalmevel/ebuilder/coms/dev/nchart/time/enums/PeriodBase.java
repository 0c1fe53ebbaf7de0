/*
 * Period units a date range can be grouped by. Strings map to units by name, and toDateGroupType
 * converts each unit to DateGroupType. toConditionTreeDto builds a query condition tree that
 * covers the current period and the earlier period it is compared with, each as an inclusive
 * start-to-end bound pair on one field.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.enums;

import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;
import com.zalmevel.ebuilder.coms.sdk.enums.DateGroupType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.HashMap;
import java.util.Map;

/**
 * 对应 {@link DateGroupType} 可转化为DateGroupType
 * 及无法从DateDescription对单位进行判断时可创建此对象
 */
public enum PeriodBase {

    day,
    week,
    month,
    season,
    year,
    ;

    private static final Map<String, PeriodBase> mapping = new HashMap<>();

    static {
        for (PeriodBase value : PeriodBase.values()) {
            mapping.put(value.name(), value);
        }
    }

    /**
     * Unknown or null names fall back to day, unlike ComparisonPeriod.from, which returns null.
     */
    public static PeriodBase from(String value) {
        PeriodBase periodBase = mapping.get(value);
        return periodBase == null ? PeriodBase.day : periodBase;
    }

    public DateGroupType toDateGroupType() {
        switch (this) {
            case year:
                return DateGroupType.YEAR;
            case month:
                return DateGroupType.MONTH;
            case season:
                return DateGroupType.SEASON;
            case week:
                return DateGroupType.WEEK;
            case day:
                return DateGroupType.DAY;
            default:
                // The five constants all have cases above, so this branch throws only for a
                // constant added without a matching case.
                throw new RuntimeException("Not Support");
        }
    }

    public ConditionTreeDto toConditionTreeDto(ComparisonPeriod comparisonPeriod, String fieldName,
            DateFormatterType formatter, boolean onlyAccumulatedDays, RangeDate directRangeDate) {
        RangeDate currRangeDate;
        // A single-date range, where start equals end, is widened to the whole current period of
        // this unit around that date; a real range is used as given.
        if (directRangeDate.getStart().equals(directRangeDate.getEnd())) {
            currRangeDate = RangeDate.currentPeriod(this, onlyAccumulatedDays, directRangeDate.getStart());
        } else {
            currRangeDate = directRangeDate;
        }
        ConditionTreeDto currCondition = geneRangeCondition(fieldName, formatter, currRangeDate);
        // 对比数据需要多加前一个周期
        RangeDate prevRangeDate = currRangeDate.previousPeriod(comparisonPeriod, this, onlyAccumulatedDays);
        ConditionTreeDto preCondition = geneRangeCondition(fieldName, formatter, prevRangeDate);
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        conditionTreeDto.setIsParent(true);
        // The outer node joins the two range nodes with relationship code "0", while each range
        // node joins its two bounds with code "1".
        conditionTreeDto.setRelationship("0");
        conditionTreeDto.setConditionList(Lists.newArrayList(currCondition, preCondition));
        return conditionTreeDto;
    }

    /**
     * Sets the requested formatter on the range's start and end dates before toString, so
     * condition values are rendered in that format.
     */
    private static ConditionTreeDto geneRangeCondition(String fieldName, DateFormatterType formatter, RangeDate rangeDate) {
        ConditionTreeDto parent = new ConditionTreeDto();
        parent.setIsParent(true);
        parent.setRelationship("1");
        ConditionTreeDto start = new ConditionTreeDto();
        SmartDate startDate = rangeDate.getStart();
        startDate.setDateFormatter(formatter);
        start.setFieldName(fieldName);
        start.setConditionId(fieldName);
        // Both bounds are inclusive, greater-or-equal at the start and less-or-equal at the end,
        // so boundary dates match.
        start.setCompareType("gtAndEq");
        start.setConditionType("Date");
        start.setConditionValue(startDate.toString());
        ConditionTreeDto end = new ConditionTreeDto();
        SmartDate endDate = rangeDate.getEnd();
        endDate.setDateFormatter(formatter);
        end.setConditionId(fieldName);
        end.setFieldName(fieldName);
        end.setCompareType("ltAndEq");
        end.setConditionType("Date");
        end.setConditionValue(endDate.toString());
        parent.setConditionList(Lists.newArrayList(start, end));
        return parent;
    }
}
