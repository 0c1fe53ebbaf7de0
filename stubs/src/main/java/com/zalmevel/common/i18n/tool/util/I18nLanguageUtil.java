// Stand-in for the platform's i18n server: the language of a user. No per-user language store here: every user
// has the default language 7 (simplified Chinese), the only active one.
package com.zalmevel.common.i18n.tool.util;

import java.util.Collections;
import java.util.List;

public class I18nLanguageUtil {

    public static final int DEFAULT_LANG_ID = 7;

    private I18nLanguageUtil() {
    }

    public static int getLangId() {
        return DEFAULT_LANG_ID;
    }

    public static int getLangId(Long employeeId) {
        return DEFAULT_LANG_ID;
    }

    public static int getLangId(long employeeId) {
        return DEFAULT_LANG_ID;
    }

    /** The default language of a tenant (team). */
    public static int selectTeamDefaultLang(String tenantKey) {
        return DEFAULT_LANG_ID;
    }

    public static List<String> getActiveLanguageIds(String tenantKey) {
        return Collections.singletonList(String.valueOf(DEFAULT_LANG_ID));
    }
}
