/*
 * Static helpers for building and reading filter conditions. A filter's dynamic value is handed to
 * a parser that ConditionParserFactory chooses. Date range bounds go through
 * paramRangeValueAnalysis and VariableParserBiz, and the date checks and time padding below turn
 * them into [start, end, dateScope] lists. getDefaultValue shapes a stored start/end pair into the
 * value each filter component type expects, using getDateSelectValue for date keywords and
 * getBrowserEntity or getBrowserNames for display names. getAllFields flattens a dataset's tables
 * into one field list and fills in each field's componentKey. The class holds no state beyond its
 * logger and constants, and it fetches Spring beans on each call.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.AbstractConditionParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.ConditionParserFactory;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.util.ResultDataUtil;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;
import com.zalmevel.ebuilder.coms.sdk.enums.DateConstant;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.util.WeaBrowserBeanUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionParserUtil {
    private static final Logger log = LoggerFactory.getLogger(ConditionParserUtil.class);

    /**
     * Same text as the "customDate" keyword that getDateSelectValue compares as a literal.
     */
    public static final String CUSTOM_DATE = "customDate";
    public static final String CUSTOM_NUMBER = "customNumber";
    public static final String CHOOSER_EMP = "chooseEmp";

    /**
     * 解析动态值
     *
     * @param params
     * @return
     */
    public static Object dynamicValueParser(DefaultValueParseDto params) {
        // The factory is looked up from the Spring context on every call, so this method only
        // works once that context is up.
        ConditionParserFactory parserFactory = EbuilderSpringUtils.getBean(ConditionParserFactory.class);
        Map<String, Object> commonFilter = params.getCommonFilter();
        String type = MapUtils.getString(commonFilter, "type");
        // componentKey falls back to the compType entry when the filter has no componentKey.
        String componentKey = MapUtils.getString(commonFilter, "componentKey", MapUtils.getString(commonFilter, "compType"));
        AbstractConditionParser parser = parserFactory.getParser(type, componentKey);
        // All parsing of the value is left to the chosen parser; this method only selects it.
        return parser.dynamicValueParser(params);
    }

    /**
     * 过滤条件左值时间区间解析
     *
     * @param paramValue1
     * @param paramValue2
     * @param hasCustomOption
     * @return
     */
    public static Pair<String, String> paramRangeValueAnalysis(String paramValue1, String paramValue2, boolean hasCustomOption) {
        // Each flag is true when VariableParserBiz.parse returned a value equal to its input,
        // meaning parsing changed nothing.
        String startValueTemp = paramValue1;
        paramValue1 = VariableParserBiz.parse(paramValue1);
        boolean sysVarForStartValue = Objects.equals(startValueTemp, paramValue1);

        String endValueTemp = paramValue2;
        paramValue2 = VariableParserBiz.parse(paramValue2);
        boolean sysVarForEndValue = Objects.equals(endValueTemp, paramValue2);

        // Square brackets are removed only from the first value; the second value is replaced only
        // in the branches below.
        paramValue1 = paramValue1.replace("[", "").replace("]", "");

        // A leading comma means only an end bound: ",b" gives start "" and end "b". Every comma is
        // removed, not just the first.
        if (paramValue1.startsWith(",")) {
            paramValue2 = paramValue1.replace(",", "");
            paramValue1 = "";
        } else if (paramValue1.endsWith(",")) {
            paramValue1 = paramValue1.replace(",", "");
            paramValue2 = "";
        } else if (Util.isNotEmpty(paramValue1) && paramValue1.contains(",")) {
            String param1 = paramValue1.split(",")[0];
            String param2 = paramValue1.split(",")[1];

            // When both parts are valid dates they are taken literally below and never wrapped or
            // parsed again.
            boolean isValidDateLimit = isValidDateLimit(param1) && isValidDateLimit(param2);
            // A part is wrapped in braces and parsed again only if the first parse left it
            // unchanged, it is not empty, the custom option is on and the two parts are not both
            // dates. A part that is already wrapped is not wrapped twice.
            if (sysVarForStartValue && !Util.isEmpty(param1) && hasCustomOption && !isValidDateLimit) {
                boolean isParamFormat = param1.startsWith("{") && param1.endsWith("}");
                if (!isParamFormat) {
                    param1 = packageDataRangeParam(param1);
                }
                paramValue1 = VariableParserBiz.parse(param1);
            } else {
                paramValue1 = param1;
            }

            if (sysVarForEndValue && !Util.isEmpty(param2) && hasCustomOption && !isValidDateLimit) {
                boolean isParamFormat = param2.startsWith("{") && param2.endsWith("}");
                if (!isParamFormat) {
                    param2 = packageDataRangeParam(param2);
                }
                paramValue2 = VariableParserBiz.parse(param2);
            } else {
                paramValue2 = param2;
            }
        }
        // With no comma in the first value, both sides of the pair are simply the results of the
        // first parse.
        return Pair.of(paramValue1, paramValue2);
    }


    /**
     * @param filterSet         左值属性
     * @param startValue        区间坐值
     * @param endValue          区间右值
     * @param hasDateCustomOption
     * @param fieldId
     * @param format
     * @return
     */
    public static List getDateRangeAnalysis(Map<String, Object> filterSet, String startValue, String endValue, boolean hasDateCustomOption, Long fieldId, String format) {
        // A raw List is returned so that callers can treat it like the List<Object> from
        // packageDataRangeValue.
        List rangeValue = new ArrayList();
        Pair<String, String> dto = paramRangeValueAnalysis(startValue, endValue, hasDateCustomOption);
        startValue = dto.getLeft();
        endValue = dto.getRight();
        // The range is kept only if at least one resolved bound parses as a date, so an empty
        // start with a date end still counts.
        boolean isValidDateLimit1 = isValidDateLimit(startValue);
        boolean isValidDateLimit2 = isValidDateLimit(endValue);

        // 日期类型数据范围格式化
        if ((isValidDateLimit1 || isValidDateLimit2) && hasDateCustomOption) {
            rangeValue.add(startValue);
            rangeValue.add(endValue);
            // The list is always start, end, then the raw dateScope string; it stays empty when
            // the checks fail.
            rangeValue.add(Util.null2String(filterSet.get("dateScope")));
        }
        return rangeValue;
    }

    // 判断字符串是否符合日期格式
    public static boolean isValidDateLimit(String dateString) {
        // A bound counts as a date if it matches any one of five DateformatEnum patterns exactly.
        // The year-only pattern also needs exactly four characters, so the non-lenient parser
        // cannot accept a short number as a year.
        return isValidDate(dateString, DateformatEnum.ymd.getFormat()) ||
                isValidDate(dateString, DateformatEnum.ym.getFormat()) ||
                (isValidDate(dateString, DateformatEnum.y.getFormat()) && Util.isNotEmpty(dateString) && dateString.length() == 4) ||
                isValidDate(dateString, DateformatEnum.ymdhm.getFormat()) ||
                isValidDate(dateString, DateformatEnum.ymdhms.getFormat());
    }

    // 自定义区间规则判断
    public static List customDataRuleAnalysis(Map<String, Object> filterSet, String startValue, String endValue, boolean hasDateCustomOption, boolean isCustomDateRange, Long fieldId, String format) {
        // The dateScope is split on "customOpt_", and element 1 is the text after the first
        // marker. The branches below read that element, so the scope is expected to contain the
        // marker followed by text.
        String[] dateScopes = Util.null2String(filterSet.get("dateScope")).split("customOpt_");
        List rangeValue;
        if (isCustomDateRange) {
            // For a custom range, the text after the marker replaces the caller's start value, and
            // the caller's end value is kept.
            startValue = dateScopes[1];
            rangeValue = getDateRangeAnalysis(filterSet, startValue, endValue, hasDateCustomOption, fieldId, format);
        } else {
            // Otherwise the single start value also becomes the end value before the scope text is
            // examined.
            endValue = startValue;
            String dataScope = "";
            // The scope text is put through VariableParserBiz.parse, so a variable inside it
            // resolves to concrete dates before the comma test.
            if (Util.isNotEmpty(dateScopes) && dateScopes.length > 1) {
                dataScope = VariableParserBiz.parse(dateScopes[1]);
            }
            // Resolved text that contains a comma is a range and is split by
            // paramRangeValueAnalysis. A single date becomes both bounds and is padded with day
            // start and day end times where the format needs them.
            if (dataScope.contains(",")) {
                rangeValue = getDateRangeAnalysis(filterSet, dataScope, endValue, hasDateCustomOption, fieldId, format);
            } else {
                startValue = packageTimeStart(dataScope, fieldId, format);
                endValue = packageTimeEnd(dataScope, fieldId, format);
                rangeValue = packageDataRangeValue(startValue, endValue, Util.null2String(filterSet.get("dateScope")));
            }
        }
        return rangeValue;
    }

    /**
     * Returns true only when the first date is strictly earlier. Equal dates give false, and so
     * does a parse failure, which is logged.
     */
    public static boolean dateIntervalComparison(String paramValue1, String paramValue2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date1 = sdf.parse(paramValue1);
            Date date2 = sdf.parse(paramValue2);
            return date1.before(date2);
        } catch (ParseException e) {
            log.error("dateIntervalComparison exception:", e);
        }
        return false;
    }

    public static List<Object> packageDataRangeValue(String startValue, String endValue, String dateScope) {
        List<Object> rangeValue = new ArrayList<>();
        rangeValue.add(startValue);
        rangeValue.add(endValue);
        rangeValue.add(dateScope);
        return rangeValue;
    }

    public static String packageDataRangeParam(String param) {
        return "{" + param + "}";
    }

    public static boolean isValidDate(String dateString, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Strict parsing rejects out-of-range fields, for example a month of 13, instead of
        // rolling them over.
        dateFormat.setLenient(false);
        try {
            Date parsedDate = dateFormat.parse(dateString);
            // The round-trip check rejects input that parses but differs from the formatted
            // result, such as trailing text or missing zero padding.
            return dateFormat.format(parsedDate).equals(dateString);
        } catch (ParseException e) {
            log.error("ParseException :", e);
            return false;
        }
    }

    /**
     * 判断数字选项key
     *
     * @param str = a00000,a00001
     * @return
     */
    public static boolean isNumberOptKey(String str) {
        if (Util.isEmpty(str)) return false;
        // "a" followed by exactly five digits; "a0001", with four digits, is false.
        return str.matches("^a\\d{5}$");
    }

    /**
     * 判断选项key
     *
     * @param str = 00000,00001
     * @return
     */
    public static boolean isOptKey(String str) {
        if (Util.isEmpty(str)) return false;
        // Exactly five digits and nothing else, so "a00001" is false.
        return str.matches("^\\d{5}$");
    }

    // 判断数字区间
    public static boolean isNumberInterval(String str) {
        if (Util.isEmpty(str)) return false;
        // Only the first two comma-separated parts are checked, so "1,2,x" is true.
        if (str.contains(",")) {
            String param1 = str.split(",")[0];
            String param2 = str.split(",")[1];
            return NumberUtil.isNumber(param1) && NumberUtil.isNumber(param2);
        }
        return false;
    }

    // 判断日期区间
    public static boolean isDateValueInterval(String str, String format) {
        if (Util.isEmpty(str)) return false;

        // The format must match each side exactly through isValidDate, so a range of mixed
        // precision is rejected.
        boolean isValueInterval = isValueInterval(str);
        if (isValueInterval) {
            String param1 = str.split(",")[0];
            String param2 = str.split(",")[1];
            return isValidDate(param1, format) && isValidDate(param2, format);
        }
        return false;
    }

    // 判断字符串是否符合区间格式
    public static boolean isValueInterval(String str) {
        return !Util.isEmpty(str) && str.contains(",");
    }

    /**
     * 获取字段时间格式
     *
     * @param field
     * @return
     */
    public static String getFilterFieldFormat(Map<String, Object> field) {
        // 字段除了依赖数据类型还依赖配置项 例如：年月日时分秒 、 年月日时分
        String formatType = Util.null2String(field.get("formatType"));
        // The date pattern comes from the field's formatType; a field can store dates at different
        // precisions.
        String format = DateUtil.type2Format(formatType);
        // 兼容创建时间和修改时间
        Long fieldId = Util.getLongValue(field.get("id"));
        // Creation-time and update-time system fields always use the ymdhms pattern, whatever
        // their formatType says.
        if (fieldId.equals(SystemFieldEnum.create_time.getFieldId()) || fieldId.equals(SystemFieldEnum.update_time.getFieldId())) {
            format = DateformatEnum.ymdhms.getFormat();
        }
        return format;
    }

    // 区间值开始值
    public static String packageDateStartTime(String dateValue, Long fieldId, String format) {
        return packageTimeStart(dateValue, fieldId, format);
    }

    // 区间值结尾值
    public static String packageDateEndTime(String dateValue, Long fieldId, String format) {
        return packageTimeEnd(dateValue, fieldId, format);
    }

    // 开始时间封装
    public static String packageTimeStart(String dateValue, Long fieldId, String format) {
        // A time is appended only to a date-only value on a field that carries time. With the
        // ymdhm format, a value as long as the ymd pattern gets " 00:00".
        if (shouldPackageTime(fieldId, format, Util.getIntValue(dateValue.length(), 0))) {
            return dateValue + " " + getStartTimeSuffix(format);  // 格式含时间而值只有年月日时，补上时间
        }
        return dateValue;
    }

    // 结束时间封装
    public static String packageTimeEnd(String dateValue, Long fieldId, String format) {
        // The same test as packageTimeStart, but the day's last minute or second is appended, so a
        // range that ends on a date covers that whole day.
        if (shouldPackageTime(fieldId, format, Util.getIntValue(dateValue.length(), 0))) {
            return dateValue + " " + getEndTimeSuffix(format);  // 格式含时间而值只有年月日时，补上时间
        }
        return dateValue;
    }

    // 判断是否需要补上时间
    public static boolean shouldPackageTime(Long fieldId, String format, int length) {
        // The field must have a time component, through its format or by being a creation-time or
        // update-time field. The value's length must equal the length of the ymd pattern string,
        // which marks a plain date.
        return (format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat())
                || format.equalsIgnoreCase(DateformatEnum.ymdhms.getFormat())
                || fieldId.equals(SystemFieldEnum.create_time.getFieldId())
                || fieldId.equals(SystemFieldEnum.update_time.getFieldId()))
                && length == DateformatEnum.ymd.getFormat().length();
    }

    // 生成开始时间后缀
    public static String getStartTimeSuffix(String format) {
        // Any format other than ymdhm, including the system time fields' format, gets seconds as
        // well.
        return format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat()) ? "00:00" : "00:00:00";
    }

    // 生成结束时间后缀
    public static String getEndTimeSuffix(String format) {
        return format.equalsIgnoreCase(DateformatEnum.ymdhm.getFormat()) ? "23:59" : "23:59:59";
    }

    /**
     * 判断日期是否有效，无效返回""
     *
     * @param dateStr
     * @param format
     * @return
     */
    public static String extractDate(String dateStr, String format) {
        try {
            // Empty input, or input shorter than the pattern, gives "" because it cannot hold a
            // full date.
            if (Util.isEmpty(dateStr) || dateStr.length() < format.length()) {
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // The default lenient parse reads only a leading match, so a longer value with
            // trailing time text comes back cut to the pattern.
            Date date = sdf.parse(dateStr);
            sdf.applyPattern(format);
            return sdf.format(date);
        } catch (Exception e) {

        }
        // If parsing throws, the input is returned unchanged instead of "".
        return dateStr;
    }

    public static String getIntervalStartValue(String valueStr, String fieldId, String format) {
        String startValue = "";
        try {
            // The start is the part before the first comma; a value with no comma is used whole.
            String[] val = valueStr.split(",");
            startValue = packageDateStartTime(val[0], Util.getLongValue(fieldId), format);
            return startValue;
        } catch (Exception e) {
            log.error("getIntervalStartValue error", e);
            // On any exception the whole unsplit input is returned, commas included.
            return valueStr;
        }
    }

    public static String getIntervalEndValue(String valueStr, String fieldId, String format) {
        String endValue = "";
        try {
            String[] val = valueStr.split(",");
            // With no second part the end stays "", and the padding leaves "" unchanged because
            // its length does not match a date.
            if (val.length > 1) {
                endValue = val[1];
            }
            endValue = packageDateEndTime(endValue, Util.getLongValue(fieldId), format);
            return endValue;
        } catch (Exception e) {
            log.error("getIntervalEndValue error", e);
            return valueStr;
        }
    }

    public static Object getDefaultValue(String startValue, String endValue, String content, String type, String componentKey, Map<String, Object> field, boolean usageToShow) {
        // With both bounds empty there is no default, whatever the component type.
        if (Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
            return null;
        }

        if ("browser".equals(type)) { // 浏览按钮 之 baf默认按钮值展现方式
            // An employee scope stored as a JSON list of objects is first reduced to a string by
            // ResultDataUtil.getValuable before it is split into ids.
            if ("EmployeeScope".equals(componentKey) && Util.null2String(startValue).startsWith("[{")) {
                startValue = ResultDataUtil.getValuable(JSONUtil.parse(startValue, new TypeReference<List<Map<String, Object>>>() {
                }));
            }
            // Ids come only from startValue; endValue is not used for browser fields.
            String[] values = Util.isEmpty(startValue) ? new String[0] : startValue.split(",");
            String[] contents = Util.isEmpty(content) ? new String[0] : content.split(",");

            Map<String, BrowserEntity> contentMap = new HashMap<>();
            // Names are looked up only when the caller supplied none. With usageToShow false,
            // getBrowserEntity makes no lookup and returns entities built without setting content.
            if (values.length > 0 && Util.isEmpty(content)) { // 未传content时调接口查询显示名称
                contentMap = ConditionParserUtil.getBrowserEntity(values, componentKey, field, usageToShow);
            }
            // Supplied names are matched to ids by position. If there are more names than ids,
            // none of the names are used.
            if (Util.isNotEmpty(content) && values.length >= contents.length) {
                for (int i = 0; i < contents.length; i++) {
                    BrowserEntity browserEntity = Optional.ofNullable(contentMap.get(values[i])).orElse(new BrowserEntity());
                    browserEntity.setContent(contents[i]);
                    contentMap.put(values[i], browserEntity);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : values) {
                Map<String, Object> map = new HashMap<>();
                BrowserEntity browserEntity = Optional.ofNullable(contentMap.get(id)).orElse(new BrowserEntity());
                // Ids with no display name are dropped from the result, so unresolved ids never
                // show as blank entries.
                if (Util.isEmpty(id) || Util.isEmpty(browserEntity.getContent())) {
                    continue;
                }
                map.put("id", id);
                map.put("name", browserEntity.getContent());
                // Extra attributes from the entity's custom map are merged into each entry and may
                // overwrite "id" or "name".
                if (Util.isNotEmpty(browserEntity.getCustom())) {
                    map.putAll(browserEntity.getCustom());
                }
                list.add(map);
            }
            return list;
        } else if ("cascade".equals(type)) {
            // 级联
            try {
                // A cascade default is stored as JSON text; if parsing fails, "" is returned
                // instead of null.
                return JSONUtil.parse(startValue, List.class);
            } catch (Exception e) {
                log.error("err:", e);
                return "";
            }
        } else if ("select".equals(type)) {
            // 普通下拉选择框
            String[] values = startValue.split(",");
            // The list is copied into an ArrayList so that callers can add to it or remove from
            // it.
            return new ArrayList<>(Arrays.asList(values));
        } else if ("numberSelect".equals(type)) {
            // 数字选项设计
            Map<String, Object> defaultValue = new HashMap<>();
            // A number option default is only the option key, wrapped as {id: key}.
            defaultValue.put("id", startValue);
            return defaultValue;
        } else if ("dateSelect".equals(type)) {
            // 日期选项设计
            return getDateSelectValue(startValue, endValue, "");
        } else if ("date".equals(type)) {
            // 日期区间选择框
            List<String> list = new ArrayList<>();
            // A 13-character value that Util.getLongValue reads as a number other than -1 is
            // treated as a numeric timestamp and formatted with seconds. Any other value is passed
            // through as it is.
            if (startValue.length() == 13 && Util.getLongValue(startValue) != -1L) {
                startValue = DateUtil.formatDate(Util.getLongValue(startValue), "yyyy-MM-dd HH:mm:ss");
            }
            list.add(startValue);
            if (endValue.length() == 13 && Util.getLongValue(endValue) != -1L) {
                endValue = DateUtil.formatDate(Util.getLongValue(endValue), "yyyy-MM-dd HH:mm:ss");
            }
            list.add(endValue);
            return list;
        } else if ("number".equals(type)) {
            // 数字区间选择框
            Map<String, Object> defaultValue = new HashMap<>();
            // Bounds are written only if at least one of them is numeric. Once that holds, a
            // non-empty non-numeric other bound is still written, so start "5" and end "" give
            // {min: "5"}.
            if (NumberUtil.isNumber(startValue) || NumberUtil.isNumber(endValue)) {
                if (Util.isNotEmpty(startValue)) {
                    defaultValue.put("min", startValue);
                }
                if (Util.isNotEmpty(endValue)) {
                    defaultValue.put("max", endValue);
                }
            }
            return defaultValue;
        } else if ("input".equals(type)) {
            // 文本输入框
            if (Util.isNotEmpty(startValue)) {
                // An empty input value falls through to the final return null.
                return startValue;
            }
        } else if ("employeeSelect".equals(type)) {
            // 人员选择组件
            List<Object> defaultValueList = new ArrayList<>();
            // startValue must be an exact EmployeeRelation constant name, checked before valueOf,
            // so that valueOf cannot throw. Only chooseEmp leads to reading the chosen people from
            // endValue.
            if (EnumUtils.isValidEnum(EmployeeRelation.class, Util.null2String(startValue))
                    && EmployeeRelation.valueOf(startValue) == EmployeeRelation.chooseEmp) {
                defaultValueList.add(startValue);
                if (Util.isEmpty(endValue)) {
                    return defaultValueList;
                }
                // System variables in the chosen ids are replaced before the ids are split.
                endValue = SystemVariableUtil.replace(endValue, true);
                String[] values = Util.isEmpty(endValue) ? new String[0] : endValue.split(",");
                String[] contents = Util.isEmpty(content) ? new String[0] : content.split(",");

                Map<String, String> contentMap = new HashMap<>();
                // As for browser fields, names are looked up only when none were supplied, and
                // supplied names pair with ids by position only if there are enough ids.
                if (values.length > 0 && Util.isEmpty(content)) {
                    contentMap = ConditionParserUtil.getBrowserNames(values, componentKey, field, false, usageToShow);
                }
                if (Util.isNotEmpty(content) && values.length >= contents.length) {
                    for (int i = 0; i < contents.length; i++) {
                        contentMap.put(values[i], contents[i]);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : values) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", id);
                    map.put("name", contentMap.get(id));
                    list.add(map);
                }
                // The result is [relation, list of {id, name}]. Unlike the browser branch, ids
                // with no name stay in the list, with a null name.
                defaultValueList.add(list);
            } else {
                // Other relations store no people, so the second element is an empty string.
                defaultValueList.add(startValue);
                defaultValueList.add("");
            }
            return defaultValueList;
        }
        // Types not handled above have no default.
        return null;
    }


    public static List<String> getDateSelectValue(String startValue, String endValue, String format) {
        List<String> defaultValueList = new ArrayList<>();
        String startVal = "";
        String endVal = "";
        // This formatter is used only for the thisMonth branch; the other branches get their
        // strings from DateUtil or DateConstant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateConstant dateConstant = null;
        // Each keyword sets both bounds. "allDate", and any keyword not listed, leaves both as "".
        if ("today".equals(startValue)) {
            startVal = DateUtil.getCurrDate();
            endVal = startVal;
        } else if ("yesterday".equals(startValue)) {
            startVal = DateUtil.getYesterday();
            endVal = startVal;
        } else if ("tomorrow".equals(startValue)) {
            startVal = DateUtil.getTomorrow();
            endVal = startVal;
        } else if ("thisWeek".equals(startValue)) {
            startVal = DateUtil.getFirstDayOfWeek();
            endVal = DateUtil.getLastDayOfWeek();
        } else if ("lastWeek".equals(startValue)) {
            String[] val = DateUtil.getLastWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("nextWeek".equals(startValue)) {
            String[] val = DateUtil.getNextWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("thisMonth".equals(startValue)) {
            startVal = sdf.format(DateUtil.getFirstDayOfMonth());
            endVal = sdf.format(DateUtil.getLastDayOfMonth());
        } else if ("lastMonth".equals(startValue)) {
            dateConstant = DateConstant.LAST_MONTH;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("nextMonth".equals(startValue)) {
            dateConstant = DateConstant.NEXT_MONTH;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("thisSeason".equals(startValue)) {
            dateConstant = DateConstant.CURR_SEASON;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("lastSeason".equals(startValue)) {
            // Last quarter wraps across the year: quarter 1 gives quarter 4 with offsetYear -1,
            // and quarter 3 gives quarter 2 with offset 0.
            int season = LocalDateTime.now().get(IsoFields.QUARTER_OF_YEAR);
            int offsetYear = 0;
            if (season == 1) {
                offsetYear = -1;
                season = 4;
            } else {
                season = --season;
            }
            startVal = DateUtil.getSeasonStart(season, offsetYear);
            endVal = DateUtil.getSeasonEnd(season, offsetYear);
        } else if ("nextSeason".equals(startValue)) {
            int season = LocalDateTime.now().get(IsoFields.QUARTER_OF_YEAR);
            int offsetYear = 0;
            // The mirror of lastSeason: quarter 4 gives quarter 1 of the next year, and any other
            // quarter moves forward by one.
            if (season == 4) {
                offsetYear = 1;
                season = 1;
            } else {
                season = ++season;
            }
            startVal = DateUtil.getSeasonStart(season, offsetYear);
            endVal = DateUtil.getSeasonEnd(season, offsetYear);
        } else if ("thisYear".equals(startValue)) {
            dateConstant = DateConstant.CURR_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("firstHalfYear".equals(startValue)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-06-30";
        } else if ("nextHalfYear".equals(startValue)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-07-01";
            endVal = year + "-12-31";
        } else if ("lastYear".equals(startValue)) {
            dateConstant = DateConstant.LAST_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("allDate".equals(startValue)) {
        } else if ("customDate".equals(startValue)) {
            // For customDate the actual bounds come from endValue as "start,end". With no comma,
            // the end stays "".
            String[] val = endValue.split(",");
            startVal = val[0];
            if (val.length > 1) {
                endVal = val[1];
            }
        } else if ("nextYear".equals(startValue)) {
            dateConstant = DateConstant.NEXT_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("year".equals(startValue)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-12-31";
        } else if ("halfYear".equals(startValue)) {
            String halfYear = DateUtil.getCurrentYear();
            startVal = halfYear + "-01-01";
            endVal = halfYear + "-06-30";
        } else if ("quarter".equals(startValue)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-03-31";
        } else if ("month".equals(startValue)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-01-31";
        }

        // An empty format keeps the produced strings. Otherwise both bounds are re-rendered in the
        // given format, with the end call made with an extra true argument.
        if (Util.isNotEmpty(format)) {
            startVal = DateUtil.getDate(DateUtil.parseToDate(startVal), 0, format);
            endVal = DateUtil.getDate(DateUtil.parseToDate(endVal), 0, format, true);
        }

        // The keyword is returned as the third element so that callers can keep the choice along
        // with the range it resolved to.
        defaultValueList.add(startVal);
        defaultValueList.add(endVal);
        defaultValueList.add(startValue);
        return defaultValueList;
    }

    public static Map<String, String> getBrowserNames(String[] values, String componentKey, Map<String, Object> field, boolean onlyParams, boolean usageToShow) {
        // Each entity is reduced to its content string, and a null entity gives "". If keys
        // collide the first value is kept.
        return getBrowserEntity(values, componentKey, field, usageToShow).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, v -> v.getValue() == null ? "" : Util.null2String(v.getValue().getContent()), (a, b) -> a));
    }

    public static Map<String, BrowserEntity> getBrowserEntity(String[] values, String componentKey, Map<String, Object> field, boolean usageToShow) {
        // With usageToShow false no remote lookup is made; each distinct value maps to one shared,
        // freshly built entity.
        if (!usageToShow) {
            // 此时没有要查询的必要，值可能无效，会导致整个表单解析的数据状态异常
            BrowserEntity defaultEntity = new BrowserEntity();
            // Every key points to the same instance, so changing the entity through one key
            // changes it for all keys.
            return Arrays.stream(values).distinct().collect(Collectors.toMap(Function.identity(), v -> defaultEntity, (a, b) -> a));
        }
        Map<String, BrowserEntity> result = new HashMap<String, BrowserEntity>();
        List<BrowserParam> paramList = new ArrayList<BrowserParam>();
        // The module and browser type sent with the query come from the bean built for this
        // componentKey and field.
        WeaBrowserBean weaBrowserBean = WeaBrowserBeanUtil.buildWeaBrowserBean(componentKey, true, field);
        BrowserParam param = new BrowserParam();
        param.setModule(weaBrowserBean.getModule());
        param.setFromModule("ebuilder");
        param.setBrowserType(weaBrowserBean.getType());
        // All ids go in a single request under one browser type, and the current user is attached
        // to it.
        param.setDataIds(Arrays.asList(values));
        param.setUser(UserContext.getCurrentUser());
        Map<String, Object> customParam = new HashMap<>();
        // Only the Ebuilder component with a browserParams map sends the extra formParam, which
        // carries that map's fieldId and serviceModule.
        if ("Ebuilder".equalsIgnoreCase(componentKey) && field.get("browserParams") instanceof Map) {
            Map<String, String> browserParams = MapUtils.getMapObject(field, "browserParams");
            Map<String, String> formParam = new HashMap<>();
            formParam.put("fieldId", StringUtil.vString(browserParams.get("fieldId")));
            formParam.put("module", StringUtil.vString(browserParams.get("serviceModule")));
            customParam.put("formParam", formParam);
            param.setCustomParam(customParam);
        }
        paramList.add(param);

        CommonBrowserService commonBrowserService = EbuilderSpringUtils.getBean(CommonBrowserService.class);
        // A null response, or no entry for this browser type, gives an empty result instead of an
        // exception.
        Map<String, List<BrowserEntity>> browserMap = Optional.ofNullable(commonBrowserService.queryBrowserByParam(paramList)).orElse(new HashMap<>());
        List<BrowserEntity> list = Optional.ofNullable(browserMap.get(weaBrowserBean.getType())).orElse(new ArrayList<>());

        for (BrowserEntity browserEntity : list) {
            // Results are keyed by their data id as a string. Ids the service does not return are
            // absent, and for a repeated id the later entity wins.
            result.put(Util.null2String(browserEntity.getDataId()), browserEntity);
        }
        return result;
    }

    public static List<Map<String, Object>> getAllFields(Map<String, Object> dataset) {
        // The raw map is converted with Dataset.from and handled by the overload below.
        return getAllFields(Dataset.from(dataset));
    }

    public static List<Map<String, Object>> getAllFields(Dataset dataset) {
        // 获取数据集所在表单的所有表及其详细字段信息，包括了主表和明细子表
        List<Map<String, Object>> tableInfos = dataset.allRawQueryFields(dataset);
        // 获取所有表的字段信息，含主表和明细子表
        List<Map<String, Object>> fields = new ArrayList<>();
        // A table entry with a non-empty fields list contributes its fields; an entry without one
        // is added itself.
        for (Map<String, Object> tableInfo : tableInfos) {
            List<Map<String, Object>> tempFields = MapUtils.getListMapObject(tableInfo, "fields", new ArrayList<>());
            if (tempFields.size() == 0) {
                fields.add(tableInfo);
            }
            fields.addAll(tempFields);
        }

        // 整理字段信息，将明细表中的字段拆分并添加子表名称，再将所有字段统一处理
        List<Map<String, Object>> allFields = new ArrayList<>();
        // subIndex counts detail-table entries in the order met, starting at 1. It still counts an
        // entry that has no fields.
        int subIndex = 0;
        for (Map<String, Object> field : fields) {
            // 判断是否为明细字段
            boolean isDetailTable = field.containsKey("isDetailtable") && "true".equals(Util.null2String(field.get("isDetailtable")));
            // The flag has to equal the text "true" after conversion; a missing key counts as not
            // a detail table.
            if (isDetailTable) {
                subIndex++;
                List<Map<String, Object>> detailFields = field.containsKey("fields") ? (List<Map<String, Object>>) field.get("fields") : new ArrayList<>();
                if (CollectionUtils.isNotEmpty(detailFields)) {
                    // 将子表名称添加到字段名称中
                    for (Map<String, Object> detailField : detailFields) {
                        // The detail field maps are changed in place, so callers holding these
                        // maps see the added sub-form keys.
                        detailField.put("subFormId", field.get("id"));
                        detailField.put("subFormName", field.get("name"));
                        detailField.put("subFormIndex", subIndex);
                        detailField.put("isDetailtable", true);
                        // The sub-form name is added to the label in square brackets so that
                        // fields of different detail tables can be told apart.
                        detailField.put("text", Util.null2String(detailField.get("text")) + "[" + field.get("name") + "]");
                        allFields.add(detailField);
                    }
                }
            } else {
                // 过滤掉关联信息
                if (!Util.null2String(field.get("usage")).equals("display")) {
                    // Entries whose usage is "display" are left out; entries with no usage are
                    // kept.
                    allFields.add(field);
                }
            }
        }
        // componentKey is filled in on the same maps before the list is returned.
        completeFieldComponentKey(allFields);
        return allFields;

    }

    /**
     * 执行控件类型 补全
     * @param fields
     */
    private static void completeFieldComponentKey(List<Map<String, Object>> fields) {
        for (Map<String, Object> field : fields) {
            // With no compType, componentKey is filled from the field's type.
            if (Util.isEmpty(field.get("compType"))) {
                if ("String".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Text.toString());
                }
                if ("Date".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.DateComponent.toString());
                }
                if ("Select".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Select.toString());
                }
                if ("Employee".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Employee.toString());
                }
                if ("Number".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.NumberComponent.toString());
                } else {
                    field.put("componentKey", Util.null2String(field.get("type")));
                }
            } else {
                // With a compType, String, Date and Number map to component types and any other
                // compType is copied unchanged.
                if ("String".equals(Util.null2String(field.get("compType")))) {
                    field.put("componentKey", ComponentType.Text.toString());
                } else if ("Date".equals(Util.null2String(field.get("compType")))){
                    field.put("componentKey", ComponentType.DateComponent.toString());
                } else if ("Number".equals(Util.null2String(field.get("compType")))){
                    field.put("componentKey", ComponentType.NumberComponent.toString());
                } else {
                    field.put("componentKey", Util.null2String(field.get("compType")));
                }
            }
        }
    }
}
