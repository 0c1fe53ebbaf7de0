// Stand-in for the platform's i18n date tools: a date-time of the user's zone in the server's zone. Users and
// server share one zone here, so the text is kept.
package com.zalmevel.common.i18n.tool.config.date.format;

public class DateTransformer {

    private DateTransformer() {
    }

    public static String getDateStringByLocaleZone(String dateTime) {
        return dateTime;
    }
}
