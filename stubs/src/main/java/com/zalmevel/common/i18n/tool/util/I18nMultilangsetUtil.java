// Stand-in for I18nMultilangsetUtil of the platform common library (common.i18n) (not in this repository); members as the parts use them.
package com.zalmevel.common.i18n.tool.util;

import java.util.Map;

public class I18nMultilangsetUtil {
    public static String replaceMultilangsetData(String arg0, String arg1, String arg2, int arg3, String arg4, Long arg5) {
        return null;
    }
    public static Map<Long, String> replaceMultilangsetData(Map<Long,String> arg0, String arg1, String arg2, int arg3, String arg4) {
        return null;
    }
    public static Boolean syncMultilangsetDefaultValue(String arg0, String arg1, Map<String,String> arg2) {
        return null;
    }
    public static Boolean syncMultilangsetMultilineDefaultValue(String arg0, String arg1, Map<String,String> arg2) {
        return null;
    }
    public static String replaceMultilangsetData4Set(String arg0, String arg1, String arg2, int arg3, String arg4, Long arg5) {
        return null;
    }
    public static Long copyMultiLangSet(String arg0, String arg1, String arg2, Long arg3, Long arg4) {
        return null;
    }
}
