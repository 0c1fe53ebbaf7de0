/*
 * Turns number-type filter settings into values the list filter can use. When a filter is
 * submitted, a min/max map becomes a "min,max" string, or only the min for SQL placeholders that
 * are not ranges. parse builds the default from listFilterDefaultSets: it splits intervals,
 * replaces system variables, and picks "input" or "number" parsing. conditionParameters and
 * intrinsicValue apply only to the five numeric component kinds. They return either a plain value
 * or a scope map with id, min and max that is tied to a filter option. matchType delegates to
 * QueryFilterBiz.judgeNumber, and dynamicParameters contributes nothing.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl;

import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.AbstractConditionParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Service;

/**
 * 数字解析器
 *
 */
@Service
public class NumberParser extends AbstractConditionParser {

    @Override
    public Object filterListFilterValueProcessor(DefaultValueParseDto params, Object value) {
        // Empty input and the fixed fifteen-digit literal both give null, so no condition is built
        // from them.
        if (Util.isEmpty(value) || "999999999999999".equals(value)) {
            return null;
        }
        // A map needs at least one of min or max to be non-empty; if both are empty the result is
        // null.
        if (value instanceof Map) {
            String min = Util.null2String(((Map<?, ?>) value).get("min"));
            String max = Util.null2String(((Map<?, ?>) value).get("max"));
            if (Util.isEmpty(min) && Util.isEmpty(max)) {
                return null;
            }
            Dataset dataset = params.getDataset();
            Map<String, Object> currentField = params.getCurrentField();
            // For SQL-backed datasets (group "sqlNew" or type "sql"), a Placeholder field gets
            // only the min. The exception is when its config map has a placeholderType ending in
            // "range", in which case it falls through to the joined form. A Placeholder without a
            // config map also gets only the min.
            if ("sqlNew".equals(dataset.getGroupId()) || "sql".equals(dataset.getDatasetType())) {
                if ("Placeholder".equalsIgnoreCase(MapUtils.getString(currentField, "type"))) {
                    if (!currentField.containsKey("config") || !(currentField.get("config") instanceof Map)) {
                        return min;
                    }
                    Map<?, ?> configMap = (Map<?, ?>) currentField.get("config");
                    String placeholderType = Util.null2String(configMap.get("placeholderType"));
                    if (!placeholderType.endsWith("range")) {
                        return min;
                    }
                }
            }
            // For example, min "2" and max "5" give "2,5"; the bounds are joined as text, not
            // checked as numbers.
            return min + "," + max;
        }
        // Values that are not maps, such as a single number string, pass through unchanged.
        return value;
    }

    @Override
    protected String optKey() {
        return "id";
    }

    /**
     * 解析默认值
     *
     * @param params 参数
     * @return 解析后的值
     */
    @Override
    public Object parse(DefaultValueParseDto params) {
        // commonFilter is read directly for fieldId, so it must not be null.
        Map<String, Object> commonFilter = params.getCommonFilter();
        Map<String, Object> currentField = params.getCurrentField();
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");
        // 过滤条件id
        String fieldId = Util.null2String(commonFilter.get("fieldId"));
        // 跨度值
        String startValueSpan = Util.null2String(listFilterDefaultSets.get("startValueSpan"));
        // 是否选项值选中
        int optionEnable = Util.getIntValue(listFilterDefaultSets.get("optionEnable"));
        // 开始值
        String startValue = MapUtils.getString(listFilterDefaultSets, "startValue");
        // 过滤条件的结束值
        String endValue = MapUtils.getString(listFilterDefaultSets, "endValue");
        // 条件类型
        String conditionTypeValue = MapUtils.getString(listFilterDefaultSets, "conditionTypeValue");
        // 是否为区间值
        boolean isInterval = ConditionParserUtil.isValueInterval(startValue);
        // 判断是否选项值，是，进行动态解析
        if (optionEnable == 1) {
            // When optionEnable is 1, the inherited dynamicValueParser decides the value and none
            // of the direct parsing below runs.
            return dynamicValueParser(params);
        }
        // 直接值解析
        String format = ConditionParserUtil.getFilterFieldFormat(currentField);
        // An interval startValue replaces both bounds, using the field id and format, and the
        // configured endValue is discarded. For example, "2,5" ends up as start "2" and end "5".
        if (isInterval) {
            String paramValue = startValue;
            // 需要从类似 2,5 获取 2
            startValue = ConditionParserUtil.getIntervalStartValue(paramValue, fieldId, format);
            // 需要从类似 2,5 获取 5
            endValue = ConditionParserUtil.getIntervalEndValue(paramValue, fieldId, format);
        }
        // 以下逻辑处理系统变量
        if (Util.isNotEmpty(startValue) && startValue.startsWith("{")) {
            // A bound starting with "{" is treated as a system variable expression and replaced
            // before merging; each bound is checked on its own.
            startValue = SystemVariableUtil.replace(startValue, true);
        }
        if (Util.isNotEmpty(endValue) && endValue.startsWith("{")) {
            endValue = SystemVariableUtil.replace(endValue, true);
        }
        // 默认按数字区间解析
        String parseType = "number";
        // id 字段或比较类条件按输入框解析
        List<String> inputType = Arrays.asList("eq", "notEq", "lt", "gt", "lte", "gte");
        // For example, conditionTypeValue "gte" selects "input", while "between" or a null value
        // keeps "number".
        if ("id".equals(MapUtils.getString(currentField, "name")) || inputType.contains(conditionTypeValue)) {
            parseType = "input";
        }
        // 返回值合并处理
        return ConditionParserUtil.getDefaultValue(startValue, endValue, startValueSpan, parseType, "", null, params.isUsageToShow());
    }

    /**
     * Tells the caller whether this parser handles a field of the given type and component.
     */
    @Override
    public boolean matchType(String type, String compType) {
        return QueryFilterBiz.judgeNumber(type, compType);
    }

    /**
     * Builds the configured default for numeric components. It returns null for any other
     * component, or when no branch below produces a value.
     */
    @Override
    protected Object conditionParameters(DefaultValueParseDto params) {
        Object defaultValue = null;
        Map<String, Object> listFilterDefaultSets = params.getListFilterDefaultSets();
        List<Map<String, Object>> listFilterSets = params.getListFilterSets();
        Map<String, Object> field = params.getCurrentField();
        // compType is used only when the componentKey entry is absent; a present but null
        // componentKey is not replaced by compType.
        String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) : Util.null2String(field.get("compType"));
        // 过滤设置开始值
        String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
        String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));

        // 开始值为 [...] 形式且结束值为空时，按参数区间处理
        boolean isParamRange = startValue.startsWith("[") && startValue.endsWith("]") && Util.isEmpty(endValue);

        // Only NumberComponent, Money, ProgressBar, Monitor and Raty components get a default
        // here.
        if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Money.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.ProgressBar.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Monitor.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Raty.getComponentKey().equals(componentKey)) {
            // 这4种条件不支持开始值结束值，按固定值处理
            String[] conditions = {"eq", "notEq", "gt", "lt"};
            // containsCondition only matters in the single-number case below. There, eq, notEq, gt
            // and lt keep the plain number instead of wrapping it in a custom scope.
            boolean containsCondition = Arrays.stream(conditions)
                    .anyMatch(e -> e.equals(Util.null2String(listFilterDefaultSets.get("conditionTypeValue"))));
            // 判断是否选择了自定义选项
            boolean hasCustomNumber = listFilterSets.stream()
                    // 过滤出 dateScope 不为空的对象
                    .filter(e -> Util.isNotEmpty(e.get("dateScope")))
                    // 判断 dateScope 的值是否为 customNumber
                    .anyMatch(e -> "customNumber".equals(Util.null2String(e.get("dateScope"))));
            // 自定义数字选项id
            String customNumberId = listFilterSets.stream()
                    // 过滤出 dateScope 为 customNumber 的对象
                    .filter(e -> Util.isNotEmpty(e.get("dateScope")) && Util.null2String(e.get("dateScope")).equals("customNumber"))
                    // 取选项id
                    .map(e -> Util.null2String(e.get("id")))
                    .findFirst()
                    .orElse("");

            // In a bracketed range, the analysed bounds fill a custom scope only when both are
            // numbers and a customNumber option exists. Without such an option, defaultValue stays
            // null.
            if (isParamRange) {
                // 获取区间值开始值和结束值
                Pair<String, String> dto = ConditionParserUtil.paramRangeValueAnalysis(startValue, endValue, hasCustomNumber);
                startValue = dto.getLeft();
                endValue = dto.getRight();
                boolean isNumber1 = NumberUtil.isNumber(startValue);
                boolean isNumber2 = NumberUtil.isNumber(endValue);
                // The comparison is strict. For example, 1 and 10 are filled as min and max, while
                // 10 and 1, or 5 and 5, leave a scope holding only the id.
                boolean isCorrectInterval = Util.getDoubleValue(startValue) < Util.getDoubleValue(endValue);
                if (isNumber1 && isNumber2 && hasCustomNumber) {
                    // 自定义大小选项
                    Map<String, String> scope = new HashMap<>(3);
                    scope.put("id", customNumberId);
                    // 只有在开始值比结束值小的情况下才将开始值和结束值填充
                    if (isCorrectInterval) {
                        scope.put("min", startValue);
                        scope.put("max", endValue);
                    }
                    defaultValue = scope;
                }
            } else {
                // The start value is resolved through VariableParserBiz first. The result is then
                // tested in this order of priority: single number, "min,max" pair, numeric option
                // key, or equal to an option's optKey.
                String paramValue = VariableParserBiz.parse(startValue);
                // 判断是否是单个值
                boolean isNumber = NumberUtil.isNumber(paramValue);
                // 判断是否为数字optKey
                boolean isNumberOptKey = ConditionParserUtil.isNumberOptKey(paramValue);
                // 固定值区间值：最小值,最大值，例如：1,2
                boolean isNumberInterval = ConditionParserUtil.isNumberInterval(paramValue);
                // 判断是否与某个选项的 optKey 相同
                boolean isOption = listFilterSets.stream()
                        // 过滤出 optKey 不为空的对象
                        .filter(e -> Util.isNotEmpty(e.get("optKey")))
                        // 判断 optKey 是否等于参数值
                        .anyMatch(e -> Util.null2String(paramValue).equals(e.get("optKey")));
                // 单个数字值
                if (isNumber) {
                    // For example, "7" with a custom option under "gte" becomes {id, min 7, max
                    // 7}. Under "eq", or with no custom option, it stays the plain string "7".
                    if (hasCustomNumber && !containsCondition) {
                        Map<String, String> scope = new HashMap<>(3);
                        scope.put("id", customNumberId);
                        scope.put("min", paramValue);
                        scope.put("max", paramValue);
                        defaultValue = scope;
                    } else {
                        defaultValue = paramValue;
                    }
                } else if (isNumberInterval) {
                    // 拆分为最小值和最大值
                    String param1 = paramValue.split(",")[0];
                    // Splitting "1,2" gives min "1" and max "2"; the custom option id is added
                    // only when that option exists.
                    String param2 = paramValue.split(",")[1];
                    Map<String, Object> scope = new HashMap<>(3);
                    if (hasCustomNumber) {
                        scope.put("id", customNumberId);
                        scope.put("min", param1);
                        scope.put("max", param2);
                    } else {
                        scope.put("min", param1);
                        scope.put("max", param2);
                    }
                    defaultValue = scope;
                } else if (isNumberOptKey || isOption) {
                    // 默认值为自定义选项
                    for (Map<String, Object> filterSet : listFilterSets) {
                        // The loop has no break, so if several options share the optKey, the last
                        // match wins. The value is the option's scope map given the option's id,
                        // or empty min and max when the option has no scope.
                        if (paramValue.equals(Util.null2String(filterSet.get("optKey")))) {
                            Map<String, Object> scope = MapUtils.getMapObject(filterSet, "scope");
                            if (Util.isEmpty(scope)) {
                                scope = new HashMap<>(3);
                                scope.put("min", "");
                                scope.put("max", "");
                            }
                            scope.put("id", Util.null2String(filterSet.get("id")));
                            defaultValue = scope;
                        }
                    }
                }
            }
        }
        // The result is null unless one of the branches above assigned a value.
        return defaultValue;
    }

    /**
     * Treats startValue as the selected option's id. A between condition yields a scope map, and
     * any other condition yields the raw startValue string.
     */
    @Override
    protected Object intrinsicValue(DefaultValueParseDto params) {
        Object defaultValue = null;
        Map<String, Object> listFilterDefaultSets = params.getListFilterDefaultSets();
        List<Map<String, Object>> listFilterSets = params.getListFilterSets();
        Map<String, Object> field = params.getCurrentField();
        String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) : Util.null2String(field.get("compType"));
        // 过滤设置开始值
        String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
        String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));

        if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Money.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.ProgressBar.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Monitor.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Raty.getComponentKey().equals(componentKey)) {
            String conditionTypeValue = Util.null2String(listFilterDefaultSets.get("conditionTypeValue"));
            String paramValue = startValue;
            // Finds the option whose id equals startValue. If none matches, an empty map is used,
            // so isCustomOption is false and the scope lookup finds nothing.
            Map<String, Object> filterSet = listFilterSets.stream()
                    .filter(e -> Util.isNotEmpty(e.get("id")) && Util.null2String(e.get("id")).equals(paramValue))
                    .findFirst()
                    .orElse(new HashMap<>());
            // 判断是否选择了自定义选项
            boolean isCustomOption = "customNumber".equals(Util.null2String(filterSet.get("dateScope")));
            if (FilterConditionTypeEnum.between.name().equals(conditionTypeValue)) {
                // 区间条件：取所选选项的范围
                Map<String, String> scope = MapUtils.getMapObject(filterSet, "scope");
                // For a custom option, endValue holds the bounds. For example, "3,8" gives min 3
                // and max 8, "3" gives min 3 and an empty max, and non-numeric parts are blanked.
                // If both bounds are empty, only the option id string is returned.
                if (isCustomOption) {
                    // 自定义选项从结束值中取最小值和最大值
                    scope = new HashMap<>();
                    String min = "";
                    String max = "";
                    if (Util.isNotEmpty(endValue)) {
                        String[] val = endValue.split(",");
                        min = val[0];
                        if (val.length > 1) {
                            max = val[1];
                        }
                    }
                    if (Util.isEmpty(min) && Util.isEmpty(max)) {
                        // 如果最大和最小值都没设置，只返回选项id
                        defaultValue = startValue;
                    } else {
                        // 非数字的最小值或最大值置空
                        scope.put("id", startValue);
                        scope.put("min", NumberUtil.isNumber(min) ? min : "");
                        scope.put("max", NumberUtil.isNumber(max) ? max : "");
                        defaultValue = scope;
                    }
                } else {
                    // For a non-custom option, its configured scope is used with the id set to
                    // startValue. If the scope is missing, a fresh map is built with empty min and
                    // max.
                    if (Util.isEmpty(scope)) {
                        scope = new HashMap<>(3);
                        scope.put("id", startValue);
                        scope.put("min", "");
                        scope.put("max", "");
                    } else {
                        scope.put("id", startValue);
                    }
                    defaultValue = scope;
                }
            } else {
                // 其余条件取 startValue 即可
                defaultValue = Util.null2String(listFilterDefaultSets.get("startValue"));
            }
        }
        // The result is null for components outside the five numeric kinds.
        return defaultValue;
    }

    /**
     * Number filters contribute no dynamic parameters.
     */
    @Override
    protected Object dynamicParameters(DefaultValueParseDto params) {
        return null;
    }
}
