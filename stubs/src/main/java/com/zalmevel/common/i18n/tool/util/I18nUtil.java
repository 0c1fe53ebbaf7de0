// Stand-in for I18nUtil of the platform common library (common.i18n) (not in this repository); members as the parts use them.
package com.zalmevel.common.i18n.tool.util;

public class I18nUtil {
    public static int getIntValue(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
