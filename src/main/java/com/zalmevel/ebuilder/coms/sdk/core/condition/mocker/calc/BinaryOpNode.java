/*
 * Evaluates one binary operator of a calculated-field expression tree. Both children are evaluated
 * against the same CalcContext, each result is read as a BigDecimal where possible, and the
 * operator then picks numeric or text handling.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Objects;

/**
 * A binary operation of a calculated field: + - * / on numbers ("+" joins texts when a side is
 * no number), and the comparisons = != > >= < <= (numeric when both sides are numbers).
 */
class BinaryOpNode implements CalcNode {

    private final CalcNode left;

    private final CalcNode right;

    private final String operator;

    public BinaryOpNode(CalcNode left, CalcNode right, String operator) {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        // Both sides are evaluated before the operator is looked at, so even an unknown operator
        // evaluates its children first.
        Object l = left.evaluate(calcContext);
        Object r = right.evaluate(calcContext);
        // number answers null for null or non-numeric values, and that null drives every fallback
        // below.
        BigDecimal ln = number(l);
        BigDecimal rn = number(r);
        switch (operator) {
            case "+":
                if (ln != null && rn != null) {
                    return ln.add(rn);
                }
                // The text join treats null as empty: "a" + null gives "a", and 1 + "x" gives
                // "1x".
                return text(l) + text(r);
            case "-":
                // Subtraction and multiplication have no text form, so a non-number side answers
                // null.
                return ln == null || rn == null ? null : ln.subtract(rn);
            case "*":
                return ln == null || rn == null ? null : ln.multiply(rn);
            case "/":
                // Division by zero answers null instead of raising ArithmeticException.
                if (ln == null || rn == null || rn.signum() == 0) {
                    return null;
                }
                // DECIMAL64 caps the quotient at 16 significant digits, so 1/3 gives
                // 0.3333333333333333 instead of the exception that a non-terminating expansion
                // raises.
                return ln.divide(rn, MathContext.DECIMAL64);
            case "=":
                // Numeric equality ignores scale, so 2.0 = 2 is true. Otherwise the texts compare,
                // with null equal to "".
                return ln != null && rn != null ? ln.compareTo(rn) == 0 : Objects.equals(text(l), text(r));
            case "!=":
                return ln != null && rn != null ? ln.compareTo(rn) != 0 : !Objects.equals(text(l), text(r));
            default:
                // With a non-number side, the order is String.compareTo on the texts, e.g. "b" >
                // "" is true, so a null side sorts lowest.
                int cmp = ln != null && rn != null ? ln.compareTo(rn) : text(l).compareTo(text(r));
                switch (operator) {
                    case ">":
                        return cmp > 0;
                    case ">=":
                        return cmp >= 0;
                    case "<":
                        return cmp < 0;
                    case "<=":
                        return cmp <= 0;
                    default:
                        // Reached only for an operator that none of the cases names.
                        throw new IllegalArgumentException("unknown operator " + operator);
                }
        }
    }

    /**
     * A BigDecimal passes through as is; any other value is parsed from its trimmed toString.
     */
    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Mapping null to "" keeps the text operations free of nulls.
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
