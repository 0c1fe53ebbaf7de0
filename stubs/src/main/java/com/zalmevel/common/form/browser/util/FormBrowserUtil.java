// Stand-in for FormBrowserUtil of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser.util;

public class FormBrowserUtil {
    public static void findBrowserFieldTypeConfig(String arg0) {
        
    }
}
