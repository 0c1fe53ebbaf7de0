// Stand-in for FormBrowserUtil of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser.util;

import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;

import java.util.HashMap;
import java.util.Map;

/** The browser (module, type) that each browse-type field component opens. */
public class FormBrowserUtil {
    private static final Map<String, BrowserFieldTypeConfig> CONFIGS = new HashMap<>();

    static {
        put("Employee", "hrm", "resource");
        put("Department", "hrm", "department");
        put("Subcompany", "hrm", "subcompany");
        put("Position", "hrm", "position");
        put("Customer", "crm", "customer");
        put("Contact", "crm", "contact");
        put("Project", "project", "mainline");
        put("Task", "task", "task");
        put("Document", "doc", "document");
        put("Workflow", "workflow", "request");
        put("RelateEbuilder", "ebuilder", "ebuilder");
        put("Ebuilder", "ebuilder", "ebuilder");
    }

    private static void put(String componentKey, String module, String type) {
        CONFIGS.put(componentKey.toLowerCase(), new BrowserFieldTypeConfig(componentKey, module, type));
    }

    public static BrowserFieldTypeConfig findBrowserFieldTypeConfig(String componentKey) {
        return componentKey == null ? null : CONFIGS.get(componentKey.toLowerCase());
    }
}
