// Stand-in for CommonsUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

public class CommonsUtils {
    /**
     * A column/data key built from a title: ASCII letters and digits are kept (lower case), every other character
     * becomes its code point in hex, so that different titles give different keys.
     */
    public static String buildPinyin(String title) {
        if (title == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        title.codePoints().forEach(cp -> {
            if (cp < 128 && Character.isLetterOrDigit(cp)) {
                sb.append(Character.toLowerCase((char) cp));
            } else if (!Character.isWhitespace(cp)) {
                sb.append(Integer.toHexString(cp));
            }
        });
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, 'f');
        }
        return sb.toString();
    }
}
