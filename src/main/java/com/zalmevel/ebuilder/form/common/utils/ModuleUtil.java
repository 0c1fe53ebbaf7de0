package com.zalmevel.ebuilder.form.common.utils;

import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;

import java.util.Arrays;

/**
 * Whether a platform module shows for a tenant. Every module shows unless it is named in the comma
 * separated setting ebuilder.module.disabled (system property, or environment EBUILDER_MODULE_DISABLED).
 */
public class ModuleUtil {

    public static boolean checkDisplayModuleLocal(ModuleEnum module, String tenantKey) {
        return checkDisplayModuleLocal(module == null ? null : module.name(), tenantKey);
    }

    public static boolean checkDisplayModuleLocal(String module, String tenantKey) {
        if (module == null) {
            return false;
        }
        String disabled = System.getProperty("ebuilder.module.disabled", System.getenv("EBUILDER_MODULE_DISABLED"));
        if (disabled == null || disabled.trim().isEmpty()) {
            return true;
        }
        return Arrays.stream(disabled.split(",")).map(String::trim).noneMatch(module::equalsIgnoreCase);
    }
}
