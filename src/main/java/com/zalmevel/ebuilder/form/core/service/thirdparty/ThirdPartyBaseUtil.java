package com.zalmevel.ebuilder.form.core.service.thirdparty;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters that a third-party (TPA) data source receives from the form front end.
 */
public class ThirdPartyBaseUtil {

    private ThirdPartyBaseUtil() {
    }

    /**
     * The custom params, completed with the parameters of the current front-end request that they
     * do not already hold; never null.
     */
    public static Map<String, Object> getEBFrontParams(Map<String, Object> customParam) {
        // Works on a copy, so the caller's map is never changed; a null map starts empty.
        Map<String, Object> params = customParam == null ? new HashMap<>() : new HashMap<>(customParam);
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request thread there are no request attributes, and only the custom
        // params come back.
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
                if (e.getValue() != null && e.getValue().length > 0) {
                    // Custom params win over request parameters of the same name; of a repeated
                    // parameter only the first value is kept, e.g. a=1&a=2 gives "1".
                    params.putIfAbsent(e.getKey(), e.getValue()[0]);
                }
            }
        }
        return params;
    }
}
