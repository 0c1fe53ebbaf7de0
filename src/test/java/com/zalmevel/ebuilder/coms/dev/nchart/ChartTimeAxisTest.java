/*
 * Checks the chart time-axis helpers directly and the chart service inside a Spring context.
 * RangeDate.currentPeriod builds the current span from a period base, an accumulate flag and a day
 * parsed by SmartDate, and previousPeriod derives the span it is compared with; toString prints
 * both ends as start,end with the first and last second of the day. The private grouping step for
 * charts without a date dimension is reached by reflection on the unwrapped service bean, and
 * getChartData runs end to end over a table that the sales helper rebuilds for each data test.
 */
package com.zalmevel.ebuilder.coms.dev.nchart;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataItem;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataParamsDto;
import com.zalmevel.ebuilder.coms.dev.nchart.service.ChartService;
import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The time axes of the charts: current periods and the periods they are compared with. */
@SpringBootTest
class ChartTimeAxisTest {

    @Autowired
    private ChartService chartService;
    @Autowired
    private JdbcTemplate jdbc;
    /**
     * Schema name used as the group id of the LOGIC data set in the sales helper.
     */
    @Value("${DB_NAME:ebuilder}")
    private String dbName;

    /**
     * The false flag asks for the whole period, not the part up to the given day; the
     * accumulated-days test passes true instead.
     */
    private static RangeDate current(PeriodBase base, String day) {
        return RangeDate.currentPeriod(base, false, SmartDate.parse(day));
    }

    @Test
    void periodOverPeriodShiftsByTheWholePeriod() {
        // A mid-May day falls in the April to June season, from its first second to its last.
        RangeDate season = current(PeriodBase.season, "2024-05-15");
        assertEquals("2024-04-01 00:00:00,2024-06-30 23:59:59", season.toString());
        // Period over period on a season steps back one whole season, to January through March.
        assertEquals("2024-01-01 00:00:00,2024-03-31 23:59:59",
                season.previousPeriod(ComparisonPeriod.mom, PeriodBase.season, false).toString());

        // Weeks run Monday to Sunday: a Wednesday gives the Monday two days before it through the
        // Sunday four days after.
        RangeDate week = current(PeriodBase.week, "2024-01-10");
        assertEquals("2024-01-08 00:00:00,2024-01-14 23:59:59", week.toString());
        // The previous week ends on the Sunday right before the current Monday.
        assertEquals("2024-01-01 00:00:00,2024-01-07 23:59:59",
                week.previousPeriod(ComparisonPeriod.mom, PeriodBase.week, false).toString());
    }

    @Test
    void yearOverYearSnapsMonthEnds() {
        // February of a leap year spans 29 days.
        RangeDate february = current(PeriodBase.month, "2024-02-10");
        assertEquals("2024-02-01 00:00:00,2024-02-29 23:59:59", february.toString());
        // Year over year keeps the month but takes the earlier year's own last day, the 28th,
        // instead of carrying over the 29th.
        assertEquals("2023-02-01 00:00:00,2023-02-28 23:59:59",
                february.previousPeriod(ComparisonPeriod.year, PeriodBase.month, false).toString());
    }

    @Test
    void accumulatedDaysCompareTheSameNumberOfDays() {
        // With the accumulate flag the span runs from the first of the month to the given day, ten
        // days here.
        RangeDate march = RangeDate.currentPeriod(PeriodBase.month, true, SmartDate.parse("2024-03-10"));
        assertEquals("2024-03-01 00:00:00,2024-03-10 23:59:59", march.toString());
        // The comparison takes the same ten days at the start of the previous month.
        assertEquals("2024-02-01 00:00:00,2024-02-10 23:59:59",
                march.previousPeriod(ComparisonPeriod.mom, PeriodBase.month, true).toString());
    }

    @Test
    void unknownDateFormatIsRefused() {
        // A day/month/year text with slashes is not a format SmartDate accepts.
        assertThrows(BusinessException.class, () -> SmartDate.parse("15/05/2024"));
    }

    /** A season comparison with no date dimension: the row's previous season from the comparison query's rows. */
    private Map<String, Object> seasonComparison(boolean yoy, SourceType source, String current, String previous) {
        // The base date lies in the first season, so period over period looks for the previous
        // year's fourth season and year over year for the previous year's first.
        ChartDataItem item = new ChartDataItem();
        item.setCustomType(PeriodBase.season);
        item.setIsYoy(yoy);
        item.setDirectBaseDate("2024-02-15");
        item.setGroupAlias("m_2");
        item.setMeasureAlias("m");
        // Two comparison rows for region N: the current season with 12 and the earlier one with 8;
        // the key format of the season depends on the source type.
        item.setData(List.of(Map.of("region", "N", "m_2", current, "m", "12"), Map.of("region", "N", "m_2", previous, "m", "8")));
        // A mutable copy, since the grouping step writes the comparison values into this row.
        Map<String, Object> row = new HashMap<>(Map.of("region", "N", "m", "20"));
        // The method is private on the service class, so it is invoked on the object behind any
        // Spring proxy; the dimension list keys the match on region.
        ReflectionTestUtils.invokeMethod((Object) AopTestUtils.getUltimateTargetObject(chartService), "processNoDateFieldGroupData",
                List.of(Map.of("shortKey", "region")), List.of(row), List.of(item), source);
        return row;
    }

    @Test
    void aSeasonComparisonWithoutADateDimensionTakesThePreviousSeason() {
        // A dash key format for this source type: the fourth season of the previous year holds 8,
        // which becomes m_pre.
        assertEquals("8", seasonComparison(false, SourceType.ETEAMS, "2024-1", "2023-4").get("m_pre"));
        // A space key format for the form source, compared year over year against the same season
        // of the previous year.
        Map<String, Object> yoy = seasonComparison(true, SourceType.FORM, "2024 1", "2023 1");
        assertEquals("8", yoy.get("m_pre"));
        // The 4 equals 12 minus 8, the gap between the two comparison rows, not a value taken from
        // the row's own 20.
        assertEquals("4", yoy.get("m_value"));
    }

    /** The data of a bar chart by region over sales (North 2023: 10, North 2024: 30, South 2024: 20), the rest of its config given. */
    private List<Map<String, Object>> salesByRegion(String rest) {
        // Created only if absent and emptied, so every call starts from the same three rows.
        jdbc.execute("create table if not exists chart_sales (id bigint primary key, region varchar(50), amount int, sold_on date)");
        jdbc.update("delete from chart_sales");
        jdbc.update("insert into chart_sales values (1,'North',10,'2023-03-05'),(2,'North',30,'2024-02-10'),(3,'South',20,'2024-01-20')");
        ChartDataParamsDto params = new ChartDataParamsDto();
        // The config is left open after the dimensions and a trailing comma; the caller's text
        // must supply the remaining keys and the closing brace.
        params.setConfig(JSONObject.parseObject("{\"type\":\"Bar\",\"dataset\":{\"id\":\"chart_sales\",\"groupId\":\"" + dbName + "\",\"type\":\"LOGIC\"},"
                + "\"dimensions\":[{\"objId\":\"chart_sales\",\"name\":\"region\",\"shortKey\":\"region\",\"type\":\"String\"}],"
                + rest));
        return chartService.getChartData(params);
    }

    /** A bar chart of a logic data set by region, its sale year a year-over-year dimension: a column per year. */
    @Test
    void aYearOverYearDimensionOfALogicDataSetGivesAColumnPerYear() {
        // The sale date grouped by year, as a year-over-year dimension, makes one amount column
        // per year.
        List<Map<String, Object>> rows = salesByRegion("\"yoyDimensions\":[{\"objId\":\"chart_sales\",\"name\":\"sold_on\","
                + "\"shortKey\":\"sold_on\",\"type\":\"Date\",\"dateGroupType\":\"year\",\"yearGroup\":true}],"
                + "\"measures\":[{\"objId\":\"chart_sales\",\"name\":\"amount\",\"shortKey\":\"amount\",\"type\":\"Number\",\"aggregator\":\"SUM\"}]}");
        // South comes first; its current-year sum 20 is below North's 30.
        assertEquals(List.of("South", "North"), List.of(rows.get(0).get("region"), rows.get(1).get("region")));
        // South has 20 in the current year; North has 10 in the earlier year and 30 in the current
        // one.
        assertEquals(List.of("20", "10", "30"), List.of(rows.get(0).get("amount_2024"), rows.get(1).get("amount_2023"), rows.get(1).get("amount_2024")));
    }

    /** A bar chart by region whose config names no measures: the tooltip's added field is queried and summed per region. */
    @Test
    void aTooltipFieldOfAChartWithoutMeasuresIsQueried() {
        // The config has no measures key; the only aggregated field is the sum of amount added to
        // the tooltip.
        List<Map<String, Object>> rows = salesByRegion("\"addToolTip\":{\"addFields\":["
                + "{\"objId\":\"chart_sales\",\"name\":\"amount\",\"shortKey\":\"amount\",\"type\":\"Number\",\"aggregator\":\"SUM\"}]}}");
        // The amounts are compared as text, so whatever numeric type comes back, North must sum
        // its two rows to 10+30 = 40 and South hold 20.
        assertEquals(List.of("North", "40", "South", "20"),
                List.of(rows.get(0).get("region"), String.valueOf(rows.get(0).get("amount")), rows.get(1).get("region"), String.valueOf(rows.get(1).get("amount"))));
    }
}
