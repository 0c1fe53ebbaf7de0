/*
 * Evaluates SpEL expressions against a POJO or a Map and returns the result as a String; it also
 * joins string collections with an optional prefix, suffix and separator. Both evaluators share
 * one parser and build a SimpleEvaluationContext that allows only read-only property access and
 * instance method calls on the root. Expressions can therefore read data but cannot assign
 * properties or use type references or constructors.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Collection;
import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

public class SpELUtil {
    /**
     * One parser is shared by all calls, and each call parses its expression again, with no
     * caching.
     */
    private static final SpelExpressionParser PARSER = new SpelExpressionParser();

    /**
     * 将pojo转为spel表达式，并获取值
     * @param spelExpression
     * @param contextObject
     * @return
     */
    public static String evaluateSpel(String spelExpression, Object contextObject) {
        try {
            Expression expression = PARSER.parseExpression(spelExpression);
            SimpleEvaluationContext evaluationContext = buildContext(contextObject);
            return expression.getValue(evaluationContext, String.class);
        } catch (Exception e) {
            // Parse errors and evaluation errors alike are rethrown as IllegalArgumentException
            // carrying the expression text.
            throw new IllegalArgumentException("Failed to evaluate SpEL expression: " + spelExpression, e);
        }
    }

    /**
     * 将map转为spel表达式，并获取值
     * @param spelExpression
     * @param context
     * @return
     */
    public static String evaluateSpelForMap(String spelExpression, Map<String, Object> context) {
        try {
            // The map itself is the root object; because instance methods are enabled, entries can
            // be read with calls such as get('name').
            Expression expression = PARSER.parseExpression(spelExpression);
            SimpleEvaluationContext evaluationContext = buildContext(context);
            return expression.getValue(evaluationContext, String.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to evaluate SpEL expression: " + spelExpression, e);
        }
    }

    private static SimpleEvaluationContext buildContext(Object rootObject) {
        return SimpleEvaluationContext.forReadOnlyDataBinding()
                .withInstanceMethods()
                .withRootObject(rootObject)
                .build();
    }

    /**
     * 循环拼接
     * @param collection
     * @param prefix
     * @param suffix
     * @param separator
     * @return
     */
    public static String cycleSplice(Collection<String> collection, String prefix, String suffix, String separator) {
        // An empty collection yields an empty string, with no prefix or suffix. Otherwise
        // ["a","b"] with "(", ")" and "," becomes "(a,b)".
        if(Util.isEmpty(collection)){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(String.join(separator, collection));
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * 循环拼接，无前缀、后缀和分隔符
     * @param collection
     * @return
     */
    public static String cycleSplice(Collection<String> collection) {
        return cycleSplice(collection, "", "", "");
    }
}
