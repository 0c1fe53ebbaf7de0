package com.zalmevel.ebuilder.common.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites component ids inside page source code (JS) when components are copied.
 */
public class SourceCodeUtil {

    private SourceCodeUtil() {
    }

    /** Replaces every occurrence of each old id by its new id. */
    public static String modifyCompIds(String sourceCode, Map<?, ?> compIdMap) {
        if (Util.isEmpty(sourceCode) || compIdMap == null || compIdMap.isEmpty()) {
            return sourceCode;
        }
        String result = sourceCode;
        // This is a plain substring replace in map order. An old id inside a longer id is replaced
        // too, and a new id equal to a later old id is replaced again.
        for (Map.Entry<?, ?> e : compIdMap.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                result = result.replace(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        return result;
    }

    /** Replaces whole-word occurrences of each old id, in one pass (a new id is never replaced again). */
    public static String modifyCompIdsByRegEx(String sourceCode, Map<?, ?> compIdMap) {
        if (Util.isEmpty(sourceCode) || compIdMap == null || compIdMap.isEmpty()) {
            return sourceCode;
        }
        Map<String, String> ids = MapUtils.toStringMap(compIdMap);
        StringBuilder alternatives = new StringBuilder();
        // Longest ids go first so that where one id is a prefix of another, the alternation tries
        // the longer one. Empty ids are dropped because they would match everywhere.
        ids.keySet().stream().filter(Util::isNotEmpty).sorted((a, b) -> b.length() - a.length()).forEach(k -> {
            if (alternatives.length() > 0) {
                alternatives.append('|');
            }
            alternatives.append(Pattern.quote(k));
        });
        if (alternatives.length() == 0) {
            return sourceCode;
        }
        // The lookarounds keep matches to whole words. "ab" in "xab" or "ab_1" is not replaced,
        // but "ab" in "ab.x" or "'ab'" is.
        Matcher m = Pattern.compile("(?<![A-Za-z0-9_])(" + alternatives + ")(?![A-Za-z0-9_])").matcher(sourceCode);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps "$" and "\" in new ids literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(ids.get(m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
