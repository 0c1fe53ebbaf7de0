/*
 * Resolves placeholders in text in two stages, date replacement and then dynamic parameters,
 * skipping each stage unless the text holds both braces.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.variable.DynamicParamsBuilder;

/**
 * 参数解析专用工具类
 *
 */
public class VariableParserBiz {


    public static String parse(String text) {
        // Uses an empty function name.
        return parse(text, "");
    }

    public static String parse(String text, String funcName) {
        if (needParse(text)) {
            text = DateConstant.replace(text, funcName);
        }
        // Checked again because the first stage may leave no braces to resolve.
        if (needParse(text)) {
            text = new DynamicParamsBuilder().build(text).get();
        }
        return text;
    }

    private static boolean needParse(String text) {
        return Util.isNotEmpty(text) && text.contains("{") && text.contains("}");
    }
}
