// Stand-in for SecurityCasUtils of the platform common library (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client.common;

import javax.servlet.http.HttpServletResponse;

public class SecurityCasUtils {
    public static void writeEteamsId(HttpServletResponse arg0, String arg1) {
        
    }
}
