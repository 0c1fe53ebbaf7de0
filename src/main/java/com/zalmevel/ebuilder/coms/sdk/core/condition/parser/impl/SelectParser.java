/*
 * Handles select and area filter conditions. Submitted values go through
 * ResultDataUtil.getValuable, except for cascade fields, which keep the raw value. parse builds
 * the default from listFilterDefaultSets: a cascade field parses its start value as a JSON array,
 * ComboSelect returns it unchanged, and every other field merges it with getDefaultValue in
 * "select" mode. The three condition hooks all return null.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.AbstractConditionParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.util.ResultDataUtil;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 选择类型条件解析器
 *
 */
@Service
public class SelectParser extends AbstractConditionParser {

    @Override
    public Object filterListFilterValueProcessor(DefaultValueParseDto params, Object value) {
        Map<String, Object> commonFilter = params.getCommonFilter();
        // The cascade check needs a current field; without one, the value always goes through
        // getValuable.
        if (params.getCurrentField() != null) {
            String type = Util.null2String(params.getCurrentField().get("type"));
            // The type comes from the current field, but the componentKey comes from commonFilter.
            String componentKey = MapUtils.getString(commonFilter, "componentKey");
            // 级联选择直接返回原值
            if (QueryFilterBiz.judgeCascade(type, componentKey)) {
                return value;
            }
        }
        return ResultDataUtil.getValuable(value);
    }

    /**
     * 解析默认值
     *
     * @param params 参数
     * @return 解析后的值
     */
    @Override
    public Object parse(DefaultValueParseDto params) {
        Map<String, Object> commonFilter = params.getCommonFilter();
        Map<String, Object> currentField = params.getCurrentField();
        if (currentField == null) {
            // 没有当前字段时按原始值返回
            return params.getFieldFilterValue();
        }
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");
        // 过滤设置开始值
        String startValue = MapUtils.getString(listFilterDefaultSets, "startValue");
        // 过滤设置结束值
        String endValue = MapUtils.getString(listFilterDefaultSets, "endValue");
        // 跨度值
        String startValueSpan = Util.null2String(listFilterDefaultSets.get("startValueSpan"));
        // 级联选择时开始值解析为数组
        String type = Util.null2String(MapUtils.getString(currentField, "type"));
        String componentKey = MapUtils.getString(commonFilter, "componentKey");
        if (QueryFilterBiz.judgeCascade(type, componentKey)) {
            try {
                // For example, the text ["a","b"] becomes a two-element array. Malformed text
                // returns an empty string instead of throwing.
                return JSONArray.parseArray(startValue);
            } catch (Exception ignore) {
                return "";
            }

        }

        // ComboSelect 直接返回开始值
        if ("ComboSelect".equalsIgnoreCase(componentKey)) {
            // The match ignores case, and the start value is returned without the end value or
            // span being applied.
            return startValue;
        }
        // Every other select field merges its start value, end value and span in "select" mode.
        return ConditionParserUtil.getDefaultValue(startValue, endValue, startValueSpan, "select", "", null, params.isUsageToShow());
    }

    /**
     * Select filters define no condition parameters, intrinsic value or dynamic parameters; all
     * three hooks return null.
     */
    @Override
    protected Object conditionParameters(DefaultValueParseDto params) {
        return null;
    }

    @Override
    protected Object intrinsicValue(DefaultValueParseDto params) {
        return null;
    }

    @Override
    protected Object dynamicParameters(DefaultValueParseDto params) {
        return null;

    }

    @Override
    public boolean matchType(String type, String compType) {
        // This parser accepts both select-type and area-type fields.
        return QueryFilterBiz.judgeSelect(type, compType) || QueryFilterBiz.judgeArea(type, compType);
    }
}
