/*
 * Maps the operator codes in condition JSON to an SQL comparison token and to the fully qualified
 * name of the handler class for that operator. getEnumByStr resolves an incoming code: it first
 * turns "empty" and "nempty" into the null checks, then sends codes in the employee/department
 * special set to EMPDEPSPECIAL, then looks for an exact match among all constants.
 * getCompareTypeByValue returns only the SQL token for a code. Several operators share one handler
 * name; for example GT, LT, GTE and LTE all name the LT/GT handler.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.enums;

import com.zalmevel.ebuilder.datasource.api.consts.DataSourceConstant;
import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * Each constant holds a case-sensitive code, an optional SQL token padded with spaces so it can go
 * between operands, and a handler class name kept as a string.
 */
public enum ConditionTypeEnum {

    /** 等于 */
    EQ("eq", " = ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderEQConditionHandler"),
    /** 不等于 */
    NEQ("neq", " != ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderEQConditionHandler"),
    /** 大于 */
    GT("gt", " > ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLTGTConditionHandler"),
    /** 小于 */
    LT("lt", " < ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLTGTConditionHandler"),
    /** 大于等于 */
    GTE("gtAndEq", " >= ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLTGTConditionHandler"),
    /** 小于等于 */
    LTE("ltAndEq", " <= ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLTGTConditionHandler"),
    /** 以..开头 */
    STARTWITH("startWith", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 不以..开头 */
    UNSTARTWITH("unStartWith", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 以..结尾 */
    ENDWITH("endWith", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 不以..结尾 */
    UNENDWITH("unEndWith", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /**
     * CONTAINS, CONTAINEDWITH and LIKE carry the same token and the same handler name and differ
     * only in their code.
     */
    CONTAINS("contains", " like ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 包含 */
    CONTAINEDWITH("containedWith", " like ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 不包含 */
    UNCONTAINS("uncontains", " not like ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    LIKE("like", " like ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /**
     * The code is "notLike", so a lookup must use exactly that spelling to reach UNLIKE.
     */
    UNLIKE("notLike", " not like ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderLIKEConditionHandler"),
    /** 可归属于(oa) */
    AGGREGATE("aggregate", " in ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderINConditionHandler"),
    /** 归属于 */
    IN("in", " in ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderINConditionHandler"),
    /** 不可归属于（oa） */
    UNAGGREGATE("unaggregate", " not in ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderINConditionHandler"),
    /** 不归属于 */
    NOTIN("notIn", " not in ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderINConditionHandler"),
    /** 为NULL */
    NULL("isNull", " IS NULL ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderNULLConditionHandler"),
    /** 不为NULL */
    NOTNULL("isNotNull", " IS NOT NULL ", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderNULLConditionHandler"),
    /** 区间 */
    RANGE("range", "com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderRANGEConditionHandler"),

    /** 人员部门特殊条件 */
    EMPDEPSPECIAL("empDepSpecial","com.zalmevel.ebuilder.form.base.parser.condition.handler.EbuilderEmpDepConditionHandler");

    /** 值 */
    private String value;
    /**
     * Null for the six constants built with the two-argument constructor: the four start/end-with
     * operators, RANGE and EMPDEPSPECIAL.
     */
    private String compareType;
    private String handler;

    private ConditionTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Used for operators that have no single SQL token; compareType stays null.
     */
    private ConditionTypeEnum(String value, String handler) {
        this.value = value;
        this.handler = handler;
    }

    private ConditionTypeEnum(String value, String compareType, String handler) {
        this.value = value;
        this.compareType = compareType;
        this.handler = handler;
    }

    /**
     * 值
     * 
     * @return 返回值
     *          */
    public String value() {
        return value;
    }

    /**
     * 设置值
     * 
     * @param value 值
     */
    public void setValue(String value) {
        // Changes the code on the shared enum constant, which affects every later lookup by
        // getEnumByStr or getCompareTypeByValue.
        this.value = value;
    }

    /**
     * getHandler
     *
     * @return 返回 handler
     *          */
    public String getHandler() {
        return handler;
    }

    /**
     * getCompareType
     *
     * @return 返回 compareType
     *          */
    public String getCompareType() {
        // Returns null for constants built without a token.
        return compareType;
    }

    /**
     * @param str 枚举值
     * @return 返回枚举
     *          */
    public static ConditionTypeEnum getEnumByStr(String str) {
        // empty/nempty 视同 isNull/isNotNull
        if(Util.equals("empty", str)){
            // "empty" and "nempty" are aliases that resolve to NULL and NOTNULL.
            str = "isNull";
        }
        if(Util.equals("nempty", str)){
            str = "isNotNull";
        }
        // The lowercased copy is used only for the special-set check; the loop below compares the
        // original str case-sensitively, so "notIn" finds NOTIN but "notin" does not unless the
        // special set contains it.
        String strLC = Util.null2String(str).toLowerCase();
        // This check runs before the value loop, so it takes precedence over any regular code that
        // is also in the special set.
        if(DataSourceConstant.EM_DEPART_SPECIAL_CONDITION.contains(strLC)){
            return EMPDEPSPECIAL;
        }


        // Linear scan in declaration order that returns the first exact match; the declared codes
        // are all distinct.
        for (ConditionTypeEnum ce : ConditionTypeEnum.values()) {
            // 先比value是否相等
            if (ce.value().equals(str)) {
                return ce;
            }
        }
        // Unknown codes give null, so callers have to check the result.
        return null;
    }

    /**
     * Unlike getEnumByStr, there is no alias or special-set handling: "empty" gives "" while
     * "isNull" gives " IS NULL ".
     */
    public static String getCompareTypeByValue(String value) {
        for (ConditionTypeEnum ce : ConditionTypeEnum.values()) {
            // 先比value是否相等
            if (ce.value().equals(value)) {
                // Returns null for a known code without a token, such as "range"; that differs
                // from the "" returned for an unknown code.
                return ce.getCompareType();
            }
        }
        return "";
    }

}
