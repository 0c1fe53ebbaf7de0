/*
 * Holds one element of a condition list. That element is either an operator token (a parenthesis,
 * and, or, true or false) or a comparison of a field against a literal value or against another
 * field id. Values arrive only through the setters, and toString renders whichever form is set,
 * with a set operator taking precedence over the comparison fields.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import com.zalmevel.ebuilder.common.util.Util;

public class MockSqlCondition {
    private Operator operator;
    private MockFieldType mockFieldType;
    private CompareType compareType;
    private String conditionValue;
    /**
     * Defaults to false; this class only stores it and never reads it.
     */
    private boolean containAllValue = false;
    private String fieldId;
    private String compareFieldId;
    private boolean browser;

    @Override
    public String toString() {
        // With no operator, conditionValue is printed in preference to compareFieldId; e.g.
        // fieldId f1, type Number, compare gt and value 5 give "f1(Number) gt 5".
        if (operator == null) {
            if (Util.isNotEmpty(conditionValue)) {
                return String.format("%s(%s) %s %s", fieldId, mockFieldType, compareType, conditionValue);
            } else if (Util.isNotEmpty(compareFieldId)) {
                return String.format("%s(%s) %s %s", fieldId, mockFieldType, compareType, compareFieldId);
            }
        }
        // For an operator element this returns just its token text, such as "(" or "and".
        return operator.operator;
    }

    public Operator getOperator() {
        return operator;
    }

    public MockFieldType getMockFieldType() {
        return mockFieldType;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public boolean isContainAllValue() {
        return containAllValue;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getCompareFieldId() {
        return compareFieldId;
    }

    public boolean isBrowser() {
        return browser;
    }

    public void setOperator(final Operator operator) {
        this.operator = operator;
    }

    public void setMockFieldType(final MockFieldType mockFieldType) {
        this.mockFieldType = mockFieldType;
    }

    public void setCompareType(final CompareType compareType) {
        this.compareType = compareType;
    }

    public void setConditionValue(final String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public void setContainAllValue(final boolean containAllValue) {
        this.containAllValue = containAllValue;
    }

    public void setFieldId(final String fieldId) {
        this.fieldId = fieldId;
    }

    public void setCompareFieldId(final String compareFieldId) {
        this.compareFieldId = compareFieldId;
    }

    public void setBrowser(final boolean browser) {
        this.browser = browser;
    }

    /**
     * Wraps one token; the is* checks compare it with the shared token strings by equals, so the
     * match is case-sensitive and "AND" is none of them.
     */
    public static class Operator {
        public static String left = "(";
        public static String right = ")";
        public static String and = "and";
        public static String or = "or";
        public static String trues = "true";
        public static String falses = "false";

        private final String operator;

        public Operator(String operator) {
            this.operator = operator;
        }

        public boolean isLeft() {
            return left.equals(operator);
        }

        public boolean isRight() {
            return right.equals(operator);
        }

        public boolean isAnd() {
            return and.equals(operator);
        }

        public boolean isOr() {
            return or.equals(operator);
        }

        /**
         * True for either boolean token, so isTrue and isFalse tell the two apart.
         */
        public boolean isBoolean() {
            return trues.equals(operator) || falses.equals(operator);
        }

        public boolean isTrue() {
            return trues.equals(operator);
        }

        public boolean isFalse() {
            return falses.equals(operator);
        }
    }
}
