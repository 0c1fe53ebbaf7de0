package com.zalmevel.ebuilder.common.util;

import com.zalmevel.ebuilder.common.function.tenant.enums.LicenseModuleType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Licensed limits of the modules. There is no licence server here, so no module has a licensed count:
 * every limit is 0 (a limit of -1 would mean unlimited), unless a test itself has set a module's limit.
 */
public class EBLicenceUtil {

    /** No setting or start sets a limit; only a test's own call does. */
    private static final Map<LicenseModuleType, Integer> limits = new ConcurrentHashMap<>();

    public static int checkLimit(LicenseModuleType moduleType) {
        return limits.getOrDefault(moduleType, 0);
    }

    /** Only tests call this, to stand for a licence that allows the module that many (-1: unlimited). */
    public static void setLimit(LicenseModuleType moduleType, int limit) {
        limits.put(moduleType, limit);
    }
}
