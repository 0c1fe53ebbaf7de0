/*
 * Escapes LIKE wildcards in user text and checks text for them, using a character set chosen at
 * startup from the database type. The set is a static field that init() narrows after injection,
 * so the static methods see the narrowed set only once this component has been initialised.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SqlEscapeUtil {

    /**
     * The default set includes backslash; for DM and Oracle, init() replaces it with a set without
     * backslash.
     */
    private static char[] specialChar = new char[]{'/', '%', '_', '\\'};

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @PostConstruct
    public void init() {
        if (ebuilderDBUtil.isDM() || ebuilderDBUtil.isOracle()) {
            specialChar = new char[]{'/', '%', '_'};
        }
    }

    public static String likeEscape(String str, char escapeChar) {
        if (Util.isEmpty(str)) {
            return str;
        }
        // 提前预处理ESCAPE
        for (char sc : specialChar) {
            // Each occurrence gets escapeChar in front, and quote and quoteReplacement keep the
            // characters literal. With '/', "50%_a" becomes "50/%/_a". '/' is handled first, so
            // with '/' as escapeChar the slashes added for later characters are not escaped again.
            str = str.replaceAll(Pattern.quote(Character.toString(sc)), Matcher.quoteReplacement(Character.toString(escapeChar) + Character.toString(sc)));
        }


        return str;

    }

    /**
     * Returns true as soon as any character of the current set occurs in str.
     */
    public static boolean containsSpecialChar(String str) {
        for (char sc : specialChar) {
            if(str.contains(Character.toString(sc))){
                return true;
            }
        }


        return false;

    }
}
