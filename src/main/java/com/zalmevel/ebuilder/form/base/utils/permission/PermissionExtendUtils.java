/*
 * Keeps a per-request extend-parameter map in EbCache for a short lifetime, stored under one fixed
 * cache key plus a per-trace index. getCacheIndex works out that index from the logging MDC
 * traceId, then a traceId request header, then the ambient data context, so a put, get and delete
 * made within the same trace reach the same entry. setExtendParamForGet handles GET requests by
 * reading the extendParam query parameter, parsing it as JSON into a Map and caching it for later
 * getExtendParamCache calls.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.context.AmbientDataContext;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class PermissionExtendUtils {

    private static final Logger log = LoggerFactory.getLogger(PermissionExtendUtils.class);

    @Autowired
    private EbCache ebCache;

    /**
     * Expiry passed to EbCache.set on every write made by this class.
     */
    private final int cacheTime = 60;
    private final String cacheKey = "permissionExtend_extendParam";

    /**
     * Name of the query parameter that setExtendParamForGet reads.
     */
    public static String extendParamKey = "extendParam";

    public void putExtendParamCache(Object extendParam) {
        // A null argument is ignored, so it leaves any earlier entry for the same trace in place
        // rather than clearing it.
        if (extendParam != null) {
            ebCache.set(cacheKey, getCacheIndex(), extendParam, cacheTime);
        }
    }

    public Map<String, Object> getExtendParamCache() {
        Object o = ebCache.get(cacheKey, getCacheIndex());
        if (o == null) {
            return null;
        }
        // Unchecked cast: putExtendParamCache accepts any Object, so a non-Map value stored for
        // this trace would throw ClassCastException here.
        return (Map<String, Object>) o;
    }

    public void delExtendParamCache() {
        ebCache.del(cacheKey, getCacheIndex());
    }

    public String getCacheIndex() {
        String traceId = null;
        // Any exception from the MDC lookup or from RequestHolder, for example when no request is
        // bound to the thread, is swallowed so that resolution falls through to the ambient
        // context.
        try {
            traceId = StringUtils.toString(MDC.get("traceId"));
            if (Util.isEmpty(traceId)) {
                traceId = RequestHolder.getRequest().getHeader("traceId");
            }
        } catch (Exception e) {

        }
        if (Util.isNotEmpty(traceId)) {
            return traceId;
        }
        return Util.null2String((String) AmbientDataContext.get("traceId", String.class));
    }

    /**
     * 单独给get请求设置扩展参数
     */
    public void setExtendParamForGet() {
        try {
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (Util.isNotEmpty(requestAttributes)) {
                // The cast assumes servlet request attributes; any other type throws, and that
                // error is caught and logged below, as are JSON parse failures, so nothing is
                // cached in those cases.
                ServletRequestAttributes sra = (ServletRequestAttributes) requestAttributes;
                HttpServletRequest request = sra.getRequest();
                String extendParamStr = request.getParameter(extendParamKey);
                if (Util.isNotEmpty(extendParamStr)) {
                    putExtendParamCache(JSONUtil.parse(extendParamStr, Map.class));
                }
            }
        } catch (Exception e) {
            log.error("setExtendParamForGet error:{}", e);
        }
    }

}
