// Stand-in for the platform's security library (teams): splits a search text into words; "type" tells whether
// the words are joined by AND (space or "+") or OR ("|" or ",").
package com.zalmevel.teams.security;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    private CommonUtils() {
    }

    public static Map<String, Object> splitKeywords(String keywords) {
        String text = keywords == null ? "" : keywords.trim();
        boolean or = text.contains("|") || text.contains(",");
        String[] words = Arrays.stream(text.split(or ? "[|,]+" : "[\\s+]+")).map(String::trim)
                .filter(s -> !s.isEmpty()).toArray(String[]::new);
        Map<String, Object> result = new HashMap<>();
        result.put("type", or ? "or" : "and");
        result.put("str", words);
        return result;
    }
}
