/*
 * Base class for type-specific condition parsers that turn a filter item's configured default into
 * a query value. parseConfig rewrites the listFilterDefaultSets map inside the common filter in
 * place from an incoming field filter value, and the subclass parse then reads that map.
 * dynamicValueParser dispatches on the stored defaultType to one of three subclass hooks.
 * parseToFilterFieldsValue wraps a parsed value into a FilterListFilter, and the subclass shapes
 * its object value. matchType tells the factory which field types and component keys a subclass
 * handles.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.NumberParser;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractConditionParser {
    /**
     * Option keys that mark a custom option in listFilterSets. When the field filter value matches
     * no option, an option whose key is in this set receives that value as its end value.
     */
    private static final Set<String> CUSTOM_KEY = Sets.newHashSet("999999999999999","chooseEmp");
    /**
     * 解析默认值
     *
     * @param params
     * @return
     */
    public abstract Object parse(DefaultValueParseDto params);

    public void parseConfig(DefaultValueParseDto params) {
        // 处理配置
        parseFieldFilter(params);
    }

    /**
     * Changes the listFilterDefaultSets map owned by commonFilter, so later reads through the same
     * params see the new values. Does nothing when fieldFilterValue is empty. Otherwise
     * defaultType becomes "1", except when refinement is on and neither a matching nor a custom
     * option exists; even then, startValueSpan is still cleared.
     */
    public void parseFieldFilter(DefaultValueParseDto params) {
        String fieldFilterValue = params.getFieldFilterValue();
        Map<String, Object> commonFilter = params.getCommonFilter();
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");
        // Only the value 1 turns option refinement on; any other value takes the plain branch,
        // which stores the raw filter value as the start value.
        int optionEnable = Util.getIntValue(MapUtils.getObject(listFilterDefaultSets, "optionEnable"));
        if (Util.isNotEmpty(fieldFilterValue)) {
            // 自定义精细化
            if (optionEnable == 1) {
                List<Map<String, Object>> listFilterSets = MapUtils.getListMapObject(listFilterDefaultSets, "listFilterSets", Collections.emptyList());
                // Matches the filter value against each option's literal optKey entry. For
                // example, value "today" matches an option {optKey:"today", id:"5"}.
                Map<String, Object> matchedOption = listFilterSets.stream().filter(listFilterSet -> fieldFilterValue.equals(Util.null2String(listFilterSet.get("optKey")))).findAny().orElse(null);
                // 匹配到当前精细化option，采用内置
                if (matchedOption != null) {
                    // Number parsers store the matched option's id as the start value; every other
                    // parser stores the raw filter value.
                    if(this instanceof NumberParser){
                        listFilterDefaultSets.put("startValue", matchedOption.get("id"));
                    }else{
                        listFilterDefaultSets.put("startValue", fieldFilterValue);
                    }
                    listFilterDefaultSets.put("endValue", "");
                    listFilterDefaultSets.put("defaultType", "1");
                } else {
                    // 采用自定义
                    Map<String, Object> customOption = listFilterSets.stream().filter(listFilterSet -> CUSTOM_KEY.contains(Util.null2String(listFilterSet.get(optKey())))).findAny().orElse(null);
                    if (customOption != null) {
                        String customOptKey = Util.null2String(customOption.get(optKey()));
                        // The custom key goes to startValue and the real value to endValue. For
                        // example, an option keyed chooseEmp with filter value 42 gives startValue
                        // "chooseEmp" and endValue "42".
                        listFilterDefaultSets.put("startValue", customOptKey);
                        listFilterDefaultSets.put("endValue", fieldFilterValue);
                        listFilterDefaultSets.put("defaultType", "1");
                    }
                }
            } else {
                // 采用自定义
                listFilterDefaultSets.put("defaultType", "1");
                listFilterDefaultSets.put("startValue", fieldFilterValue);
                listFilterDefaultSets.put("endValue", "");
            }
            listFilterDefaultSets.put("startValueSpan", "");
        }
    }

    /**
     * Hook for the map key read when searching for custom options; subclasses may override it.
     */
    protected String optKey() {
        return "optKey";
    }

    /**
     * Builds one AND-joined condition whose funcType comes from conditionTypeValue. For the
     * GroupCustom component, no field list is attached and dataType is "classification". Otherwise
     * one FilterField is built from currentField, and dataset must not be null because its id is
     * read. The subclass processor supplies objValue.
     */
    public FilterListFilter parseToFilterFieldsValue(DefaultValueParseDto params, Object value) {
        Map<String, Object> commonFilter = params.getCommonFilter();
        Map<String, Object> currentField = params.getCurrentField();
        Dataset dataset = params.getDataset();
        String componentKey = MapUtils.getString(commonFilter, "componentKey");
        boolean isCustom = "GroupCustom".equals(componentKey);
        FilterListFilter filterListFilter = new FilterListFilter();
        filterListFilter.setConditionType("and");
        // 匹配类型
        filterListFilter.setFuncType(MapUtils.getString(commonFilter, "conditionTypeValue"));
        if (!isCustom) {
            FilterField filterField = new FilterField();
            filterField.setDataset(params.getDataset());
            filterField.setId(MapUtils.getString(currentField, "id"));
            filterField.setFormatType(MapUtils.getString(currentField, "formatType"));
            // Falls back to the field's name when no fieldName entry exists.
            filterField.setFieldName(MapUtils.getString(currentField, "fieldName", MapUtils.getString(currentField, "name")));
            filterField.setCompType(MapUtils.getString(currentField, "compType"));
            if (Util.isEmpty(filterField.getCompType())) {
                // Built-in timestamp columns with no compType are treated as date components.
                if ("create_time".equals(filterField.getFieldName()) || "update_time".equals(filterField.getFieldName())) {
                    filterField.setCompType("DateComponent");
                }
            }
            filterField.setDataset(dataset);
            filterField.setType(MapUtils.getString(currentField, "type"));
            filterField.setName(MapUtils.getString(currentField, "name"));
            filterField.setObjId(dataset.getId());
            filterListFilter.setFilterFields(Lists.newArrayList(filterField));
        }
        // Random UUID with hyphens removed, giving 32 hex characters.
        filterListFilter.setId(UUID.randomUUID().toString().replace("-", ""));
        filterListFilter.setConditionComId(params.getCompId() + "_filter_EXCLUDECACHE");
        filterListFilter.setDataType(isCustom ? "classification" : "field");
        filterListFilter.setObjValue(filterListFilterValueProcessor(params, value));
        return filterListFilter;
    }

    public abstract Object filterListFilterValueProcessor(DefaultValueParseDto params, Object value);


    public Object dynamicValueParser(DefaultValueParseDto params) {
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(params.getCommonFilter(), "listFilterDefaultSets");
        // A missing defaultType counts as 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException. Numbers outside 0 to 2 return null.
        int defaultType = listFilterDefaultSets.get("defaultType") == null ? 0 : Integer.parseInt(Util.null2String(listFilterDefaultSets.get("defaultType")));
        switch (defaultType) {
            // 条件参数值
            case (0):
                return conditionParameters(params);
            // 内置参数
            case (1):
                return intrinsicValue(params);
            // 动态参数
            case (2):
                return dynamicParameters(params);
            default:
                return null;
        }
    }

    protected abstract Object conditionParameters(DefaultValueParseDto params);

    protected abstract Object intrinsicValue(DefaultValueParseDto params);

    protected abstract Object dynamicParameters(DefaultValueParseDto params);

    /**
     * The factory uses the first parser in its list that returns true here.
     */
    public abstract boolean matchType(String type, String componentKey);

}
