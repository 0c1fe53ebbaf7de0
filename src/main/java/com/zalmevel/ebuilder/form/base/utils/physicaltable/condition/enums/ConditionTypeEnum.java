/*
 * Maps condition type strings from query conditions to a SQL operator and to the fully qualified
 * class name of the handler that builds the fragment. getEnumByStr looks up constants by their
 * value string, and the handler factory uses its result to load the handler class.
 * getCompareTypeByValue returns only the operator text. Several constants share one handler, such
 * as the nine LIKE-family types and the four in/not-in types. Each handler must therefore tell its
 * cases apart by the compare type it receives.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums;

import com.zalmevel.ebuilder.datasource.api.consts.DataSourceConstant;
import com.zalmevel.ebuilder.form.common.utils.Util;

public enum ConditionTypeEnum {


    //等于
    EQ("eq", "=", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderEQConditionHandler")
    //不等于
    , NEQ("neq", "!=", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderEQConditionHandler")
    //大于
    , GT("gt", ">", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLTGTConditionHandler")
    //小于
    , LT("lt", "<", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLTGTConditionHandler")
    //大于等于
    , GTE("gtAndEq", ">=", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLTGTConditionHandler")
    //小于等于
    , LTE("ltAndEq", "<=", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLTGTConditionHandler")
    //以开头
    , STARTWITH("startWith", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //不以开头
    , UNSTARTWITH("unStartWith", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //以结尾
    , ENDWITH("endWith", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //不以结尾
    , UNENDWITH("unEndWith", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //包含
    , CONTAINS("contains", " like ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //在其范围内
    , CONTAINEDWITH("containedWith", " like ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //不包含
    , UNCONTAINS("uncontains", " not like ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //LIKE
    , LIKE("like", " like ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")
    //not LIKE
    , UNLIKE("notLike", " not like ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderLIKEConditionHandler")

    //聚合查询，集合里的任一个值等于
    , AGGREGATE("aggregate", " in ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderINConditionHandler")
    , IN("in", " in ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderINConditionHandler")
    , UNAGGREGATE("unaggregate", " not in ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderINConditionHandler")
    , NOTIN("notIn", " not in ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderINConditionHandler")

    , NULL("isNull", " IS NULL ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderNULLConditionHandler")
    , NOTNULL("isNotNull", " IS NOT NULL ", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderNULLConditionHandler")

    , RANGE("range", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderRANGEConditionHandler")

    , EMPDEPSPECIAL("empDepSpecial", "com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.EbuilderEmpDepConditionHandler")
    ;



    /**
     * Leaves compareType and handler null, so getHandler on such a constant would return null.
     */
    ConditionTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Used by constants with no fixed operator, such as STARTWITH or RANGE. Their compareType
     * stays null, so getCompareTypeByValue returns null for them, not the empty string.
     */
    ConditionTypeEnum(String value, String handler) {
        this.value = value;
        this.handler = handler;
    }

    ConditionTypeEnum(String value, String compareType, String handler) {
        this.value = value;
        this.compareType = compareType;
        this.handler = handler;
    }

    private String value;
    private String compareType;
    private String handler;

    public String value() {
        return this.value;
    }

    /**
     * Enum constants are shared across the JVM, so a new value changes what getEnumByStr and
     * getCompareTypeByValue match for every later caller.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getHandler() {
        return handler;
    }

    public String getCompareType() {        return compareType;    }

    //公共方法
    static public ConditionTypeEnum getEnumByStr(String conditionStr) {
        // The aliases "empty" and "nempty" are rewritten to "isNull" and "isNotNull" before
        // matching, so "empty" resolves to NULL.
        if (Util.equals("empty", conditionStr)) {
            conditionStr = "isNull";
        }
        if (Util.equals("nempty", conditionStr)) {
            conditionStr = "isNotNull";
        }
        // Only the employee/department check lowercases the input; the loop below compares the
        // original string case-sensitively, so "in" matches IN but "IN" matches nothing. The
        // special list is checked first and wins over any constant with the same value.
        String strLC = Util.null2String(conditionStr).toLowerCase();
        if (DataSourceConstant.EM_DEPART_SPECIAL_CONDITION.contains(strLC)) {
            return EMPDEPSPECIAL;
        }
        for (ConditionTypeEnum ce : ConditionTypeEnum.values()) {
            if (ce.value().equals(conditionStr)) {
                return ce;
            }
        }
        // Null input becomes "" above and matches no constant, so unknown or null types end here
        // and callers must handle a null result.
        return null;
    }

    public static String getCompareTypeByValue(String value) {
        for (ConditionTypeEnum ce : ConditionTypeEnum.values()) {
            if (ce.value().equals(value)) {
                return ce.getCompareType();
            }
        }
        // The empty string comes back only when no constant has this value; a matching constant
        // without an operator yields null instead.
        return "";
    }
}
