// Stand-in for the platform's i18n tool library: static access to this program's beans.
package com.zalmevel.common.i18n.tool.util;

import com.zalmevel.framework.context.WeaverSpringContext;

public class I18nContextUtil {

    private I18nContextUtil() {
    }

    public static <T> T getBean(Class<T> type) {
        return WeaverSpringContext.getBean(type);
    }

    /** The bean of the name. */
    public static Object getBean(String name) {
        return WeaverSpringContext.getBean(name);
    }
}
