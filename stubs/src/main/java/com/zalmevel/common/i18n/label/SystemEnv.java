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

    /** The label with its placeholders {0}, {1} ... replaced by the values, in order. */
    public static String getHtmlLabelName(long labelId, Object languageId, String tenantKey, String defaultLabel, java.util.List<String> placeholders) {
        return fill(defaultLabel, placeholders);
    }

    public static String getHtmlLabelName(long labelId, String defaultLabel, java.util.List<String> placeholders) {
        return fill(defaultLabel, placeholders);
    }

    private static String fill(String label, java.util.List<String> placeholders) {
        if (label == null || placeholders == null) {
            return label;
        }
        String text = label;
        for (int i = 0; i < placeholders.size(); i++) {
            text = text.replace("{" + i + "}", String.valueOf(placeholders.get(i)));
        }
        return text;
    }
}
