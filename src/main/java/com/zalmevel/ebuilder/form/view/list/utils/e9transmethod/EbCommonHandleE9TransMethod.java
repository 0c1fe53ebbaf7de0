/*
 * Finds template placeholders in custom list-column HTML and works out the text that should
 * replace each one for a single list row. Each constant carries a regular expression:
 * handleCusHtml runs them in declaration order and groups the matched snippets by constant. handle
 * then resolves one group against the current user, the column, the row's display data and the raw
 * row found in datasByDataIds. It writes snippet-to-value pairs into the caller's mappingMap.
 * Field-based values pass through getFieldName, getIField, getFieldValue and formatNumber, which
 * also accept keys that carry a "d1." prefix.
 */
package com.zalmevel.ebuilder.form.view.list.utils.e9transmethod;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * e-b升e-9注册组件 模板函数替换
 */
public enum EbCommonHandleE9TransMethod {

    /**
     * 百分比 $Percentage(xxx/xxx)$ Percentage\(\$.*?\$\)
     */
    Percentage(
            "Percentage\\(\\$.*?\\$\\)"),

    /**
     * 金额汉字 $amount()$
     */
    Amount(
            "Amount\\(\\)"),

    /**
     * 千分位 $Thousands($e45$)$
     */
    Thousands(
            "Thousands\\((\\$.*?\\$)*\\)"),

    /**
     * 天数 $DAYS($val1$,$val2$)$ DAYS\(.+?,.+?\)
     */
    DAYS(
            "DAYS\\(.+?,.+?\\)"),

    /**
     * userID $UserId$
     */
    UserId(
            "\\$UserId\\$"),

    /**
     * departmentId $DepartmentId$
     */
    DepartmentId(
            "\\$DepartmentId\\$"),

    /**
     * AllDepartmentId $AllDepartmentId$
     */
    AllDepartmentId(
            "\\$AllDepartmentId\\$"),

    /**
     * SubcompanyId $SubcompanyId$
     */
    SubcompanyId(
            "\\$SubcompanyId\\$"),

    /**
     * AllSubcompanyId $AllSubcompanyId$
     */
    AllSubcompanyId(
            "\\$AllSubcompanyId\\$"),

    /**
     * date $date$
     */
    date(
            "\\$date\\$"),

    /**
     * WorkCode $WorkCode$
     */
    WorkCode(
            "\\$WorkCode\\$"),

    /**
     * text $e66[text]$
     */
    text(
            "\\$[^$]*?\\[text\\]\\$"),

    /**
     * $Field-ID$
     */
    FieldId("\\$Field-ID\\$"),

    /**
     * $Select-Value$ (?i)\$Select-Value\$
     */
    SelectValue("(?i)\\$Select-Value\\$"),

    /**
     * $Select-Style$ (?i)\$Select-Style\$
     */
    SelectStyle("(?i)\\$Select-Style\\$"),

    /**
     * $e43$
     */
    field("\\$.*?\\$");

    /**
     * Pattern source for this constant, compiled on each use by handleCusHtml; DAYS handling and
     * getFullFieldName also reuse field.regex to pull the first $...$ token out of a snippet.
     */
    private String regex;

    Pattern pattern = Pattern.compile("Amount\\(\\)");

    EbCommonHandleE9TransMethod(String regex) {
        this.regex = regex;
    }

    private static final Logger log = LoggerFactory.getLogger(EbCommonHandleE9TransMethod.class);

    /**
     * Fetched from ApplicationContextHelper the first time an AllDepartmentId or AllSubcompanyId
     * placeholder is resolved. It is then kept in this static field and shared by every later
     * call.
     */
    private static HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;

    /**
     * 是否是固定类型替换
     * @param transMethod
     * @return
     */
    public static boolean isFixedType(EbCommonHandleE9TransMethod transMethod) {
        // Fixed types resolve to one value per row that does not depend on which snippet matched.
        // handleCusHtml keeps only their first match, and handle writes the result under
        // list.get(0) only.
        return UserId == transMethod
                || DepartmentId == transMethod
                || AllDepartmentId == transMethod
                || SubcompanyId == transMethod
                || AllSubcompanyId == transMethod
                || date == transMethod
                || WorkCode == transMethod
                || SelectStyle == transMethod
                || FieldId == transMethod
                || SelectValue == transMethod
                || Amount == transMethod
                || Thousands == transMethod;
    }

    /**
     * 是否是函数替换
     * @param transMethod
     * @return
     */
    public static boolean isFunctionType(EbCommonHandleE9TransMethod transMethod) {
        // Percentage and DAYS snippets carry their own arguments, so handle resolves each snippet
        // in the list separately.
        return Percentage == transMethod || DAYS == transMethod;
    }

    public static Map<EbCommonHandleE9TransMethod, List<String>> handleCusHtml(String cusHtmls) {
        // Defaults to blanking matched snippets, so a snippet already claimed by an earlier
        // constant is not matched again by a later, looser pattern such as the catch-all field.
        return handleCusHtml(cusHtmls, true);
    }

    /**
     * 统计cusHtmls自定义html的属性值
     *
     * @param cusHtmls 自定义html
     * @return Map<函数, [具体函数或关键字]>
     */
    public static Map<EbCommonHandleE9TransMethod, List<String>> handleCusHtml(String cusHtmls, boolean isReplace) {
        // Every constant gets an entry, with an empty list when nothing matched. Callers therefore
        // get a list for any key, but it may have no elements.
        Map<EbCommonHandleE9TransMethod, List<String>> groups = new HashMap<>();
        // Declaration order matters here: specific patterns such as Percentage, DAYS, text and the
        // fixed keywords run before the catch-all field pattern "\$.*?\$", which would otherwise
        // also match them.
        for (EbCommonHandleE9TransMethod value : EbCommonHandleE9TransMethod.values()) {
            List<String> list = new ArrayList<>();
            String regexStr = value.regex;
            Pattern compile = Pattern.compile(regexStr);
            // The matcher stays bound to the string as it was at this point. Reassigning cusHtmls
            // below only affects the patterns of later constants, so repeated identical snippets
            // are still found, and listed again, within this loop.
            Matcher matcher = compile.matcher(cusHtmls);
            while (matcher.find()) {
                String group = matcher.group();
                // 已处理的模板函数, 就不需要再处理了
                if (isReplace) {
                    // String.replace swaps every occurrence of the snippet, not just this one. For
                    // example, two "$UserId$" tokens are both blanked, so field never sees either
                    // of them.
                    cusHtmls = cusHtmls.replace(group, " ");
                }
                list.add(group);
                // 如果是固定类型替换的话, 就不需要再继续找
                if (isFixedType(value)) break;
            }
            groups.put(value, list);
        }
        return groups;
    }

    /**
     * @param column         相关的列
     * @param type           模板函数类型
     * @param displayData    列表显示数据
     * @param user           用户信息
     * @param list           具体函数或关键字
     * @param mappingMap     mappingMap
     * @param datasByDataIds 列表显示数据
     *                       dataKey2FieldMap key: 数据key, value: 字段配置
     */
    public static void handle(ListColumn column,
                              EbCommonHandleE9TransMethod type,
                              Map<String, Object> displayData,
                              SimpleEmployee user,
                              List<String> list,
                              Map<String, String> mappingMap,
                              List<Map<String, Object>> datasByDataIds,
                              Map<String, IField> dataKey2FieldMap) {
        // Same as the full overload with isVform false, so select and text values come from the
        // displayed data rather than from the raw row lists.
        handle(column, type, displayData, user, list, mappingMap, datasByDataIds, dataKey2FieldMap, false);
    }

    /**
     * isVform 时需要获取当前行的值，而不是显示数据的值
     *
     * @param column
     * @param type
     * @param displayData
     * @param user
     * @param list
     * @param mappingMap
     * @param datasByDataIds
     * @param dataKey2FieldMap
     * @param isVform
     */
    public static void handle(ListColumn column,
                              EbCommonHandleE9TransMethod type,
                              Map<String, Object> displayData,
                              SimpleEmployee user,
                              List<String> list,
                              Map<String, String> mappingMap,
                              List<Map<String, Object>> datasByDataIds,
                              Map<String, IField> dataKey2FieldMap,
                              boolean isVform) {
        // Created per call, since SimpleDateFormat keeps mutable state. Only the DAYS branch uses
        // it, to turn millisecond timestamps into yyyy-MM-dd text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 当前行原数据
        Map<String, Object> rawData = datasByDataIds.stream().filter(s -> {
            if (Util.isEmpty(s.get("d1.id"))) {
                return Util.null2String(s.get("id")).equals(displayData.get("id"));
            }
            return Util.null2String(s.get("d1.id")).equals(displayData.get("id"));
        }).findFirst().orElseGet(HashMap::new);

        // Fixed types fill one string here and publish it once at the end of this block.
        if (isFixedType(type)) {
            String result = "";
            String fieldName = "";
            switch (type) {
                case UserId:
                    result = user.getId() + "";
                    break;
                case WorkCode:
                    result = user.getJobNum() + "";
                    break;
                case DepartmentId:
                    // DepartmentId and SubcompanyId assume the user has a department; both read
                    // through getDepartment() without a null check.
                    result = user.getDepartment().getId() + "";
                    break;
                case SubcompanyId:
                    result = user.getDepartment().getSubCompanyId() + "";
                    break;
                case AllDepartmentId:
                case AllSubcompanyId:
                    if (hrmCommonDepartmentPlusService == null) {
                        hrmCommonDepartmentPlusService = ApplicationContextHelper.popBean(HrmCommonDepartmentPlusService.class);
                    }
                    List<HrmDepartmentComInfo> comInfoList;
                    if (type == AllDepartmentId) {
                        // 部门
                        comInfoList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(user.getDepartment().getId(), user.getTenantKey());
                    } else {
                        // 公司
                        comInfoList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(user.getDepartment().getSubCompanyId(), user.getTenantKey());
                    }
                    StringBuilder conIdStr = new StringBuilder();
                    for (HrmDepartmentComInfo comInfo : comInfoList) {
                        conIdStr.append(comInfo.getId()).append(",");
                    }
                    // Drops the trailing comma: ids 3, 7 and 12 become "3,7,12", and an empty
                    // chain gives "".
                    result = conIdStr.length() > 0 ? conIdStr.substring(0, conIdStr.length() - 1) : conIdStr.toString();
                    break;
                // 当前日期
                case date:
                    result = EbCommonE9TransMethodUtil.getCurrentDate();
                    break;

                case SelectStyle:
                    // A constant inline style, returned the same for every row and column.
                    result = "border-radius:4px;";
                    break;

                case FieldId:
                    result = Util.null2String(column.getFieldId());
                    break;

                case SelectValue:
                    String dataIndex = column.getDataIndex();
                    // isVform 时取表单当前行数据
                    if (isVform) {
                        Object listObj = rawData.get(dataIndex);
                        if (listObj instanceof List) {
                            List select = (List) listObj;
                            for (Object mapObj : select) {
                                if (mapObj instanceof Map) {
                                    Map map = (Map) mapObj;
                                    result += (Util.null2String(map.get("id")) + ",");
                                }
                            }
                            if (result.length() > 0) {
                                result = result.substring(0, result.length() - 1);
                            }
                        }
                        break;
                    }
                    FieldDao fieldDao = ApplicationContextHelper.popBean(FieldDao.class);
                    // When no field metadata is found for the column's field id, the value is read
                    // under the "d1."-prefixed key; otherwise under the plain data index.
                    List<Map<String, Object>> fieldInfo = fieldDao.getFieldInfo(column.getFieldId() + "");
                    if (fieldInfo.isEmpty()) {
                        result = Util.null2String(rawData.get("d1." + dataIndex));
                    } else {
                        result = Util.null2String(rawData.get(dataIndex));
                    }
                    break;

                // 把数值用中文格式替换元
                case Amount:
                    fieldName = column.getDataIndex();
                    IField fieldconfig = getIField(dataKey2FieldMap, fieldName);
                    Object o = getFieldValue(rawData, fieldName);
                    String fieldValue = Util.null2String(o);
                    // toPlainString keeps BigDecimal from yielding exponent notation: a value
                    // holding 1E+3 becomes "1000", which the number formatting and the Chinese
                    // conversion can read.
                    if (o instanceof BigDecimal) {
                        fieldValue = ((BigDecimal) o).toPlainString();
                    }
                    // Applies the field's own decimal, separator and unit settings before the
                    // conversion. NumToChinese therefore receives the text as the field would
                    // display it.
                    fieldValue = formatNumber(fieldconfig, fieldValue);
                    result = EbCommonE9TransMethodUtil.NumToChinese(fieldValue);
                    break;

                // 把数值用逗号分隔成千，百......时替换元
                case Thousands:
                    fieldName = column.getDataIndex();
                    fieldconfig = getIField(dataKey2FieldMap, fieldName);
                    o = getFieldValue(rawData, fieldName);
                    fieldValue = Util.null2String(o);
                    if (o instanceof BigDecimal) {
                        fieldValue = ((BigDecimal) o).toPlainString();
                    }
                    fieldValue = formatNumber(fieldconfig, fieldValue);
                    // Same value preparation as Amount; the formatted number is then handed to
                    // changeToThousands for digit grouping.
                    result = EbCommonE9TransMethodUtil.changeToThousands(Util.null2String(fieldValue));
                    break;

                default:
                    break;
            }
            // Requires a non-empty list, since an empty one makes get(0) throw
            // IndexOutOfBoundsException. The value is stored under the first matched snippet,
            // which handleCusHtml guarantees is the only one for fixed types.
            mappingMap.put(list.get(0), result);
            return;
        }

        if (Percentage == type) {
            for (String key : list) {
                // Each snippet names its field in its first $...$ token; for "Percentage($e12$)"
                // the field name is "e12".
                String fieldName = getFieldName(key);
                IField fieldconfig = getIField(dataKey2FieldMap, fieldName);
                Object data = getFieldValue(rawData, fieldName);
                String fieldValue = Util.null2String(data);
                if (data instanceof BigDecimal) {
                    fieldValue = ((BigDecimal) data).toPlainString();
                }
                fieldValue = formatNumber(fieldconfig, fieldValue);
                fieldValue = EbCommonE9TransMethodUtil.handlePercentage(key, fieldValue, fieldName);
                // A row with no value still renders as "0%" rather than as blank text.
                if (Util.isEmpty(fieldValue)) {
                    fieldValue = "0%";
                }
                mappingMap.put(key, fieldValue);
            }
            return;
        }

        if (DAYS == type) {
            for (String key : list) {
                // Cuts off the leading "DAYS(" (five characters) and the closing ")". For
                // "DAYS($e1$,$e2$)" this leaves "$e1$" and "$e2$". Snippets that do not split into
                // exactly two parts get no entry in mappingMap.
                String[] params = key.substring(5, key.length() - 1).split(",");
                Pattern fieldPattern = Pattern.compile(field.regex);
                if (params.length == 2) {
                    // The whole snippet is rewritten in place: each field token is swapped for a
                    // date string, and the result is passed to DaysFuc.
                    String daysFucParam = key;
                    for (int i = 0; i < params.length; i++) {
                        Matcher matcher = fieldPattern.matcher(params[i]);
                        if (matcher.find()) {
                            String matterFieldName = matcher.group();
                            String fieldName = getFieldName(matterFieldName);
                            String fieldValue = "";
                            Long time;
                            // A token named "$date$" stands for the current moment rather than a
                            // row field.
                            if (date.toString().equals(fieldName)) {
                                time = System.currentTimeMillis();
                            } else {
                                Object o = getFieldValue(rawData, fieldName);
                                fieldValue = Util.null2String(o);
                                if (o instanceof BigDecimal) {
                                    fieldValue = ((BigDecimal) o).toPlainString();
                                }
                                // The raw field value is read as epoch milliseconds, so date
                                // fields stored as timestamps end up as yyyy-MM-dd text below.
                                time = Util.getLongValue(fieldValue);
                            }
                            // -1 is treated as "no usable timestamp", in which case the token is
                            // replaced by the raw text unchanged (empty when the field has no
                            // value).
                            if (!time.equals(-1L)) {
                                fieldValue = sdf.format(new Date(time));
                            }
                            daysFucParam = daysFucParam.replace(matterFieldName, fieldValue);
                        }
                    }
                    String value = EbCommonE9TransMethodUtil.DaysFuc(daysFucParam);
                    mappingMap.put(key, value);
                }
            }
            return;
        }

        // 多行文本框取值 $e66[text]$
        if (text == type) {
            for (String key : list) {
                // Drops "[text]" so "$e66[text]$" becomes "$e66$" and then the field name "e66".
                // Outside form views the displayed value is used as is.
                String fieldName = getFieldName(key.replace("[text]", ""));
                String value = Util.null2String(displayData.get(fieldName));
                // isVform 时取当前行数据中的 name
                if (isVform) {
                    Object objValue = getFieldValue(rawData, fieldName);
                    StringBuilder valueSb = new StringBuilder();
                    // In a form view a list-valued raw field is shown by the "name" of each map
                    // element, joined with commas, and an empty list yields "". A raw value that
                    // is not a list keeps the displayed value.
                    if (objValue instanceof List) {
                        List objList = (List) objValue;
                        for (Object obj : objList) {
                            if (obj instanceof Map) {
                                Map itemMap = (Map) obj;
                                valueSb.append(Util.null2String(itemMap.get("name"))).append(",");
                            }
                        }
                        if (valueSb.length() > 0) {
                            value = valueSb.substring(0, valueSb.length() - 1);
                        } else {
                            value = "";
                        }
                    }
                }
                mappingMap.put(key, value);
            }
            return;
        }

        if (field == type) {
            for (String key : list) {
                // 字段名
                String fieldName = getFieldName(key);
                Object objValue = getFieldValue(rawData, fieldName);
                String value = Util.null2String(objValue);
                // 级联 选择框 多选 单选 组件比较特殊，不能获取原数据，只能从显示数据里获取
                IField fieldconfig = getIField(dataKey2FieldMap, fieldName);
                String componentKey = Util.null2String(fieldconfig.getComponentKey());
                if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)// 级联 选择框 多选 单选
                        || ComponentKeyAndDesc.Select.getComponentKey().equals(componentKey)
                        || ComponentKeyAndDesc.CheckBox.getComponentKey().equals(componentKey)
                        || ComponentKeyAndDesc.RadioBox.getComponentKey().equals(componentKey)) {
                    // Cascader, select, checkbox and radio values are taken from the display data
                    // with any "d1." removed from the key, because their raw values are not what
                    // the list shows.
                    value = Util.null2String(displayData.get(fieldName.replace("d1.", "")));
                } else if (ComponentKeyAndDesc.isNumberField(componentKey)) {
                    if (objValue instanceof BigDecimal) {
                        value = ((BigDecimal) objValue).toPlainString();
                    }
                    // Number fields get the same decimal, separator and percent or per-mille
                    // formatting that the Amount and Thousands branches apply.
                    value = formatNumber(fieldconfig, value);
                } else if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.DateInterval.getComponentKey().equals(componentKey)) {
                    String config = fieldconfig.getConfig();
                    // Both single dates and date ranges are rendered with the display format read
                    // from the field's config.
                    String dateFieldFormat = DataTransUtils.getDateFieldFormat(config);
                    value = DataTransUtils.getDateFieldValue(objValue, dateFieldFormat);
                } else if (ComponentKeyAndDesc.isMultiSelect(componentKey)) {
                    // 多选组件，isVform 时取当前行数据中的 id
                    if (isVform) {
                        StringBuilder valueSb = new StringBuilder();
                        if (objValue instanceof List) {
                            List objList = (List) objValue;
                            for (Object obj : objList) {
                                if (obj instanceof Map) {
                                    Map itemMap = (Map) obj;
                                    valueSb.append(Util.null2String(itemMap.get("id"))).append(",");
                                }
                            }
                            if (valueSb.length() > 0) {
                                value = valueSb.substring(0, valueSb.length() - 1);
                            } else {
                                value = "";
                            }
                        }
                    }
                }
                // Any component not covered above keeps the raw value's string form.
                mappingMap.put(key, value);
            }
        }
    }


    /**
     * 获取只包含字段的名称
     *
     * @param name
     * @return
     */
    private static String getFullFieldName(String name) {
        // Takes the first $...$ token and strips every "$", so "Thousands($e45$)" yields "e45".
        // Text without a token yields "".
        Pattern compile = Pattern.compile(field.regex);
        Matcher matcher = compile.matcher(name);
        if (matcher.find()) {
            String group = matcher.group(); // $e43$
            name = group.replaceAll("\\$", "");
            return name;
        }
        return "";
    }

    /**
     * 返回 e9 的字段名称
     *
     * @param fieldName
     * @return
     */
    private static String getFieldName(String fieldName) {
        fieldName = getFullFieldName(fieldName);
        // A "t1." prefix is removed so the name matches the keys used in the row data.
        // String.replace removes every "t1." in the name, not just the leading one.
        if (fieldName.startsWith("t1.")) {
            fieldName = fieldName.replace("t1.", "");
        }
        return fieldName;
    }

    /**
     * 格式化数值
     *
     * @param fieldconfig
     * @param fieldValue
     */
    private static String formatNumber(IField fieldconfig, String fieldValue) {
        // Only number components are formatted; any other field config, including the empty Field
        // from getIField, returns the value unchanged.
        if (Util.isNotEmpty(fieldconfig) && ComponentKeyAndDesc.isNumberField(fieldconfig.getComponentKey())) {
            // 获取字段config
            String config = fieldconfig.getConfig();
            // 获取其他特殊配置
            String otherProperties = fieldconfig.getOtherProperties();
            // Either JSON string may be missing or unparsable into an object. The null checks
            // below then leave the defaults: no unit, no fixed decimals and no separators.
            JSONObject configJson = JSONObject.parseObject(config);
            JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
            String numberType = "";
            String pointSize = "";
            boolean isDelimiter = false;
            if (otherPropertiesJson != null) {
                isDelimiter = otherPropertiesJson.containsKey("isDelimiter") ? otherPropertiesJson.getBooleanValue("isDelimiter") : false;
            }
            if (configJson != null) {
                numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
                pointSize = configJson.containsKey("pointSize") ? configJson.getString("pointSize") : "";
            }
            // An empty value is returned as is. A non-empty value that is not a plain decimal
            // makes the BigDecimal constructor throw NumberFormatException to the caller.
            if (!StringUtils.isEmpty(fieldValue)) {
                // 处理小数位数
                boolean noneConfig = Util.isEmpty(pointSize) || "sel".equals(pointSize);
                Integer keepDigits = noneConfig ? null : Integer.valueOf(Util.getIntValue(pointSize));
                if (noneConfig) {
                    fieldValue = PhysicalTableDataUtils.cleanTailZero(new BigDecimal(fieldValue).stripTrailingZeros().toPlainString(),
                            keepDigits);
                } else {
                    fieldValue = NumberUtil.getFormatValues(new BigDecimal(fieldValue), keepDigits, true, "none");
                }
                // 是否千分位展示
                if (isDelimiter) {
                    // The separator pass re-parses the text produced just above, so it runs after
                    // rounding and keeps the same digit count.
                    fieldValue = NumberUtil.getFormatValues(new BigDecimal(fieldValue), keepDigits, false, "thousandths");
                }
                // 如果numberType等于percentage则单位为百分比  permil 单位为千分比
                if ("percentage".equals(numberType)) {
                    fieldValue = fieldValue + "%";
                } else if ("permil".equals(numberType)) {
                    fieldValue = fieldValue + "‰";
                }
            }
        }
        return fieldValue;
    }

    /**
     * Looks up the plain key first, then the "d1."-prefixed key used in datasByDataIds. When
     * neither exists, a new empty Field is returned so callers never receive null.
     */
    private static IField getIField(Map<String, IField> dataKey2FieldMap, String fieldName) {
        IField iField = dataKey2FieldMap.get(fieldName);
        if (Util.isNotEmpty(iField)) {
            return iField;
        }
        // datasByDataIds里面key
        return dataKey2FieldMap.getOrDefault("d1." + fieldName, new Field());
    }

    /**
     * Falls back to the "d1."-prefixed key when the plain key is missing or empty. A row without
     * either key yields null, which the callers turn into empty text.
     */
    private static Object getFieldValue(Map<String, Object> rawData, String fieldName) {
        Object o = rawData.get(fieldName);
        if (Util.isNotEmpty(o)) {
            return o;
        }
        // datasByDataIds里面key
        return rawData.get("d1." + fieldName);
    }


}
