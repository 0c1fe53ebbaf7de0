/*
 * Turns condition-tree operator codes into localized display text through SystemEnv label lookups.
 * Comparison codes map to words such as "greater than or equal", and the two logical connectors
 * map to words for "and" and "or". Each call passes a numeric label id together with Chinese text
 * for that operator.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.zalmevel.common.i18n.label.SystemEnv;

public class ConditionTreeToMultilingual {
    /**
     * Returns the label text for a comparison code; for example "neq" yields the label whose
     * Chinese text means "not equal".
     */
    public static String compareType(String compareType) {
        // Matching is exact and case-sensitive, so "EQ" falls through. A null code throws
        // NullPointerException, since a switch on a String cannot take null.
        switch (compareType) {
            case "gtAndEq":
                return SystemEnv.getHtmlLabelName(127944L, "大于等于");
            case "ltAndEq":
                return SystemEnv.getHtmlLabelName(228055L, "小于等于");
            case "eq":
                return SystemEnv.getHtmlLabelName(190330L, "等于");
            case "neq":
                return SystemEnv.getHtmlLabelName(190331L, "不等于");
            case "gt":
                return SystemEnv.getHtmlLabelName(228052L, "大于");
            case "lt":
                return SystemEnv.getHtmlLabelName(228084L, "小于");
            case "like":
                return SystemEnv.getHtmlLabelName(267106L, "类似于");
            case "notLike":
                return SystemEnv.getHtmlLabelName(267107L, "不类似于");
            case "in":
                return SystemEnv.getHtmlLabelName(228056L, "包含");
            case "notIn":
                return SystemEnv.getHtmlLabelName(228057L, "不包含");
            case "startWith":
                return SystemEnv.getHtmlLabelName(55173L, "开头包含");
            case "endWith":
                return SystemEnv.getHtmlLabelName(55174L, "结尾包含");
            case "aggregate":
                return SystemEnv.getHtmlLabelName(190334L, "属于");
            case "unaggregate":
                return SystemEnv.getHtmlLabelName(190335L, "不属于");
            case "unEndWith":
                return SystemEnv.getHtmlLabelName(217952L, "结尾不包含");
            case "unStartWith":
                return SystemEnv.getHtmlLabelName(217951L, "开头不包含");
            case "containedWith":
                return SystemEnv.getHtmlLabelName(227848L, "被包含于");
        }

        // unknown comparison types are returned unchanged
        return compareType;
    }

    public static String logicOperator(String logicOperator) {
        if ("and".equals(logicOperator)) {
            return SystemEnv.getHtmlLabelName(231584L, "且");
        } else if ("or".equals(logicOperator)) {
            return SystemEnv.getHtmlLabelName(231585L, "或");
        }
        // Anything other than lowercase "and" or "or", null included, yields an empty string
        // rather than the input, unlike compareType.
        return "";
    }
}
