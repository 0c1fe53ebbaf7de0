/*
 * Builds chart time ranges from fixed calendar days and checks their printed start and end against
 * known calendar values. RangeDate.currentPeriod builds a range from a period base and a day
 * parsed by SmartDate. previousPeriod then derives the range to compare with: shifted by the same
 * period, by a year, or by the same count of elapsed days when the accumulate flag is true. A
 * range prints as its start and end, each to the second, separated by a comma.
 */
package com.zalmevel.ebuilder.coms.dev.nchart;

import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The time axes of the charts: current periods and the periods they are compared with. */
@SpringBootTest
class ChartTimeAxisTest {

    /**
     * Passes false for the accumulate flag, so the whole period containing the day is returned.
     */
    private static RangeDate current(PeriodBase base, String day) {
        return RangeDate.currentPeriod(base, false, SmartDate.parse(day));
    }

    @Test
    void periodOverPeriodShiftsByTheWholePeriod() {
        RangeDate season = current(PeriodBase.season, "2024-05-15");
        assertEquals("2024-04-01 00:00:00,2024-06-30 23:59:59", season.toString());
        assertEquals("2024-01-01 00:00:00,2024-03-31 23:59:59",
                season.previousPeriod(ComparisonPeriod.mom, PeriodBase.season, false).toString());

        RangeDate week = current(PeriodBase.week, "2024-01-10");
        // 2024-01-10 is a Wednesday, so its week runs from Monday the 8th to Sunday the 14th.
        assertEquals("2024-01-08 00:00:00,2024-01-14 23:59:59", week.toString());
        assertEquals("2024-01-01 00:00:00,2024-01-07 23:59:59",
                week.previousPeriod(ComparisonPeriod.mom, PeriodBase.week, false).toString());
    }

    @Test
    void yearOverYearSnapsMonthEnds() {
        RangeDate february = current(PeriodBase.month, "2024-02-10");
        // 2024 is a leap year, so this February ends on the 29th, while February of the year
        // before ends on the 28th.
        assertEquals("2024-02-01 00:00:00,2024-02-29 23:59:59", february.toString());
        assertEquals("2023-02-01 00:00:00,2023-02-28 23:59:59",
                february.previousPeriod(ComparisonPeriod.year, PeriodBase.month, false).toString());
    }

    @Test
    void accumulatedDaysCompareTheSameNumberOfDays() {
        RangeDate march = RangeDate.currentPeriod(PeriodBase.month, true, SmartDate.parse("2024-03-10"));
        // With the accumulate flag set, the range stops at the given day, and the compared range
        // covers the same ten days of February.
        assertEquals("2024-03-01 00:00:00,2024-03-10 23:59:59", march.toString());
        assertEquals("2024-02-01 00:00:00,2024-02-10 23:59:59",
                march.previousPeriod(ComparisonPeriod.mom, PeriodBase.month, true).toString());
    }

    @Test
    void unknownDateFormatIsRefused() {
        assertThrows(BusinessException.class, () -> SmartDate.parse("15/05/2024"));
    }
}
