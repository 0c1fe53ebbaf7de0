// Stand-in for the platform's security library (teams): the sign-in token of a request (header ETEAMSID, else the
// cookie of that name).
package com.zalmevel.teams.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SecurityUtils {

    private static final String TOKEN = "ETEAMSID";

    private SecurityUtils() {
    }

    public static String resolveTokenId(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String token = request.getHeader(TOKEN);
        if (token != null && !token.isEmpty()) {
            return token;
        }
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (TOKEN.equalsIgnoreCase(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
