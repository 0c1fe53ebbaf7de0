// Stand-in for SecurityCasUtils of the platform CAS sign-in client (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class SecurityCasUtils {
    /** Sends the signed-in user's eteams id back as the ETEAMSID cookie (HTTP only, whole site). */
    public static void writeEteamsId(HttpServletResponse response, String eteamsId) {
        Cookie cookie = new Cookie("ETEAMSID", eteamsId);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }
}
