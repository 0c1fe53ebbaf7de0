// Stand-in for FreeFormUtil of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;

public class FreeFormUtil {
    public static BrowserFieldTypeConfig findBrowserFieldTypeConfig(String componentKey) {
        return FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
    }
}
