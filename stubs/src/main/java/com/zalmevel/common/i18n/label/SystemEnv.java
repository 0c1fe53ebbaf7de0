// Stand-in for the platform's i18n label server: no label store here, every label is its given default text.
package com.zalmevel.common.i18n.label;

public class SystemEnv {

    private SystemEnv() {
    }

    public static String getHtmlLabelName(long labelId, String defaultLabel) {
        return defaultLabel;
    }

    public static String getHtmlLabelName(long labelId, Object languageId, String defaultLabel) {
        return defaultLabel;
    }

    public static String getHtmlLabelName(long labelId, Object languageId, String tenantKey, String defaultLabel) {
        return defaultLabel;
    }
}
