/*
 * Normalises one filter value string before it is used in a query. Each step reads the value, and
 * possibly the function name, left by the step before. The steps run in order: browser resolution,
 * select id substitution, bracket detection, millisecond-timestamp formatting, file id resolution,
 * bracket stripping, date-period expansion, then date formatting through handleDateValue. Last,
 * for every non-empty value, the comma-separated pieces are re-split and re-joined, and
 * non-numeric pieces of number fields are coerced. handleFileValue turns attachment or image
 * references into ids through a Spring bean.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util;

import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.HandleDocId2FileId;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 筛选值的处理工具类
 */
public class FilterValueUtil {

    private static final Logger log = LoggerFactory.getLogger(FilterValueUtil.class);

    /**
     * 处理筛选值
     *
     * @param condition    方法上的conditio类
     * @param value        原来的引用值
     * @param type         字段类型
     * @param compType     组件类型
     * @param isBrowser    浏览按钮
     * @param formatType   时间格式化
     * @param funcName     过滤器函数名
     * @param customSelect 多浏览
     * @return 处理后的筛选值
     */
    public static String handleValue(Condition condition, String value, String type, String compType, boolean isBrowser,
                                     String formatType, String funcName, String customSelect) {
        String conditionType = Util.null2String(condition.getType());
        // Form-field conditions skip every later step and keep the raw value.
        if ("formField".equals(conditionType)) {
            return value;
        }
        //filterId
        String selectId = Util.null2String(condition.getSelectId());
        //前端手动输入值
        boolean isCustom = "custom".equalsIgnoreCase(conditionType);
        boolean isDate = QueryFilterBiz.judgeDate(type, compType);
        // Unlike isDate, this checks only the field type and ignores the component type.
        boolean isNumber = EtFieldType.NUMBER.value().equalsIgnoreCase(type);
        if (isBrowser) {
            value = QueryFilterBiz.handleBrowserValue(condition.getValue(), value, customSelect, conditionType);
        }
        // 下拉框和浏览框处理
        if ((EtFieldType.SELECT.value().equalsIgnoreCase(type)
                || EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(type)) && isCustom && Util.isNotEmpty(selectId)) {
            // For a custom select or business-data condition, the submitted selectId replaces
            // whatever value was passed in.
            value = selectId;
        }
        //自定义输入的数字或时间字段支持区间函数
        if ((isDate && isCustom || isNumber) && value.contains("[") && value.contains("]")) {
            funcName = "range";
        }
        // A custom date value of exactly 13 characters is read as a long and formatted as
        // yyyy-MM-dd HH:mm:ss. When getLongValue yields -1, the value is left as it is.
        if (isDate && isCustom && value.length() == 13) {
            long timestamp = Util.getLongValue(value);
            if (timestamp != -1) {
                value = DateUtil.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
            }
        }
        //附件和图片组件处理(表单字段组件和浏览按钮需要重新处理后才是真实值，否则为docid列表)
        if ((ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(compType)
                || ComponentKeyAndDesc.FileComponent.getComponentKey().equals(compType))
                && !FuncType.EMPTY.value().equalsIgnoreCase(funcName)
                && !FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) {
            // For file and image components, the value is rebuilt from the condition's raw value,
            // not the string passed in, and may become null. Empty and not-empty checks are exempt
            // because they carry no file reference.
            value = handleFileValue(condition.getValue());
        }
        if ("range".equalsIgnoreCase(funcName) && Util.isNotEmpty(value) && value.contains("[")) {
            // Drops the first and last characters, so "[1,5]" becomes "1,5". This assumes the
            // brackets sit at both ends.
            value = value.substring(1, value.length() - 1);
        }

        // 标准时间字段比较操作时，如果时间只传了年月日,而格式化类型是:yyyy-MM-dd HH:mm:ss,则需要拼时分秒
        if (isDate && Util.isNotEmpty(value) && ("eq".equalsIgnoreCase(funcName)
                || "neq".equalsIgnoreCase(funcName) || "range".equalsIgnoreCase(funcName)
                || "lt".equalsIgnoreCase(funcName) || "gt".equalsIgnoreCase(funcName)
                || "lte".equalsIgnoreCase(funcName) || "gte".equalsIgnoreCase(funcName))) {
            if ("custom".equalsIgnoreCase(conditionType) && "eq".equalsIgnoreCase(funcName)) {
                if ("{year}".equalsIgnoreCase(String.valueOf(condition.getValue()))) {
                    // A custom year value Y becomes the two-bound string "Y-01-01 00:00:00,
                    // Y-12-31 23:59:59". The space after the comma is later removed by the trim of
                    // the end bound in handleDateValue.
                    value = value + "-01-01 00:00:00, " + value + "-12-31 23:59:59";
                } else if ("{year}-{month}".equalsIgnoreCase(String.valueOf(condition.getValue()))) {
                    // substring(8) keeps the characters after position 8 of the last-day result,
                    // which is the day part of a yyyy-MM-dd string. A value Y-M then spans from
                    // its first day to that day.
                    value = value + "-01 00:00:00," + value + "-" + DateUtil.getLastDayOfMonth(value + "-01").substring(8) + " 23:59:59";
                } else if (String.valueOf(condition.getValue()).matches("\\{date:(\\+|-)([0-9]*)\\}")) {
                    // A relative {date:+n} or {date:-n} marker widens the already-resolved day to
                    // its full 00:00:00 to 23:59:59 span.
                    value = value + " 00:00:00," + value + " 23:59:59";
                }
            } else if ("custom".equalsIgnoreCase(conditionType) && "neq".equalsIgnoreCase(funcName)) {
                if ("{year}".equalsIgnoreCase(String.valueOf(condition.getValue()))) {
                    // For not-equal, the bounds sit just outside the period: the day before its
                    // start at 23:59:59 and the day after its end at 00:00:00.
                    value = DateUtil.addDate(value + "-01-01", -1) + " 23:59:59," + DateUtil.addDate(value + "-12-31", 1) + " 00:00:00";
                } else if ("{year}-{month}".equalsIgnoreCase(String.valueOf(condition.getValue()))) {
                    value = DateUtil.addDate(value + "-01", -1) + " 23:59:59," + DateUtil.addDate(value + "-" + DateUtil.getLastDayOfMonth(value + "-01").substring(8), 1) + " 00:00:00";
                }
            }
            // 标准时间比较字段值处理
            value = handleDateValue(value, type, formatType, funcName);
        }
        if (Util.isNotEmpty(value)) {
            // 数字字段的非数字参数隐性转换为long
            String finalFuncName = funcName;
            // This split and join runs for every non-empty value, not only number fields, so
            // trailing commas are dropped: "5," comes back as "5".
            List<String> values = Arrays.stream(value.split(",")).collect(Collectors.toList());
            values.replaceAll(e -> {
                if (isNumber && !"range".equalsIgnoreCase(finalFuncName)) {
                    // 如果是数字字段, 不是区间判断, 参数不为数字, 则会隐性转换为long
                    if (!NumberUtil.isNumber(e)) {
                        // A non-numeric piece of a number field, outside range, is replaced by
                        // getLongValue with Long.MAX_VALUE as the default.
                        e = Util.null2String(Util.getLongValue(e, Long.MAX_VALUE));
                    }
                }
                return e;
            });
            value = StringUtils.join(values, ",");
        }
        return value;
    }

    /**
     * 标准时间比较字段值处理
     */
    public static String handleDateValue(String value, String type, String formatType, String funcType) {
        // value must be non-null; leading and trailing spaces are removed before the comma checks.
        value = value.trim();
        if ("Date".equalsIgnoreCase(type) && Util.isNotEmpty(value) && !"isNull".equals(value)
                && !"isNotNull".equals(value) && StringUtil.isNotNull(formatType)) {
            boolean containSeparation = value.contains(",");
            String[] dates = value.split(",");
            if (dates.length == 1) {
                String[] dateTimes = QueryFilterBiz.splitDate(dates[0], FuncType.LTE.value().equalsIgnoreCase(funcType) || FuncType.GT.value().equalsIgnoreCase(funcType));
                value = QueryFilterBiz.joinDate(dateTimes[0], dateTimes[1], dateTimes[2], dateTimes[3], dateTimes[4], dateTimes[5], formatType);
                if (containSeparation) {
                    value = value + ",";
                }
            } else if (dates.length == 2) {
                String begin = "";
                String end = "";
                if (Util.isNotEmpty(dates[0])) {
                    // 格式化
                    String[] beginDateTimes = QueryFilterBiz.splitDate(dates[0], false);
                    begin = QueryFilterBiz.joinDate(beginDateTimes[0], beginDateTimes[1], beginDateTimes[2], beginDateTimes[3], beginDateTimes[4], beginDateTimes[5], formatType);
                }
                if (Util.isNotEmpty(dates[1])) {
                    String[] endDateTimes = QueryFilterBiz.splitDate(dates[1].trim(), true);
                    end = QueryFilterBiz.joinDate(endDateTimes[0], endDateTimes[1], endDateTimes[2], endDateTimes[3], endDateTimes[4], endDateTimes[5], formatType);
                }
                value = begin + "," + end;
            }
        }
        return value;
    }

    /**
     * 处理附件和图片组件的筛选值，取出docIds, 得到真实附件id,或者图片的文件id
     *
     * @param conditionValue 筛选值对象
     * @return 附件id或者图片的文件id
     */
    public static String handleFileValue(Object conditionValue) {
        List<String> fileValue = new ArrayList<>();
        if (conditionValue instanceof Map) {
            fileValue.add(Util.null2String(((Map) conditionValue).get("id")));
        } else if (conditionValue instanceof String) {
            fileValue.add(Util.null2String(conditionValue));
        } else if (conditionValue instanceof List) {
            List<Map<String, Object>> conditionArray = (List) conditionValue;
            for (Map<String, Object> item : conditionArray) {
                fileValue.add(Util.null2String(item.get("id")));
            }
        }
        if (Util.isEmpty(fileValue)) {
            return null;
        }
        return EbuilderSpringUtils.getBean(HandleDocId2FileId.class)
                .handle(StringUtils.join(fileValue, ","));
    }

}
