package com.zalmevel.ebuilder.form.common.filter.thirdparty;

import com.zalmevel.ebuilder.common.util.IpUtil;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Facts about the HTTP request the current thread serves.
 */
public final class HttpServletRequestUtil {

    /**
     * Static helpers only; no instances.
     */
    private HttpServletRequestUtil() {
    }

    /** The client's IP address (IpUtil.getRealIp); null when the thread serves no request. */
    public static String getIp() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // instanceof also rules out null, so a thread outside a web request, or one with
        // non-servlet attributes, gets null.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        return IpUtil.getRealIp(((ServletRequestAttributes) attributes).getRequest());
    }
}
