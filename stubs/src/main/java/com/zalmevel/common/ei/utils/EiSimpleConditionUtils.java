/*
 * Stand-in for the platform export-import (ei) library: EiSimpleConditionUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Tests rows against {@link EiSimpleConditionBean}s.
 */
public final class EiSimpleConditionUtils {

    private EiSimpleConditionUtils() {
    }

    /** Whether the row meets the condition; a null condition is met by every row. */
    public static boolean recordMeetCondition(Map<String, Object> record, EiSimpleConditionBean condition) {
        if (condition == null) {
            return true;
        }
        if (StringUtils.isNotBlank(condition.getFieldName()) && !meet(record, condition)) {
            return false;
        }
        if (condition.getChildren() != null) {
            for (EiSimpleConditionBean child : condition.getChildren()) {
                if (!recordMeetCondition(record, child)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean meet(Map<String, Object> record, EiSimpleConditionBean c) {
        Object raw = record == null ? null : record.get(c.getFieldName());
        String v = raw == null ? null : String.valueOf(raw);
        String expected = Util.null2String(c.getValue());
        switch (StringUtils.defaultString(c.getCompareType(), "eq")) {
            case "neq":
                return !expected.equals(Util.null2String(v));
            case "in":
                return v != null && Arrays.asList(expected.split(",")).contains(v);
            case "notIn":
                return v == null || !Arrays.asList(expected.split(",")).contains(v);
            case "like":
                return v != null && v.contains(expected);
            case "isNull":
                return StringUtils.isEmpty(v);
            case "notNull":
                return StringUtils.isNotEmpty(v);
            default:
                return expected.equals(Util.null2String(v));
        }
    }
}
