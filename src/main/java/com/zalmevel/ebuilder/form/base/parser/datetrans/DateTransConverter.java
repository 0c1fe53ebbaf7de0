/*
 * Converts date values used in form query conditions. A range written as start~end has its
 * date-only bounds padded to whole-day timestamps and shifted by the injected
 * DateRangeTransformer, with needConvTimeZone deciding first whether any work is needed. Spring
 * injects collaborators through instance setters into static fields, so the static helpers depend
 * on the component having been created. Other helpers wrap system date columns in a formatting SQL
 * call and pad partial dates into begin and end values.
 */
package com.zalmevel.ebuilder.form.base.parser.datetrans;

import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DateTransConverter {


    /**
     * Stays null until Spring calls the setter; if it is null, transTimeZoneDateRange fails inside
     * its try and returns the range unchanged.
     */
    private static DateRangeTransformer dateRangeTransformer;

    @Autowired
    public void setDateRangeTransformer(DateRangeTransformer dateRangeTransformer)
    {
        DateTransConverter.dateRangeTransformer = dateRangeTransformer;
    }

    private static EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil)
    {
        DateTransConverter.ebuilderDBUtil = ebuilderDBUtil;
    }
    public static EbuilderDBUtil getEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil) {
        // The parameter shadows the static field of the same name, so only the argument is tested
        // before falling back to the ApplicationContextHelper lookup.
        return ebuilderDBUtil == null ? ApplicationContextHelper.popBean(EbuilderDBUtil.class) : ebuilderDBUtil;
    }

    private static final Logger logger = LoggerFactory.getLogger(DateTransConverter.class);
    /**
     * 获取格式化的日期函数sql
     * @param fieldName
     * @param dateRange
     * @return
     */
    public static String convert2formatDate(String fieldName, String dateRange) {
        if (Util.isEmpty(fieldName)) {
            return fieldName;
        }

        // Prefixes are removed only for this check; the original fieldName, prefix included, is
        // what gets wrapped or returned.
        boolean systemField = SystemFieldEnum.checkSystemDate(fieldName.toLowerCase().replace("ebdf_physical_data.","")
                .replace("form_table_data.","").replace("detail_table.",""));
        if (systemField) {
            return ConditionBaseParser.fitDateFormatFun(fieldName,DateformatEnum.ymdhms.getFormat());
        }
        return fieldName;
    }
    public static boolean needConvTimeZone(String dateRange){
        boolean needConvTimeZone = false;
        try{
            // split drops trailing empty strings, so "2023-02-23~" yields one element while
            // "~2023-03-20" yields an empty start and the date second.
            String[] splitDates = dateRange.split("~");
            //开始时间
            String startDate = splitDates[0];
            //判断是否旧日期格式
            if ((!"*".equals(startDate) && DateUtils.isFormatDate(startDate, "yyyy-MM-dd HH:mm:ss")) || DateUtils.isFormatDate(startDate, "yyyy-MM-dd")) {
                //需转换
                needConvTimeZone = true;
            }
            // The end bound is examined only when the start bound did not already require
            // conversion.
            if(!needConvTimeZone &&  splitDates.length > 1){
                //结束时间
                String endDate = splitDates[1];
                //判断是否旧日期格式
                if ((!"*".equals(endDate) && DateUtils.isFormatDate(endDate, "yyyy-MM-dd HH:mm:ss")) || DateUtils.isFormatDate(endDate, "yyyy-MM-dd")) {
                    //需转换
                    needConvTimeZone = true;
                }
            }
        }catch (Exception e){
            // A failure, such as a null range, is logged and leaves the answer false, so callers
            // keep the range as given.
            logger.error("judge needConvTimeZone err:",e);
        }
        return needConvTimeZone;
    }

    /**
     * 日期范围转时区
     * dateRange 只支持日期范围，2023-02-23~2023-03-20， 2023-02-23~， ~2023-03-20
     * @param dateRange
     * @return
     */
    public static String transTimeZoneDateRange(String dateRange){
        if (!needConvTimeZone(dateRange)) {
            return dateRange;
        }

        try {

            String[] splitDates = dateRange.split("~");
            //开始时间
            String startDate = splitDates[0];
            //结束时间
            String endDate = "";
            // Only date-only bounds are rewritten; a bound that already has a time passes through
            // unchanged. For example, 2023-02-23 becomes 2023-02-23 00:00:00 before the shift.
            if (!startDate.equals("*") && DateUtils.isFormatDate(startDate, "yyyy-MM-dd")) {
                startDate = transDateFormater(startDate,"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss",true);
                startDate = dateRangeTransformer.getDateRangeAfter(startDate);
            }
            if(splitDates.length > 1){
                endDate = splitDates[1];
                //判断是否旧日期格式,只支持yyyy-MM-dd
                if (!endDate.equals("*")&&DateUtils.isFormatDate(endDate, "yyyy-MM-dd")) {
                    // End bounds are padded to the last second, so 2023-03-20 becomes 2023-03-20
                    // 23:59:59, and are shifted with the before variant.
                    endDate = transDateFormater(endDate,"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss",false);
                    endDate = dateRangeTransformer.getDateRangeBefore( endDate );
                }
            }
            // With no end part, endDate stays empty, so "2023-02-23~" is rebuilt with a trailing
            // tilde.
            dateRange = startDate +"~" +endDate;
        }catch (Exception e){
        }

        return dateRange;
    }

    public static String transDateFormater(String dateStr, String curFormat, String destFormat, boolean startDate){
        try {
            // parseDefaulting fills only fields the pattern lacks. Start bounds get 01-01 00:00:00
            // and end bounds get 12-31 23:59:59, so the end bound 2023 under pattern yyyy yields
            // 2023-12-31 23:59:59.
            DateTimeFormatter dtf = new DateTimeFormatterBuilder().appendPattern(curFormat).parseDefaulting(ChronoField.MONTH_OF_YEAR, startDate?1:12).
                    parseDefaulting(ChronoField.DAY_OF_MONTH, startDate?1:31).parseDefaulting(ChronoField.HOUR_OF_DAY, startDate?0:23)
                    .parseDefaulting(ChronoField.MINUTE_OF_HOUR, startDate?0:59)
                    .parseDefaulting(ChronoField.SECOND_OF_MINUTE, startDate?0:59).toFormatter();
            LocalDateTime localDateTime = LocalDateTime.parse(dateStr, dtf);
            dateStr = localDateTime.format(DateTimeFormatter.ofPattern(destFormat));
        }catch (Exception e){
            // After logging, the input string is returned unchanged.
            logger.error("transDateFormater=dateStr:{}, curFormat:{}, destFormat:{}, startDate:{}. err",dateStr, curFormat, destFormat, startDate, e);
        }

        return dateStr;
    }

    public static String completeDate(String date, String formatType, boolean isBegin) {
        //********时间补齐************************/
        String[] beginDateTimes = QueryFilterBiz.splitDate(date, !isBegin);
        // splitDate receives true for end bounds, and its first six parts are joined using
        // formatType.
        return QueryFilterBiz.joinDate(beginDateTimes[0], beginDateTimes[1], beginDateTimes[2], beginDateTimes[3], beginDateTimes[4], beginDateTimes[5], formatType);
    }

    public static String[] completeDateRange(String date, String formatType) {
        String s = completeDate(date, formatType, true);
        String e = completeDate(date, formatType, false);
        return new String[] {
                s, e
        };
    }

}
