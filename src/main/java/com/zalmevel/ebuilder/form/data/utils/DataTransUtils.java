/*
 * Converts stored form values into display strings. getDateFieldFormat reads a date pattern from a
 * field's JSON config, and getDBDateFieldFormat changes that pattern to Oracle style.
 * getDateFieldValue renders a value of any supported date type with a pattern; handleDataValue and
 * getFormatDateStr combine these steps for map entries and for full timestamps. The other helpers
 * format numeric fields with precision and a percent or per-mille mark, read Clob text, and
 * replace LocalDateTime create and update times with strings in place.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.io.BufferedReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataTransUtils {

    public static final Logger logger = LoggerFactory.getLogger(DataTransUtils.class);

    public static String getDateFieldFormat(String fieldConfig) {
        return getDateFieldFormat(fieldConfig, "yyyy-MM-dd");
    }

    public static String getDateFieldFormat(String fieldConfig, String defaultFormat) {
        String format = "";
        String isShowSeconds = "";
        // An empty or absent config yields an empty pattern.
        if (!StringUtils.isEmpty(fieldConfig)) {
            JSONObject fieldConfigObject = JSONObject.parseObject(fieldConfig);
            format = fieldConfigObject.containsKey("format") ? fieldConfigObject.getString("format") : "";
            isShowSeconds = Util.null2String(JSONObject.parseObject(fieldConfig).get("isShowSeconds"));
            // A present isShowSeconds flag overrides any format key: "true" gives HH:mm:ss and any
            // other value gives HH:mm.
            if(Util.isNotEmpty(isShowSeconds)){
                format = Boolean.parseBoolean(isShowSeconds) ? "HH:mm:ss":"HH:mm";
            }
        }
        return format;
    }

    /**
     * 获取数据表中的时间标准格式
     */
    public static String getDBDateFieldFormat(ModuleField moduleField, boolean isOracle){
        String configStr = moduleField.getConfigString();
        // 兼容处理主子表
        if(Util.isEmpty(configStr) && moduleField instanceof com.zalmevel.ebuilder.form.client.entity.field.ModuleField){
            // This is tried only when the config string is empty and the field is the client
            // ModuleField subtype.
            configStr = ((com.zalmevel.ebuilder.form.client.entity.field.ModuleField) moduleField).getOtherPropertiesStr();
        }
        String dateFieldFormat = DataTransUtils.getDateFieldFormat(configStr);
        // oracle中时间统一用标准日期格式
        if(isOracle){
            // For example, "yyyy-MM-dd HH:mm" is lowercased to "yyyy-mm-dd hh:mm" and then becomes
            // "yyyy-mm-dd hh24:mi". hh:mm:ss is replaced before hh:mm so that the longer pattern
            // is not split.
            dateFieldFormat = dateFieldFormat.toLowerCase()
                    .replace("hh:mm:ss", "hh24:mi:ss")
                    .replace("hh:mm", "hh24:mi");

            // Any remaining hh that is not already hh24, as in a bare hh pattern, becomes hh24.
            dateFieldFormat = dateFieldFormat.contains("hh") && !dateFieldFormat.contains("hh24") ? dateFieldFormat.replace("hh","hh24") : dateFieldFormat;
        }
        return dateFieldFormat;
    }


    /**
     * 处理主表字段类型是 时间类型 统一格式化
     */
    public static void handleDataValue(Object dataValue, String fieldConfig, Map<String, Object> dataMap, String fieldId) {
        // System date fields always use the full year-to-second pattern, and other fields use
        // their own config; the result overwrites any existing entry for fieldId.
        String format = SystemFieldEnum.checkSystemDate(fieldId) ? DateformatEnum.ymdhms.getFormat() : DataTransUtils.getDateFieldFormat(fieldConfig);
        String dateFieldValue = getDateFieldValue(dataValue, format);
        dataMap.put(fieldId, dateFieldValue);
    }

    /**
     * 获取时间字段值
     */
    public static String getDateFieldValue(Object dataValue, String format) {

        String dateValue = "";
        // An empty value returns an empty string before any type check.
        if (Util.isEmpty(dataValue))
            return dateValue;

        if (dataValue instanceof Number) {
            // A number is turned into its string form, then into a long, and DateUtil formats it
            // with the given pattern.
            dateValue = DateUtil.formatDate(Util.getLongValue(Util.null2String(dataValue)), format);
        }else if (dataValue instanceof String) {
            // The pattern is mapped to an enum, with ymdhms passed as the fallback. The time-only
            // and date-time cases keep the string and cut it to the pattern's length.
            DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(format, DateformatEnum.ymdhms);
            switch (dateformatEnum) {
                case hms:
                    dateValue = Util.null2String(dataValue);
                    dateValue = dateValue.length() > 8 ? dateValue.substring(0, 8) : dateValue;
                    break;
                case hm:
                    dateValue = Util.null2String(dataValue);
                    dateValue = dateValue.length() > 5 ? dateValue.substring(0, 5) : dateValue;
                    break;
                case ymdhms:
                    dateValue = Util.null2String(dataValue);
                    // For example, a 23-character value with fractional seconds is cut to its
                    // first 19 characters; shorter strings are returned unchanged.
                    dateValue = dateValue.length() > 19 ? dateValue.substring(0, 19) : dateValue;
                    break;
                case ymdhm:
                    dateValue = Util.null2String(dataValue);
                    dateValue = dateValue.length() > 16 ? dateValue.substring(0, 16) : dateValue;
                    break;
                case ymdh:
                    dateValue = Util.null2String(dataValue);
                    dateValue = dateValue.length() > 13 ? dateValue.substring(0, 13) : dateValue;
                    break;
                default:
                    // Other patterns parse the string again and reformat it through DateUtil.
                    dateValue = DateUtil.formatDate(Util.null2String(dataValue), dateformatEnum.getFormat());
                    break;
            }
        }else if (dataValue instanceof Timestamp) {
                // Timestamp and Time extend java.util.Date, so these branches must stay ahead of
                // the Date branch or their own handling would never run.
                dateValue = DateUtil.getDate((Timestamp) dataValue, format);
        } else if (dataValue instanceof Time) {
                // DateTimeFormatter.ofPattern throws IllegalArgumentException on an invalid
                // pattern, and formatting fails if the pattern asks for date fields that a
                // LocalTime lacks.
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(format);
                String formatTime = dateTimeFormatter.format(((Time) dataValue).toLocalTime());
                dateValue = formatTime;
        } else if (dataValue instanceof Date) {
                long time = ((Date) dataValue).getTime();
                dateValue = DateUtil.formatDate(time, format);
        }else if (dataValue instanceof LocalDateTime) {
                LocalDateTime ldt = (LocalDateTime) dataValue;
                // The format argument is ignored here; LocalDateTime values are always rendered
                // year-to-second.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DateformatEnum.ymdhms.getFormat());
                dateValue = ldt.format(formatter);
            }
        else {
            // 其他类型时,默认不处理
            dateValue = Util.null2String(dataValue);
        }
        return dateValue;
    }

    /**
     * 处理系数字段值
     */
    public static String handlePhysicalNumberTypeValue(String fieldConfigStr, String fieldValue){
        if(Util.isNotEmpty(fieldConfigStr)){
            JSONObject fieldConfig = JSONObject.parseObject(fieldConfigStr);
            fieldValue = handlePhysicalNumberTypeValue(fieldConfig, fieldValue);
        }
        return fieldValue;
    }

    public static String handlePhysicalNumberTypeValue(JSONObject fieldConfig, String fieldValue){
        String numberType = "";
        String pointSize = "";
        if (Util.isNotEmpty(fieldConfig)) {
            numberType = fieldConfig.containsKey("numberType") ? fieldConfig.getString("numberType") : "";
            pointSize = fieldConfig.containsKey("pointSize") ? fieldConfig.getString("pointSize") : "";
        }
        if (!StringUtils.isEmpty(fieldValue)) {
            // An empty pointSize or the value "sel" passes null digits to NumberUtil; otherwise
            // the configured digit count is used.
            Integer keepDigits = (Util.isEmpty(pointSize) || "sel".equals(pointSize)) ? null : Integer.valueOf(Util.getIntValue(pointSize));
            // new BigDecimal throws NumberFormatException for a non-numeric value, and the
            // exception reaches the caller.
            fieldValue = NumberUtil.getFormatValues(new BigDecimal(Util.null2String(fieldValue)), keepDigits, true, "none");
            // For example, with numberType percentage the formatted value gets a trailing %, and
            // with permil it gets a ‰; other types get no suffix.
            if ("percentage".equals(numberType)) {
                fieldValue = fieldValue + "%";
            } else if ("permil".equals(numberType)) {
                fieldValue = fieldValue + "‰";
            }
        }

        return fieldValue;
    }

    public static String value2String(Object value) {
        // Strings and numbers convert directly; any value that is neither of these nor a Clob also
        // falls through to Util.null2String.
        if (value instanceof String || value instanceof Number) {
            return Util.null2String(value);
        } else if (value instanceof Clob) {
            String re = "";
            // try-with-resources closes both readers even when reading fails.
            try (Reader is = ((Clob) value).getCharacterStream();
                 BufferedReader br = new BufferedReader(is)) {
                String s = br.readLine();
                StringBuffer sb = new StringBuffer();
                // Lines are joined without separators, and reading ends at the first line that
                // Util.isNotEmpty rejects, such as the end of the stream.
                while (Util.isNotEmpty(s)) {
                    sb.append(s);
                    s = br.readLine();
                }
                re = sb.toString();
            } catch (Exception e) {
                // Any read failure is logged, and the method then returns the empty string.
                logger.error("clob2String EX:", e);
            }
            return re;
        }
        return Util.null2String(value);
    }

    public static void timeToString(List<Map<String, Object>> dataResult) {
        dataResult.forEach(data -> {
            data.forEach((key, value) -> {
                // Only the create_time and update_time keys are changed, and only when the value
                // is a LocalDateTime; the map is updated in place.
                if (Util.equals("create_time", key) || Util.equals("update_time", key)) {
                    if (value instanceof LocalDateTime) {
                        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DateformatEnum.ymdhms.getFormat());
                        String dateStr = ((LocalDateTime) value).format(dateTimeFormatter);
                        data.put(key, dateStr);
                    }
                }
            });
        });

    }

    /**
     * 获取格式化后的日期
     */
    public static String getFormatDateStr(Object dateObj){
        if(Util.isEmpty(dateObj))
            return "";

        DateformatEnum dateformatEnum = DateformatEnum.ymdhms;
        // Any non-empty value is rendered with the year-to-second pattern through
        // getDateFieldValue.
        return getDateFieldValue(dateObj, dateformatEnum.getFormat());
    }

}
