/*
 * Builds calendar ranges (day, ISO week, month, quarter, year) around a given date, works out the
 * range a chart range is compared against, and merges overlapping ranges. The current* methods put
 * the start at 00:00:00 and the end at 23:59:59. With onlyAccumulatedDays they cut the end at the
 * given date, while rawEnd keeps the full period end. previousPeriod measures the range with the
 * nested Period counter, whose counts are inclusive. It then either hands whole-period or
 * accumulated ranges to specialRangePrevious or shifts the bounds according to the concrete type
 * of the start date.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.util;

import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartLocalDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartLocalDateTime;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartYear;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartYearMonth;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.DateFormatterType;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RangeDateUtil {

    public static RangeDate currentDay(SmartDate directDate) {
        LocalDate now = (LocalDate) Util.getValue(directDate.getDate(), LocalDate.now());
        RangeDate rangeDate = new RangeDate(
                new SmartLocalDateTime(
                        now,
                        LocalTime.of(0, 0, 0),
                        DateFormatterType.yyyy_MM_dd_HH_mm_ss
                ),
                new SmartLocalDateTime(
                        now,
                        LocalTime.of(23, 59, 59),
                        DateFormatterType.yyyy_MM_dd_HH_mm_ss
                )
        );
        // A day range has no partial form, so the raw end is the same value as the end.
        rangeDate.setRawEnd(rangeDate.getEnd());
        return rangeDate;
    }

    /**
     * @return 当年的时间范围
     */
    public static RangeDate currentYear(SmartDate directDate, boolean onlyAccumulatedDays) {
        LocalDate now = directDate.getDate();
        int nowYear = directDate.getYear().getValue();
        LocalDateTime start = LocalDateTime.of(nowYear, 1, 1, 0, 0, 0);
        LocalDateTime rawEnd = LocalDateTime.of(nowYear, 12, 31, 23, 59, 59);
        // With onlyAccumulatedDays the range stops at the end of the given day. For example,
        // 2024-05-15 gives 2024-01-01 00:00:00 to 2024-05-15 23:59:59, while rawEnd stays
        // 2024-12-31 23:59:59.
        LocalDateTime end = onlyAccumulatedDays ? LocalDateTime.of(now, LocalTime.of(23, 59, 59)) : rawEnd;
        RangeDate rangeDate = new RangeDate(
                new SmartLocalDateTime(start, DateFormatterType.yyyy_MM_dd_HH_mm_ss),
                new SmartLocalDateTime(end, DateFormatterType.yyyy_MM_dd_HH_mm_ss)
        );
        rangeDate.setRawEnd(new SmartLocalDateTime(rawEnd, DateFormatterType.yyyy_MM_dd_HH_mm_ss));
        return rangeDate;
    }

    /**
     * @return 当月的时间范围
     */
    public static RangeDate currentMonth(SmartDate directDate, boolean onlyAccumulatedDays) {
        LocalDate now = directDate.getDate();
        LocalDateTime start = LocalDateTime.of(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        // lengthOfMonth picks the real last day, for example 29 for February 2024, so rawEnd is
        // that day at 23:59:59.
        LocalDateTime rawEnd = LocalDateTime.of(LocalDate.of(now.getYear(), now.getMonth(), now.lengthOfMonth()), LocalTime.of(23, 59, 59));
        LocalDateTime end = onlyAccumulatedDays ? LocalDateTime.of(now, LocalTime.of(23, 59, 59)) : rawEnd;
        RangeDate rangeDate = new RangeDate(
                new SmartLocalDateTime(start, DateFormatterType.yyyy_MM_dd_HH_mm_ss),
                new SmartLocalDateTime(end, DateFormatterType.yyyy_MM_dd_HH_mm_ss));
        rangeDate.setRawEnd(new SmartLocalDateTime(rawEnd, DateFormatterType.yyyy_MM_dd_HH_mm_ss));
        return rangeDate;
    }

    /**
     * @return 当周的时间范围
     */
    public static RangeDate currentWeek(SmartDate directDate, boolean onlyAccumulatedDays) {
        LocalDate now = (LocalDate) Util.getValue(directDate.getDate(), LocalDate.now());
        // ISO weeks run Monday to Sunday. A Wednesday such as 2024-05-15 gives Monday 2024-05-13
        // and Sunday 2024-05-19, and a Monday or Sunday maps to itself.
        LocalDate monday = now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate sunDay = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        LocalDate endDay = onlyAccumulatedDays ? now : sunDay;
        RangeDate rangeDate = new RangeDate(
                new SmartLocalDateTime(
                        monday,
                        LocalTime.of(0, 0, 0),
                        DateFormatterType.yyyy_MM_dd_HH_mm_ss
                ),
                new SmartLocalDateTime(
                        endDay,
                        LocalTime.of(23, 59, 59),
                        DateFormatterType.yyyy_MM_dd_HH_mm_ss
                )
        );
        rangeDate.setRawEnd(new SmartLocalDateTime(
                sunDay,
                LocalTime.of(23, 59, 59),
                DateFormatterType.yyyy_MM_dd_HH_mm_ss
        ));
        return rangeDate;
    }

    /**
     * @return 当季的时间范围
     */
    public static RangeDate currentSeason(SmartDate directDate, boolean onlyAccumulatedDays) {
        LocalDate now = directDate.getDate();
        int quarterOfYear = now.get(IsoFields.QUARTER_OF_YEAR);
        // The quarter q starts in month (q-1)*3+1 and ends on the last day of month q*3. For
        // example, 2024-08-10 is in Q3, giving 2024-07-01 00:00:00 to 2024-09-30 23:59:59.
        SmartLocalDateTime start = new SmartLocalDateTime(LocalDateTime.of(now.getYear(), (quarterOfYear - 1) * 3 + 1, 1, 0, 0, 0), DateFormatterType.yyyy_MM_dd_HH_mm_ss);
        SmartLocalDateTime rawEnd = new SmartLocalDateTime(LocalDateTime.of(LocalDate.of(now.getYear(), quarterOfYear * 3, 1).with(TemporalAdjusters.lastDayOfMonth()), LocalTime.of(23, 59, 59)), DateFormatterType.yyyy_MM_dd_HH_mm_ss);
        SmartLocalDateTime end = onlyAccumulatedDays ? new SmartLocalDateTime(now, LocalTime.of(23, 59, 59), DateFormatterType.yyyy_MM_dd_HH_mm_ss) : rawEnd;
        RangeDate rangeDate = new RangeDate(start, end);
        rangeDate.setRawEnd(rawEnd);
        return rangeDate;
    }

    /**
     * @param comparisonPeriod 对比周期
     */
    public static RangeDate previousPeriod(ComparisonPeriod comparisonPeriod, RangeDate rangeDateParam, PeriodBase periodBase, boolean onlyAccumulatedDays) {
        // Year-over-year applies if either the period base or the comparison period is a year.
        boolean isYoy = periodBase == PeriodBase.year || comparisonPeriod == ComparisonPeriod.year;
        SmartDate start = rangeDateParam.getStart();
        SmartDate end = rangeDateParam.getEnd();
        // between swaps reversed bounds and counts periods inclusively, so diffYears is minus the
        // number of years touched. For example, 2024 to 2025 gives a shift of -2.
        Period between = Period.between(start, end);
        int diffYears = -between.getYears();

        SmartDate newStart = null;
        SmartDate newEnd = null;
        // 如果开始时间就不是时间起点或者天然的周期节点的话，就不该按周期对比，直接平移时间范围
        if (onlyAccumulatedDays || ((start.isStart()
                        && (end.isEnd() || end.isStart()))
                        || between.getWeeks() > 0
                )
        ) {
            // This is the inclusive day count of the shown range. It is zero when the start uses a
            // year or month formatter, because Period stops counting before days.
            int accumulatedDays = between.getDays();
            RangeDate rangeDate;
            if (onlyAccumulatedDays) {
                // The previous range is first found for the full period (start to rawEnd), and is
                // then cut to the same number of elapsed days.
                rangeDate = specialRangePrevious(
                        new RangeDate(rangeDateParam.getStart(), rangeDateParam.rawEnd()),
                        isYoy,
                        Period.between(start, rangeDateParam.rawEnd()),
                        diffYears,
                        periodBase,
                        comparisonPeriod);
                SmartDate preStart = rangeDate.getStart();
                SmartDate preEnd = preStart.plusDay(accumulatedDays);
                // Adding the day count lands one unit past the end. For example, a current range
                // of 2024-03-01 00:00 to 2024-03-10 23:59:59 has 10 days, and a previous start of
                // 2024-02-01 00:00 gives 02-11 00:00, minus one second to 02-10 23:59:59.
                preEnd = preStart.hasTime() ? preEnd.plusSeconds(-1) : preEnd.plusDay(-1);
                rangeDate = new RangeDate(preStart, preEnd);
            } else {
                rangeDate = specialRangePrevious(rangeDateParam, isYoy, between, diffYears, periodBase, comparisonPeriod);
            }
            SmartDate endDate = rangeDate.getEnd();
            return new RangeDate(rangeDate.getStart(), endDate);
        }
        // In the branches below, a year start moves back one year for year-over-year, or else by
        // its own inclusive span. If the start is none of the handled types, both bounds stay
        // null.
        if (start instanceof SmartYear) {
            if (isYoy) {
                newStart = start.plusYear(-1);
                newEnd = end.plusYear(-1);
            } else {
                newStart = start.plusYear(diffYears);
                newEnd = end.plusYear(diffYears);
            }
        }
        if (start instanceof SmartYearMonth) {
            if (isYoy) {
                newStart = new SmartYearMonth(start.getYearMonth().plusYears(-1));
                newEnd = new SmartYearMonth(end.getYearMonth().plusYears(-1));
            } else {
                // Months is already inclusive, so the shift equals the span. For
                // example, 2024-01 to 2024-03 gives months = 3 and a shift of 3 months back.
                newStart = start.plusMonth(-Math.abs(between.getMonths()));
                newEnd = end.plusMonth(-Math.abs(between.getMonths()));
            }
        }
        if (start instanceof SmartLocalDate || start instanceof SmartLocalDateTime) {
            if (isYoy) {
                newStart = start.plusYear(-1);
                newEnd = end.plusYear(-1);
            }
            // 如果是日周期，对比周期是周，那么就是上一周
            else if (periodBase == PeriodBase.day && comparisonPeriod == ComparisonPeriod.week) {
                // 如果是本周（不足一周），则上一周为本周往前推7天
                newStart = start.plusDay(-7);
                newEnd = end.plusDay(-7);
            } else if (periodBase == PeriodBase.day && comparisonPeriod == ComparisonPeriod.month) {
                // 和上个月比
                newStart = start.plusMonth(-1);
                newEnd = end.plusMonth(-1);
            } else if (periodBase == PeriodBase.day && comparisonPeriod == ComparisonPeriod.season) {
                newStart = start.plusMonth(-3);
                newEnd = end.plusMonth(-3);
            } else {
                // This is a plain shift by the inclusive day count. For example, 2024-03-05 to
                // 2024-03-09 has 5 days and becomes 2024-02-29 to 2024-03-04.
                newStart = start.plusDay(-between.getDays());
                newEnd = end.plusDay(-between.getDays());
            }
        }
        return new RangeDate(newStart, newEnd);
    }

    /**
     * This maps a range to its predecessor, keeping month-end and whole-week alignment. Every
     * shift uses the inclusive counts in between, so the previous range sits directly before the
     * given one or one year back.
     */
    private static RangeDate specialRangePrevious(
            RangeDate rangeDate,
            boolean isYoy,
            Period between,
            int diffYears,
            PeriodBase periodBase,
            ComparisonPeriod comparisonPeriod) {
        SmartDate start = rangeDate.getStart();
        SmartDate end = rangeDate.getEnd();
        SmartDate newStart = null;
        SmartDate newEnd = null;
        boolean isEnd = end.isEnd();
        // Year alignment applies only when year-over-year was requested by the base or comparison
        // period, or when no comparison period is given.
        if (isYoy && (comparisonPeriod == null || periodBase == PeriodBase.year || comparisonPeriod == ComparisonPeriod.year)) {
            newStart = start.plusYear(-1);
            newEnd = end.plusYear(-1);
            // weekStart is derived from the week number of the shifted start. It is used only when
            // the original range is made of whole Monday-to-Sunday weeks.
            SmartDate weekStart = newStart.toWeekStart(newStart.getWeekOfYear());
            if (isMonthRange(rangeDate)) {
                if (isEnd) {
                    // Snapping keeps a month-end end at the end of the month after the year shift.
                    // For example, an end on the last day of February 2025 becomes the last day of
                    // February 2024.
                    newEnd = newEnd.toMonthEnd();
                }
            } else if (weekStart != null
                    && start.hasDay()
                    && start.getDate().getDayOfWeek() == DayOfWeek.MONDAY
                    && end.getDate().getDayOfWeek() == DayOfWeek.SUNDAY
                    && start.plusDay(between.getWeeks() * 7 - 1).getDate().equals(end.getDate())) {
                // 整周范围：对齐到去年同一周
                newEnd = weekStart;
                newStart = weekStart;
                if (start.hasTime()) {
                    // With a time part, the end is first put on the next Monday and one second is
                    // removed below. For one week, this gives Monday 00:00:00 to Sunday 23:59:59.
                    // Date-only ranges instead add weeks*7-1 days, landing on the Sunday.
                    newEnd = newEnd.plusDay(between.getWeeks() * 7);
                } else {
                    newEnd = newEnd.plusDay(between.getWeeks() * 7 - 1);
                }
                if (newEnd.hasTime()) {
                    newEnd = newEnd.plusSeconds(-1);
                }
            } else if (start.hasTime() || start.hasDay()) {
                newStart = start.plusYear(-1);
                newEnd = end.plusYear(-1);
            }
        } else if (start.getDateFormatter() == DateFormatterType.yyyy) {
            // Year-formatted ranges move back by their inclusive year count.
            newStart = start.plusYear(diffYears);
            newEnd = end.plusYear(diffYears);
        } else if (isMonthRange(rangeDate)) {
            // The shift equals the inclusive month count. For example, 2024-04-01 to 2024-06-30
            // has 3 months, so the end moves to 2024-03-30 and is then snapped to 2024-03-31
            // because the original end was a month end.
            int diffMonth = -between.getMonths();
            newStart = start.plusMonth(diffMonth);
            newEnd = end.plusMonth(diffMonth);
            if (isEnd) {
                newEnd = newEnd.toMonthEnd();
            }
        } else if (start.hasTime() || start.hasDay()) {
            // Day or time ranges move back by their inclusive day count. If none of these branches
            // match, both bounds stay null.
            int diffDay = -between.getDays();
            newStart = start.plusDay(diffDay);
            newEnd = end.plusDay(diffDay);
        }
        return new RangeDate(newStart, newEnd);
    }

    private static boolean isMonthRange(RangeDate rangeDate) {
        SmartDate start = rangeDate.getStart();
        SmartDate end = rangeDate.getEnd();
        // A range counts as a month range only if the start is on the first of a month and the end
        // is on the end of a month.
        return start.hasMonth() && start.isStartInMonth() && end.isEndInMonth();
    }

    /**
     * 合并时间范围
     * 注意：由于某些需求是直接画图，但是又是两个折线图定义，于是渲染引擎始终会根据数据库重新回查数据
     * 那么如果对比的几个时间范围有区间重叠，渲染时就会出现意料之外的数据
     * 比如，本年在渲染时（Y轴：2025年1月-2025年12月，X轴：01,02,03...12），
     * 同比就是(Y轴：2024年1月-2024年12月，X轴：01,02,03...12)，
     * 但是去年时，如果也选了日的颗粒度，那么在渲染引擎查询时，可能会去查询（2024年1月1日-2024年12月31日）这段时间范围下的数据，
     *
     * @param unMergedRanges 待合并时间范围
     * @return 合并后的时间范围
     */
    public static List<RangeDate> merge(List<RangeDate> unMergedRanges) {
        List<RangeDate> mergedRanges = new ArrayList<>();
        if (unMergedRanges.size() < 2) {
            mergedRanges.addAll(unMergedRanges);
            return mergedRanges;
        }
        // The caller's list itself is sorted in place by start. The output ranges come out in that
        // start order.
        unMergedRanges.sort(Comparator.comparing(RangeDate::getStart));

        RangeDate baseRange = unMergedRanges.get(0);

        for (int i = 1; i < unMergedRanges.size(); i++) {
            RangeDate otherRange = unMergedRanges.get(i);
            // An end equal to the next start counts as no overlap, so touching ranges stay
            // separate. For example, Jan 1–Mar 31 and Feb 1–Apr 30 fold into Jan 1–Apr 30, and a
            // later May 1–May 31 is kept on its own.
            if (baseRange.getEnd().compareTo(otherRange.getStart()) < 0
                    || baseRange.getEnd().compareTo(otherRange.getStart()) == 0) {
                mergedRanges.add(baseRange);
                baseRange = otherRange;
            } else {
                // 区间重叠，合并为一个范围
                baseRange = new RangeDate(baseRange.getStart(), max(baseRange.getEnd(), otherRange.getEnd()));
            }
        }
        // The last base range is never added inside the loop, so it is added here.
        mergedRanges.add(baseRange);
        return mergedRanges;
    }

    private static SmartDate max(SmartDate date1, SmartDate date2) {
        // On a tie the second argument is returned.
        return date1.compareTo(date2) > 0 ? date1 : date2;
    }


    /**
     * This holds inclusive period counts between two dates. The start's formatter decides how deep
     * counting goes: year formatting fills only years, month formatting fills years and months,
     * and any other formatting also fills days and weeks. Unfilled counts stay zero.
     */
    private static class Period {
        private int years;
        private int months;
        private int days;
        private int weeks;

        private Period() {
        }

        public static int betweenDaysToNow(SmartDate start) {
            LocalDateTime now = LocalDateTime.now();
            // The constructor is used directly with no swap, so a start after now gives a day
            // count below one. A year or month formatter gives zero.
            return new Period(start,
                    new SmartLocalDateTime(
                            now.toLocalDate(), now.toLocalTime(), DateFormatterType.yyyy_MM_dd_HH_mm_ss
                    )
            ).getDays();
        }

        /**
         * 闭区间
         */
        public static Period between(SmartDate start, SmartDate end) {
            // Bounds are swapped so that the constructor always sees start <= end.
            if (start.compareTo(end) > 0) {
                SmartDate tmp = start;
                start = end;
                end = tmp;
            }
            return new Period(start, end);
        }

        /**
         * 闭区间
         */
        private Period(SmartDate start, SmartDate end) {
            DateFormatterType dateFormatter = start.getDateFormatter();
            // 一年的时间范围：2024-01 —— 2025-3
            // 相差年数：1 = 2025-2024，但实际上我们需要考虑有多少个时间周期，比如2024 2025 就是2个时间周期
            // 所以其实是 相差年数 + 1，也就是2
            // 时间段返回的就是两个
            this.years = Math.abs(start.getYear().getValue() - end.getYear().getValue());
            // +1 理由如上
            this.years++;
            if (dateFormatter == DateFormatterType.yyyy) return;

            // 一个季度的时间范围：2024-01 —— 2024-03
            // 相差月数：2 = 03-01，但实际上我们需要考虑有多少个时间周期，比如2024-01 2024-02 2024-03 就是3个时间周期
            // 所以其实是 相差月数 + 1，也就是3
            this.months = (int) start.getYearMonth().until(end.getYearMonth(), ChronoUnit.MONTHS);
            this.months++;
            if (dateFormatter == DateFormatterType.yyyy_MM) return;

            // 一周的时间范围：2024-01-01 —— 2024-01-07
            // 相差天数：6 = 07-01，但实际上我们需要考虑有多少个时间周期，比如2024-01-01 2024-01-02 2024-01-03... 是7个时间周期
            // 所以其实是 相差天数 + 1，也就是7
            this.days = (int) ChronoUnit.DAYS.between(start.getDate(), end.getDate());
            this.days++;
            // 01-01 - 01-07，周数为1
            this.weeks = (int) ChronoUnit.WEEKS.between(start.getDate(), end.getDate().plusDays(1));
            if (!start.plusWeek(this.weeks).getDate().equals(end.getDate().plusDays(1))) {
                this.weeks = 0;
            }
        }

        public int getYears() {
            return years;
        }

        public int getMonths() {
            return months;
        }

        public int getDays() {
            return days;
        }

        public int getWeeks() {
            return weeks;
        }
    }
}
