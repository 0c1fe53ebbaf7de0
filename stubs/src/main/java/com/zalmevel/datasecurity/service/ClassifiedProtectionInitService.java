// Stand-in for ClassifiedProtectionInitService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import java.util.Map;

/**
 * Implemented by the e-builder module; the defaults answer nothing until the module overrides them.
 */
public interface ClassifiedProtectionInitService {
    default Map<String, String> initResourceClassification(String tenantKey) {
        return null;
    }
    default Map<String, String> initResourceClassificationCrc(String tenantKey) {
        return null;
    }
}
