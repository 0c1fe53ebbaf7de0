/*
 * Validates and normalises request parameter values used as filter conditions: date strings
 * checked against several DateformatEnum patterns, decimal numbers, five-digit keys with or
 * without a leading "a", and comma-separated "start,end" intervals. Date intervals flow from
 * getDateValue or the getInterval*Value methods through packageDateStartTime/EndTime, which
 * delegate to packageTimeStart/End. Those call shouldPackageTime and, when a date-only value meets
 * a minute- or second-precision field, append a start-of-day or end-of-day time. getDateValue then
 * runs extractDate to rewrite each bound in the field's pattern. Every method is static, and the
 * class keeps no shared mutable state beyond its logger.
 */
package com.zalmevel.ebuilder.coms.dev.base.utils;

import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PathParameterAnalysisUtil {

    private static final Logger log = LoggerFactory.getLogger(PathParameterAnalysisUtil.class);

    private static final String CUSTOM_DATE = "customDate";

    private static final String CUSTOM_NUMBER = "customNumber";

    private static final String CHOOSER_EMP = "chooseEmp";


    /**
     * 日期格式 的参数限制
     *
     * @param paramValue
     * @return
     */
    public static boolean isValidDateLimit(String paramValue) {
        // && binds tighter than ||, so the non-empty and length-4 checks apply only to the
        // year-only pattern; the other patterns pass on their round-trip match alone. Each parse
        // failure logs an error, so a non-date value can log up to five times.
        return isValidDate(paramValue, DateformatEnum.ymd.getFormat())
                || isValidDate(paramValue, DateformatEnum.ym.getFormat())
                || isValidDate(paramValue, DateformatEnum.y.getFormat()) && Util.isNotEmpty(paramValue) && paramValue.length() == 4
                || isValidDate(paramValue, DateformatEnum.ymdhm.getFormat())
                || isValidDate(paramValue, DateformatEnum.ymdhms.getFormat());
    }

    /**
     * 日期格式验证 匹配
     *
     * @param paramValue
     * @return
     */
    public static boolean isValidDate(String paramValue, String fromat) {
        // Strict mode rejects out-of-range fields, such as a 13th month, instead of rolling them
        // over into the next year.
        SimpleDateFormat dateFormat = new SimpleDateFormat(fromat);
        dateFormat.setLenient(false);
        try {
            Date date = dateFormat.parse(paramValue);
            // parse reads only a prefix and accepts unpadded numbers, so the date is formatted
            // back and must equal the input exactly; trailing text or a missing leading zero fails
            // here.
            String dateStr = dateFormat.format(date);
            if (!dateStr.equals(paramValue)) {
                return false;
            }
            return true;
        } catch (ParseException e) {
            log.error("ParseException :{}", e);
            return false;
        }
    }

    /**
     * 判断是否是系统字段 不是返回false
     *
     * @param paramValue
     * @return
     */
    public static boolean checkParamSystem(String paramValue) {
        if (Util.isEmpty(paramValue)) {
            return false;
        }
        // Only the exact, case-sensitive placeholder "{userid}" counts as a system value; any
        // other braced text returns false.
        if (paramValue.equals("{userid}")) {

            return true;
        }

        return false;
    }

    /**
     * 判断参数值，字段属性的名称是否相等
     *
     * @param paramName
     * @param fieldKey
     * @return
     */
    public static boolean compareStr(String paramName, String fieldKey) {
        return Util.equals(paramName, fieldKey);
    }

    /**
     * 验证数字
     *
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if (Util.isEmpty(str)) {
            return false;
        }
        // Accepts an optional sign, then either digits with an optional fraction ("12", "-3.5") or
        // a fraction alone (".5"); "1." and exponents such as "1e3" are rejected.
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
    }


    /**
     * 判断是否是以数字结尾 a00001
     *
     * @param str
     * @return
     */
    public static boolean isNumberOptKey(String str) {
        if (Util.isEmpty(str)) {
            return false;
        }
        // Matches "a" plus exactly five digits, e.g. "a00001"; "A00001" and "a0001" fail.
        return str.matches("^a\\d{5}$");
    }

    /**
     * 判断是否是五位数字 00001
     * @param str
     * @return
     */
    public static boolean isOptKey(String str){
        if (Util.isEmpty(str)) {
            return false;
        }
        // Matches exactly five digits, e.g. "00001"; signs, spaces or a sixth digit fail.
        return str.matches("^\\d{5}$");
    }

    /**
     * 判断传入的值区间是不是两个数字
     *
     * @param paramValue
     * @return
     */
    public static boolean isNumberInterval(String paramValue) {
        if (Util.isEmpty(paramValue)) {
            return false;
        }
        if (paramValue.contains(",")) {
            // The -1 limit keeps empty parts, so "5," yields an empty second part that isNumber
            // rejects; parts after the second are ignored, so "1,2,x" passes.
            String param1 = paramValue.split(",", -1)[0];
            String param2 = paramValue.split(",", -1)[1];
            return isNumber(param1) && isNumber(param2);
        }

        return false;
    }



    /**
     * 判断传入的值区间是不是2个日期
     *
     * @param paramValue
     * @return
     */
    public static boolean isDateValueInterval(String paramValue, String fromat) {
        if (Util.isEmpty(paramValue)) {
            return false;
        }
        boolean isValueInterval = isValueInterval(paramValue);
        if (isValueInterval) {
            String param1 = paramValue.split(",", -1)[0];
            String param2 = paramValue.split(",", -1)[1];
            // Both sides must round-trip in the given pattern; as with number intervals, only the
            // first two comma parts are checked.
            boolean isDateF = isValidDate(param1, fromat) && isValidDate(param2, fromat);
            return isDateF;
        }
        return false;
    }

    /**
     * 判断当前参数值是否是区间值
     *
     * @param paramValue
     * @return
     */
    public static boolean isValueInterval(String paramValue) {
        if (Util.isEmpty(paramValue)) {
            return false;
        }
        return paramValue.contains(",");
    }

    public static String getFilterFieldFormat(Map<String, Object> param) {
        // A missing "format" becomes an empty string, which falls through to the ymd default below
        // unless the id names a system timestamp.
        String format = Util.null2String(param.get("format"));
        Long filed_id = Util.getLongValue(param.get("id"));
        //系统日期默认格式
        if (filed_id.equals(SystemFieldEnum.create_time.getFieldId()) || filed_id.equals(SystemFieldEnum.update_time.getFieldId())) {
            format = DateformatEnum.ymdhms.getFormat();
        } else if (Util.isEmpty(format)) {
            format = DateformatEnum.ymd.getFormat();
        }
        return format;
    }

    /**
     * 拼接日期 -- 区间
     *
     * @param dateValue
     * @param fieldId
     * @return
     */
    public static String getDateValue(String dateValue, Long fieldId, String format) {
        String startValue;
        String endValue;
        boolean isDateValueInterval = isDateValueInterval(dateValue, format);
        boolean isValueInterval = isValueInterval(dateValue);
        // isDateValueInterval implies isValueInterval, so any comma selects this branch, even when
        // the sides are not valid dates.
        if (isDateValueInterval || isValueInterval) {//日期区间
            startValue = packageDateStartTime(dateValue.split(",", -1)[0], fieldId, format);
            endValue = packageDateEndTime(dateValue.split(",", -1)[1], fieldId, format);
        } else {
            // A single value serves as both bounds, so one day becomes a start-of-day to
            // end-of-day range when a time is appended.
            startValue = packageDateStartTime(dateValue, fieldId, format);
            endValue = packageDateEndTime(dateValue, fieldId, format);
        }
        //需要按照当前format还原时间
        startValue = extractDate(startValue, format);
        endValue = extractDate(endValue, format);
        if (Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
            return "";
        }
        return startValue + "," + endValue;
    }

    //日期区间-开始值
    public static String packageDateStartTime(String dateVlue, Long fieldId, String format) {
        return packageTimeStart(dateVlue, fieldId, format);
    }

    //日期区间-结束值
    public static String packageDateEndTime(String dateVlue, Long fieldId, String format) {
        return packageTimeEnd(dateVlue, fieldId, format);
    }

    //日期区间-组装开始值
    public static String packageTimeStart(String dateVlue, Long fieldId, String format) {
        if (shouldPackageTime(fieldId, format, Util.getIntValue(dateVlue.length(), 0))) {
            return dateVlue + " " + getStartTimeSuffix(format);
        }
        return dateVlue;
    }

    //日期区间-组装结束值
    public static String packageTimeEnd(String dateVlue, Long fieldId, String format) {
        if (shouldPackageTime(fieldId, format, Util.getIntValue(dateVlue.length(), 0))) {
            return dateVlue + " " + getEndTimeSuffix(format);
        }
        return dateVlue;
    }

    public static boolean shouldPackageTime(Long fieldId, String format, int length) {
        // A time is appended only when the value's length equals the ymd pattern's length, i.e. a
        // date-only value, and the field either uses ymdhm/ymdhms (case-insensitive) or is a
        // create/update system timestamp.
        return (format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat()) || format.equalsIgnoreCase(DateformatEnum.ymdhms.getFormat())
                || fieldId.equals(SystemFieldEnum.create_time.getFieldId()) || fieldId.equals(SystemFieldEnum.update_time.getFieldId()))
                && length == DateformatEnum.ymd.getFormat().length();
    }

    public static String getStartTimeSuffix(String format) {
        // Any format other than ymdhm, including ymdhms or ymd, gets a suffix with seconds.
        return format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat()) ? "00:00" : "00:00:00";
    }

    public static String getEndTimeSuffix(String format) {
        return format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat()) ? "23:59" : "23:59:59";
    }

    public static String extractDate(String dateStr, String format) {
        try {
            // A value shorter than the pattern text cannot hold every field, so it becomes empty
            // without being parsed.
            if (Util.isEmpty(dateStr) || dateStr.length() < format.length()) {
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // This parser is lenient and reads from the start, ignoring trailing text, so a longer
            // value is cut back to the pattern; an unparseable value is returned unchanged by the
            // catch.
            Date date = sdf.parse(dateStr);
            // 返回格式化后的日期字符串
            sdf.applyPattern(format);
            return sdf.format(date);
        } catch (Exception e) {
            return dateStr;
        }
    }

    //返回区间日期开始值
    public static String getIntervalStartValue(String dateV, String fieldId, String format) {
        String startV = "";
        try {
            // split without a limit drops trailing empty parts; an empty input still yields one
            // empty element, which passes through unchanged.
            String[] v = dateV.split(",");
            startV = packageDateStartTime(v[0], Util.getLongValue(fieldId), format);
        } catch (Exception e) {
            log.error("getIntervalStartValue error", e);
            // On any failure, including a null input, the raw argument is returned, so null stays
            // null.
            return dateV;
        }
        return startV;
    }

    //返回区间日期结束值
    public static String getIntervalEndValue(String dateV, String fieldId, String format) {
        String endV = "";
        try {
            String[] v = dateV.split(",");
            // With a single date or a trailing comma there is no second element, so endV stays
            // empty and packageTimeEnd returns "". getDateValue, by contrast, reuses a lone date
            // as its end.
            if (v.length > 1) {
                endV = v[1];
            }
            endV = packageDateEndTime(endV, Util.getLongValue(fieldId), format);
        } catch (Exception e) {
            log.error("getIntervalEndValue error", e);
            return dateV;
        }
        return endV;
    }

}
