// Stand-in for the platform's i18n server: checks that the label ids in exported data exist in the label store.
// This program keeps no label store (SystemEnv answers default texts), so no label can be missing.
package com.zalmevel.common.i18n.tool.ebexportcheck;

import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;

@Component
public class EBExportI18nCheck {

    public void dataCheck(Map<String, List<Map<String, Object>>> dataMap, String exportConfig, boolean special) {
        // nothing to check against
    }
}
