/*
 * Holds a fixed start and end SmartDate and classifies the span between them. Instances come from
 * the constructors, from splitting a comma-joined string, or from currentPeriod, which hands each
 * PeriodBase to RangeDateUtil; previousPeriod also delegates there, passing this range.
 * getDynamicBase reads the boundary flags of start and end to pick the coarsest unit the range
 * fills, and getDynamicPeriodCount counts whole units of that base, inclusive. rawEnd is an
 * optional mutable override that rawEnd() returns, falling back to end when unset.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;
import com.zalmevel.ebuilder.coms.dev.nchart.util.RangeDateUtil;

import java.time.DayOfWeek;
import java.time.temporal.ChronoUnit;

/**
 * 日期的范围
 *
 */
public class RangeDate {
    private final SmartDate start;
    private final SmartDate end;
    // 原始的结束时间
    private SmartDate rawEnd;

    public RangeDate(SmartDate start, SmartDate end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Expects "start,end", and each half goes through SmartDate.parse, so either side may use any
     * supported pattern. A string without a comma throws ArrayIndexOutOfBoundsException at
     * split[1], and text after a second comma is ignored.
     */
    public RangeDate(String rangeDate) {
        String[] split = rangeDate.split(",");
        this.start = SmartDate.parse(split[0]);
        this.end = SmartDate.parse(split[1]);
    }

    /**
     * onlyAccumulatedDays reaches every helper except the day one, which takes only the date. A
     * null period makes the enum switch throw NullPointerException, and a constant without a case
     * throws RuntimeException.
     */
    public static RangeDate currentPeriod(PeriodBase period, boolean onlyAccumulatedDays, SmartDate directDate) {
        switch (period) {
            case season:
                return RangeDateUtil.currentSeason(directDate, onlyAccumulatedDays);
            case month:
                return RangeDateUtil.currentMonth(directDate, onlyAccumulatedDays);
            case year:
                return RangeDateUtil.currentYear(directDate, onlyAccumulatedDays);
            case week:
                return RangeDateUtil.currentWeek(directDate, onlyAccumulatedDays);
            case day:
                return RangeDateUtil.currentDay(directDate);
            default:
                throw new RuntimeException("Not support");
        }
    }

    public RangeDate previousPeriod(ComparisonPeriod comparisonPeriod, PeriodBase periodBase, boolean onlyAccumulatedDays) {
        return RangeDateUtil.previousPeriod(comparisonPeriod, this, periodBase, onlyAccumulatedDays);
    }

    public SmartDate getStart() {
        return start;
    }

    public SmartDate getEnd() {
        return end;
    }

    public void setRawEnd(SmartDate rawEnd) {
        this.rawEnd = rawEnd;
    }

    /**
     * Returns end until setRawEnd has stored a non-null value.
     */
    public SmartDate rawEnd() {
        if (rawEnd == null) {
            return end;
        }
        return rawEnd;
    }

    /**
     * Checks from coarse to fine, and the first match wins. For example, 2024-01-01 00:00:00 to
     * 2024-12-31 23:59:59 gives year. 2024-03-01 00:00:00 to 2024-05-31 23:59:59 fails the
     * month-12 test and gives month.
     */
    public PeriodBase getDynamicBase() {
        boolean startInYear = start.isStartInYear();
        boolean startInMonth = start.isStartInMonth();
        boolean startInDay = start.isStartInDay();

        boolean endInYear = end.isEndInYear();
        boolean endInMonth = end.isEndInMonth();
        boolean endInDay = end.isEndInDay();

        boolean isYearStart = startInYear && startInMonth && startInDay;
        boolean isYearEnd = endInYear && endInMonth && endInDay;

        if (isYearStart && isYearEnd) {
            return PeriodBase.year;
        }

        // Several whole months, even across years, still give month, because only the boundary
        // days are tested.
        if (startInMonth && startInDay && endInMonth && endInDay) {
            return PeriodBase.month;
        }

        // Only weekdays are compared here, not times or span length. So Monday 2024-01-01 to
        // Sunday 2024-01-14 also counts as week.
        if (start.getDate().getDayOfWeek() == DayOfWeek.MONDAY && end.getDate().getDayOfWeek() == DayOfWeek.SUNDAY) {
            return PeriodBase.week;
        }
        return PeriodBase.day;
    }

    /**
     * Counts inclusive units of the chosen base. For month, 2024-03 until 2024-05 is 2 months,
     * plus 1 gives 3. For day, equal start and end give 0 + 1 = 1.
     */
    public int getDynamicPeriodCount() {
        PeriodBase dynamicBase = getDynamicBase();
        switch (dynamicBase) {
            case month:
                return (int) start.getYearMonth().until(end.getYearMonth(), ChronoUnit.MONTHS) + 1;
            case year:
                return end.getYear().getValue() - start.getYear().getValue() + 1;
            case week:
                // ChronoUnit.WEEKS counts complete weeks only. 2024-01-01 to 2024-01-14 is 13
                // days, which is 1 week, so the result is 2.
                return (int) start.getDate().until(end.getDate(), ChronoUnit.WEEKS) + 1;
            case day:
                return (int) start.getDate().until(end.getDate(), ChronoUnit.DAYS) + 1;
            default:
                return 1;
        }
    }

    @Override
    public String toString() {
        // Produces the same comma-joined form that the String constructor splits, using each
        // SmartDate's own toString.
        return start.toString() + "," + end.toString();
    }
}
