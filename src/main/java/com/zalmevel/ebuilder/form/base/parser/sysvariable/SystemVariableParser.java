/*
 * Resolves system-variable placeholders in text through DynamicParamsBuilder, either with no user
 * context or with an employee's id and tenant key. Text reaches the builder only when needParse
 * finds both braces; otherwise it comes back unchanged. The single-string forms log builder
 * failures and return the input as given. The set form joins all entries with
 * EB_SYSTEM_VARIABLE_SIGN, resolves them in one builder call, splits the result on the same sign,
 * and maps each original entry to its resolved piece by position; it does not catch builder
 * exceptions.
 */
package com.zalmevel.ebuilder.form.base.parser.sysvariable;

import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.variable.DynamicParamsBuilder;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统变量解析器
 *
 */
public class SystemVariableParser {

    private static final Logger logger = LoggerFactory.getLogger(SystemVariableParser.class);

    /**
     * Separator that joins set entries into one string for a single builder call; the result is
     * split on it again.
     */
    public static final String EB_SYSTEM_VARIABLE_SIGN = "@weaver#eb#variable@";

    /**
     * 解析系统变量（不带人员信息）
     */
    public static String parse(String text) {
        if (needParse(text)) {
            try {
                text = new DynamicParamsBuilder().build(text).get();
            } catch (Exception e) {
                logger.error("SystemVariable parse err:", e);
            }
        }
        return text;
    }

    /**
     * 解析系统变量
     */
    public static String parse(String text, SimpleEmployee employee) {
        if (needParse(text)) {
            try {
                // The employee is dereferenced only on this path, so plain text never touches it.
                text = new DynamicParamsBuilder().build(text, employee.getEmployeeId(),
                        employee.getTenantKey()).get();
            } catch (Exception e) {
                logger.error("SystemVariable parse err:", e);
            }
        }
        return text;
    }

    /**
     * 入参去重解析变量，结果map<原类型,解析结果>
     * 内置变量解析结果不按照原值替换，入参不去重可能导致解析结果错乱替换
     */
    public static Map<String, String> parse(Set<String> text, SimpleEmployee employee) {
        if (Util.isEmpty(text)) {
            return Collections.emptyMap();
        }

        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(text.size());
        // Uses the set's string form, so braces spread across different entries also trigger
        // parsing; with no braces, each entry maps to itself.
        if (!needParse(text.toString())) {
            for (String s : text) {
                resultMap.put(s, s);
            }
            return resultMap;
        }

        StringJoiner textSJ = new StringJoiner(EB_SYSTEM_VARIABLE_SIGN);
        text.forEach(textSJ::add);
        String resultStr = new DynamicParamsBuilder().build(textSJ.toString(), employee.getEmployeeId(), employee.getTenantKey()).get();
        Object[] needReplaceArray = text.toArray();
        // 保留末尾的空结果，保证与入参一一对应
        String[] realArray = resultStr.split(EB_SYSTEM_VARIABLE_SIGN, -1);
        // Relies on toArray and the joiner following the same iteration order, so piece i belongs
        // to entry i. For example, {"a", "{x}"} becomes "a" + sign + "{x}", and the two pieces
        // come back in that order.
        for (int i = 0; i < text.size(); i++) {
            resultMap.put(Util.null2String(needReplaceArray[i]), realArray[i]);
        }
        return resultMap;
    }

    /**
     * The order of the braces does not matter, so "}{" also qualifies; null or empty text never
     * does.
     */
    private static boolean needParse(String text) {
        return (Util.isNotEmpty(text) && text.contains("{") && text.contains("}"));
    }

}
