// Stand-in for CommonsUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

public class CommonsUtils {
    public static Object buildPinyin(String arg0) {
        return null;
    }
}
