package com.zalmevel.ebuilder.common.util;

import com.zalmevel.ebuilder.common.function.tenant.enums.LicenseModuleType;

/**
 * Licensed limits of the modules. There is no licence server here, so no module has a licensed count:
 * every limit is 0 (a limit of -1 would mean unlimited).
 */
public class EBLicenceUtil {

    public static int checkLimit(LicenseModuleType moduleType) {
        // Returns 0 for every module, null included.
        return 0;
    }
}
