package com.zalmevel.ebuilder.form.ebbusinessid;

import com.alibaba.fastjson.JSON;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a request into a map: a parameter given once whose value is JSON (object or array)
 * becomes that object or list, any other single value stays a string, a repeated parameter stays an array.
 */
public class AnalysisUtil {

    private AnalysisUtil() {
    }

    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> {
            // A repeated or valueless parameter stays the raw String array, so a=1&a=2 gives ["1",
            // "2"].
            if (values == null || values.length != 1) {
                result.put(name, values);
                return;
            }
            Object value = values[0];
            try {
                // A JSON number, string or boolean is not kept: below, "5" stays the string "5",
                // not the number.
                value = JSON.parse(values[0]);
            } catch (Exception e) {
                // not JSON: the plain string stays
            }
            // fastjson objects are Maps and its arrays Lists, so only those replace the raw text.
            result.put(name, value instanceof Map || value instanceof java.util.List ? value : values[0]);
        });
        return result;
    }
}
