/*
 * Both parse overloads ignore their text and employee arguments and return the same fixed long
 * constant through Util.null2String, so every call yields one identical string.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.tool;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Set;

public class SystemVariableParserService {


    public static String parse(Set<String> text, SimpleEmployee employee) {
        return Util.null2String(10000000000000000L);
    }

    public static String parse(String text, SimpleEmployee employee) {
        return Util.null2String(10000000000000000L);
    }
}
