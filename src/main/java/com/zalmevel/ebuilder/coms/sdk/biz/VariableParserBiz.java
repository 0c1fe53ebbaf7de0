package com.zalmevel.ebuilder.coms.sdk.biz;

import com.zalmevel.ebuilder.common.util.SystemVariableUtil;

import java.util.regex.Pattern;

/**
 * Replaces the system variables ({userid}, {currentdate}, ...) in filter values, SQL conditions
 * and URLs of component configs; the variables are resolved by {@link SystemVariableUtil}.
 */
public final class VariableParserBiz {

    /**
     * Matches one pair of braces with no braces inside: "{userid}" matches, "{}" does not.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{[^{}]+}");

    private VariableParserBiz() {
    }

    /** True when the text holds a "{...}" variable. */
    public static boolean needParse(String value) {
        return value != null && VARIABLE.matcher(value).find();
    }

    public static String parse(String value) {
        // Null, or text without a variable, is returned as is, and SystemVariableUtil is not
        // called.
        if (!needParse(value)) {
            return value;
        }
        return SystemVariableUtil.replace(value);
    }

    /** The value of a condition with the given compare function; the variables are replaced the same way. */
    public static String parse(String value, String funcName) {
        return parse(value);
    }
}
