/*
 * Reads the paramWrapper parameter from the request bound to the current thread and returns it as
 * a string-keyed map. A missing request, an absent value or a parse failure all produce a new
 * empty map.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.utils.ParamUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class PermissionCondParamsUtils {

    private final static Logger log = LoggerFactory.getLogger(PermissionCondParamsUtils.class);

    /**
     * 防护对象前端防护结构
     */
    public static String paramWrapperKey = "paramWrapper";

    /**
     * Round-trips the parameter through JSON stringify and parse, so it comes back as a map
     * whatever form request2Map gave it. Values are not converted, so entries may not be strings
     * despite the declared type.
     */
    public static Map<String, String> getParamWrapperMap() {
        try {
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (Util.isNotEmpty(requestAttributes)) {
                // The cast assumes servlet-based request attributes; any other kind throws
                // ClassCastException, which is caught and logged.
                HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
                Map<String, Object> paramMap = ParamUtil.request2Map(request);
                if (Util.isNotEmpty(paramMap.get(paramWrapperKey))) {
                    Map<String, String> paramWrapperMap = JSONUtil.parse(JSONUtil.stringify(paramMap.get(paramWrapperKey)), Map.class);
                    return paramWrapperMap;
                }

            }
        } catch (Exception e) {
            log.error("setExtendParamForGet error:{}", e);
        }

        return new HashMap<>();
    }
}
