package com.zalmevel.ebuilder.common.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Session token of the current request.
 */
public class SecurityUtil {

    private static final String ETEAMSID = "ETEAMSID";

    private SecurityUtil() {
    }

    /** The session id sent as header or cookie ETEAMSID (or parameter); "" without one. */
    public static String getEteamsId() {
        HttpServletRequest request = RequestHolder.getRequest();
        if (request == null) {
            return "";
        }
        // The lookup order is header, then request parameter, then cookie. The first non-empty
        // value wins.
        String id = request.getHeader(ETEAMSID);
        if (id == null || id.isEmpty()) {
            id = request.getParameter(ETEAMSID);
        }
        if ((id == null || id.isEmpty()) && request.getCookies() != null) {
            // The cookie name is matched ignoring case. If several cookies match, the last one
            // wins.
            for (Cookie c : request.getCookies()) {
                if (ETEAMSID.equalsIgnoreCase(c.getName())) {
                    id = c.getValue();
                }
            }
        }
        return id == null ? "" : id;
    }
}
