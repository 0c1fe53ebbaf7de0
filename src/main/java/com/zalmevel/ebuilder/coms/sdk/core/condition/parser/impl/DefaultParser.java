/*
 * Fallback parser of filter form items. Its parse takes the value passed for the field, else the
 * item's startValue, and expands variables. Every other value hook answers the raw startValue, and
 * filterListFilterValueProcessor leaves the value as it is.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl;

import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.AbstractConditionParser;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;
import org.springframework.stereotype.Service;

import java.util.Map;

/**
 * Parser of the filter form items no other parser claims (matchType is always false): the value is
 * the one passed for the field, else the item's default start value, with its variables replaced.
 */
@Service
public class DefaultParser extends AbstractConditionParser {

    @Override
    public Object parse(DefaultValueParseDto params) {
        String value = params.getFieldFilterValue();
        // An empty passed value counts as absent, so "" falls through to the start value.
        if (value == null || value.isEmpty()) {
            Object start = startValue(params);
            // A non-string start value is used by its toString, e.g. a number 5 becomes "5".
            value = start == null ? null : start.toString();
        }
        // Variables are replaced only in a found value. With neither a passed nor a start value,
        // the result is null.
        return value == null ? null : SystemVariableUtil.replace(value);
    }

    @Override
    public Object filterListFilterValueProcessor(DefaultValueParseDto params, Object value) {
        return value;
    }

    /**
     * Condition, intrinsic and dynamic parameters all answer startValue as stored, without the
     * variable replacement that parse applies.
     */
    @Override
    protected Object conditionParameters(DefaultValueParseDto params) {
        return startValue(params);
    }

    @Override
    protected Object intrinsicValue(DefaultValueParseDto params) {
        return startValue(params);
    }

    @Override
    protected Object dynamicParameters(DefaultValueParseDto params) {
        return startValue(params);
    }

    @Override
    public boolean matchType(String type, String componentKey) {
        return false;
    }

    private static Object startValue(DefaultValueParseDto params) {
        Map<String, Object> defaultSets = params.getListFilterDefaultSets();
        // Missing default sets and a missing startValue key both give null.
        return defaultSets == null ? null : defaultSets.get("startValue");
    }
}
