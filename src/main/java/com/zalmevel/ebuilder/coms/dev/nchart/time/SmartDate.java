/*
 * Abstract base for a date value that may hold only some of year, year-month, date and time, with
 * one subclass per granularity. parse tries each DateFormatterType in declaration order and
 * returns the first result that from can build. from picks SmartLocalDateTime, SmartLocalDate,
 * SmartLocalTime, SmartYearMonth or SmartYear according to which fields the parsed temporal
 * carries. The plus methods branch on the runtime subclass and return new instances, or this
 * unchanged when the kind lacks that unit. The getters derive year and year-month from finer
 * fields when the coarser field was never set.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.coms.dev.nchart.time.api.DateComparable;
import com.zalmevel.ebuilder.coms.dev.nchart.time.api.DateComputable;
import com.zalmevel.ebuilder.coms.dev.nchart.time.api.DateDescription;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.DateFormatterType;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.TemporalQueries;
import java.util.Objects;

/**
 * 智能日期处理
 *
 */
public abstract class SmartDate implements DateComparable, DateComputable, DateDescription {

    /**
     * Each subclass constructor sets only its own fields, and the rest stay null; a
     * SmartLocalDate, for instance, has a date but no time.
     */
    protected YearMonth yearMonth;
    protected Year year;
    protected LocalDate date;
    protected LocalTime time;
    // 如果是 LocalDateTime 类型 可以指定格式
    protected DateFormatterType dateFormatter;

    /**
     * The first formatter whose parse and conversion both succeed wins, so the order of the
     * DateFormatterType constants decides between overlapping patterns. Every failure, including
     * one from from(), is swallowed and the next pattern is tried. A null or unmatched string ends
     * in a BusinessException whose message is a localized label followed by the input.
     */
    public static SmartDate parse(String dateStr) {
        DateFormatterType[] types = DateFormatterType.values();
        for (DateFormatterType formatterEnum : types) {
            DateTimeFormatter formatter = formatterEnum.getFormatter();
            try {
                TemporalAccessor temporalAccessor = formatter.parse(dateStr);
                SmartDate smartDate = SmartDate.from(temporalAccessor);
                // Records which pattern matched. SmartLocalDateTime uses it when printing and to
                // decide how precise isEndInDay must be.
                smartDate.setDateFormatter(formatterEnum);
                return smartDate;
            } catch (Throwable ignore) {
            }
        }
        throw new BusinessException(SystemEnv.getHtmlLabelName(301121L, "不支持的日期格式") + ": " + dateStr);
    }

    /**
     * Concrete date-time classes are checked first. Otherwise the standard queries pull out a date
     * and a time: both present yield a date-time, and one alone yields a date or a time.
     */
    public static SmartDate from(TemporalAccessor temporal) {
        if (temporal instanceof LocalDateTime) {
            LocalDateTime localDateTime = (LocalDateTime) temporal;
            return new SmartLocalDateTime(localDateTime.toLocalDate(), localDateTime.toLocalTime());
        }

        if (temporal instanceof ZonedDateTime) {
            return new SmartLocalDateTime(((ZonedDateTime) temporal).toLocalDateTime());
        }

        if (temporal instanceof OffsetDateTime) {
            return new SmartLocalDateTime(((OffsetDateTime) temporal).toLocalDateTime());
        }

        LocalDate date = TemporalQueries.localDate().queryFrom(temporal);
        LocalTime time = TemporalQueries.localTime().queryFrom(temporal);
        if (date != null && time != null) {
            return new SmartLocalDateTime(date, time);
        }

        if (date != null) {
            return new SmartLocalDate(date);
        }


        if (time != null) {
            return new SmartLocalTime(time);
        }

        // Reached only when neither a date nor a time could be queried, as with input holding just
        // year and month. YearMonth is tried before Year so that a month is kept. If both
        // conversions fail or there is no chronology, DateTimeException is thrown.
        Chronology chronology = TemporalQueries.chronology().queryFrom(temporal);
        if (chronology != null) {
            try {
                YearMonth yearMonth = YearMonth.from(temporal);
                return new SmartYearMonth(yearMonth);
            } catch (Exception ignore) {
                try {
                    Year year = Year.from(temporal);
                    return new SmartYear(year);
                } catch (Exception ignored) {

                }
            }

        }
        throw new DateTimeException("UnSupport date impl");
    }

    /**
     * 增加年份
     *
     * @param yearsToAdd 年份
     * @return SmartDate
     */
    @Override
    public SmartDate plusYear(int yearsToAdd) {
        // Each branch rebuilds the same subclass and keeps dateFormatter, while SmartLocalTime
        // comes back unchanged. LocalDate clamps invalid days, so 2024-02-29 plus 1 year is
        // 2025-02-28.
        if (this instanceof SmartLocalDateTime) {
            return new SmartLocalDateTime(LocalDateTime.of(date, time).plusYears(yearsToAdd), dateFormatter);
        } else if (this instanceof SmartLocalDate) {
            return new SmartLocalDate(date.plusYears(yearsToAdd), dateFormatter);
        } else if (this instanceof SmartYearMonth) {
            return new SmartYearMonth(yearMonth.plusYears(yearsToAdd));
        } else if (this instanceof SmartYear) {
            return new SmartYear(year.plusYears(yearsToAdd));
        }
        return this;
    }

    /**
     * 增加月份
     *
     * @param monthToAdd 月份
     * @return SmartDate
     */
    @Override
    public SmartDate plusMonth(int monthToAdd) {
        // Days are clamped to the target month, so 2024-01-31 plus 1 month is 2024-02-29.
        // SmartYear and SmartLocalTime come back unchanged.
        if (this instanceof SmartLocalDateTime) {
            return new SmartLocalDateTime(LocalDateTime.of(date, time).plusMonths(monthToAdd), dateFormatter);
        } else if (this instanceof SmartLocalDate) {
            return new SmartLocalDate(date.plusMonths(monthToAdd));
        } else if (this instanceof SmartYearMonth) {
            return new SmartYearMonth(yearMonth.plusMonths(monthToAdd));
        }

        return this;
    }

    /**
     * 增加天
     *
     * @param daysToAdd 天数
     * @return SmartDate
     */
    @Override
    public SmartDate plusDay(int daysToAdd) {
        // Only date-bearing kinds move. SmartYearMonth, SmartYear and SmartLocalTime are returned
        // as they are.
        if (this instanceof SmartLocalDateTime) {
            return new SmartLocalDateTime(LocalDateTime.of(date, time).plusDays(daysToAdd), dateFormatter);
        } else if (this instanceof SmartLocalDate) {
            return new SmartLocalDate(date.plusDays(daysToAdd), dateFormatter);
        }
        return this;
    }

    /**
     * 增加秒
     *
     * @param seconds 秒数
     * @return SmartDate
     */
    @Override
    public SmartDate plusSeconds(int seconds) {
        // Only SmartLocalDateTime moves, and it rolls over dates, so 23:59:59 plus 1 second
        // becomes 00:00:00 of the next day.
        if (this instanceof SmartLocalDateTime) {
            return new SmartLocalDateTime(LocalDateTime.of(date, time).plusSeconds(seconds));
        }
        return this;
    }

    /**
     * 增加周
     *
     * @param weeksToAdd 周数
     * @return SmartDate
     */
    @Override
    public SmartDate plusWeek(int weeksToAdd) {
        if (this instanceof SmartLocalDateTime) {
            return new SmartLocalDateTime(LocalDateTime.of(date, time).plusWeeks(weeksToAdd), dateFormatter);
        } else if (this instanceof SmartLocalDate) {
            return new SmartLocalDate(date.plusWeeks(weeksToAdd), dateFormatter);
        }
        return this;
    }

    /**
     * 返回本年指定周的第一天
     *
     * @param weekNum 周数
     * @return SmartDate
     */
    @Override
    public SmartDate toWeekStart(int weekNum) {

        // Counts from the first Monday in January of this value's year, not from ISO week 1. For
        // 2024 that Monday is 2024-01-01, so weekNum 2 gives 2024-01-15 and weekNum 0 gives that
        // Monday itself. A date-time keeps its time, and other kinds get null.
        if (this instanceof SmartLocalDate) {
            LocalDate firstDay = LocalDate.of(date.getYear(), 1, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
            LocalDate localDate = firstDay.plusDays((long) weekNum * 7);
            return new SmartLocalDate(localDate, dateFormatter);
        } else if (this instanceof SmartLocalDateTime) {
            LocalDate firstDay = LocalDate.of(date.getYear(), 1, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
            LocalDate localDate = firstDay.plusWeeks(weekNum);
            return new SmartLocalDateTime(localDate, time, dateFormatter);
        }
        return null;
    }

    /**
     * Falls back to the date when yearMonth was never set, so date-based kinds answer too;
     * SmartYear and SmartLocalTime get null.
     */
    public YearMonth getYearMonth() {
        if (yearMonth == null && date != null) {
            return YearMonth.of(date.getYear(), date.getMonthValue());
        }
        return yearMonth;
    }

    public void setYearMonth(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    /**
     * Falls back to the date, then to yearMonth. As constructed, only a SmartLocalTime, which has
     * none of these, gets null.
     */
    public Year getYear() {
        if (year == null) {
            if (date != null) {
                return Year.of(date.getYear());
            } else if (yearMonth != null) {
                return Year.of(yearMonth.getYear());
            }
        }
        return year;
    }

    /**
     * True when every field of this value matches the other; a non-SmartDate argument throws
     * ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        SmartDate other = (SmartDate) obj;
        // dateFormatter is not compared, so one date parsed with two different patterns is equal.
        return Objects.equals(date, other.date)
                && Objects.equals(time, other.time)
                && Objects.equals(year, other.year)
                && Objects.equals(yearMonth, other.yearMonth);
    }

    /**
     * Hashes the same four fields that equals compares, so equal values share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(date, time, year, yearMonth);
    }

    public void setYear(Year year) {
        this.year = year;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * LocalDateTime.of throws NullPointerException when either part is null, and as constructed
     * only a SmartLocalDateTime has both parts.
     */
    public LocalDateTime getDateTime() {
        return LocalDateTime.of(date, time);
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public LocalTime getTime() {
        return time;
    }

    public void setTime(LocalTime time) {
        this.time = time;
    }

    public DateFormatterType getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(DateFormatterType dateFormatter) {
        this.dateFormatter = dateFormatter;
    }
}
