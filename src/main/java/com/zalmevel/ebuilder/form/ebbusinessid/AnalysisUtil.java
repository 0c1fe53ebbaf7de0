package com.zalmevel.ebuilder.form.ebbusinessid;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters of a request: its form parameters (first value of each) and, for a JSON
 * body, the body's members.
 */
public final class AnalysisUtil {

    private AnalysisUtil() {
    }

    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            String[] values = e.getValue();
            result.put(e.getKey(), values == null || values.length == 0 ? null : values[0]);
        }
        String contentType = request.getContentType();
        if (contentType != null && contentType.toLowerCase().contains("json")) {
            try (BufferedReader reader = request.getReader()) {
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                if (body.length() > 0) {
                    JSONObject json = JSON.parseObject(body.toString());
                    if (json != null) {
                        result.putAll(json);
                    }
                }
            } catch (IOException | IllegalStateException e) {
                // the body was read already; the parameters stand
            }
        }
        return result;
    }
}
