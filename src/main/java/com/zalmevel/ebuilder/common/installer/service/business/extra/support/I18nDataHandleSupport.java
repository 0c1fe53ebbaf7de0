package com.zalmevel.ebuilder.common.installer.service.business.extra.support;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.List;
import java.util.Map;

/**
 * Multilingual labels in import data (table i18n_cuslabel) belong to the i18n service and are imported by its extra
 * module handler; they are taken out of the data the services themselves write.
 */
public class I18nDataHandleSupport {

    public static final String LABEL_TABLE = "i18n_cuslabel";

    private I18nDataHandleSupport() {
    }

    /**
     * Changes the caller's map in place. A null map is left as it is.
     */
    public static void handleData(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap) {
        if (dataMap == null) {
            return;
        }
        // The match ignores case and surrounding spaces, so " I18N_CUSLABEL " is removed as well;
        // a null key stays.
        dataMap.keySet().removeIf(table -> table != null && LABEL_TABLE.equalsIgnoreCase(table.trim()));
    }
}
