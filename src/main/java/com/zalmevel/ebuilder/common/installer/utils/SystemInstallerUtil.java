package com.zalmevel.ebuilder.common.installer.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Helpers of the system (built-in data) import.
 */
public class SystemInstallerUtil {

    public static final String RECEIVE_NAME_PREFIX = "ebuilder-system-installer";

    private SystemInstallerUtil() {
    }

    /** done / total as a percentage text with two decimals, e.g. "42.50%". */
    public static String getProgress(Long done, Long total) {
        // Null values, or a total of zero or less, give "0.00%" rather than dividing by zero.
        if (done == null || total == null || total <= 0) {
            return "0.00%";
        }
        // For example, 17 of 40 gives 1700 / 40 = 42.50. A done count above the total gives more
        // than 100%.
        return BigDecimal.valueOf(done).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(total), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    public static String getProgressCacheKey(String serviceName, String tenantKey) {
        return "system_installer_progress_" + serviceName + "_" + tenantKey;
    }

    /** The queue the system import messages of a publish group are received on. */
    public static String getSystemInstallerReceiveName(String publishkitGroupKey) {
        // A null or empty key gives the bare prefix; "g1" gives "ebuilder-system-installer-g1".
        return publishkitGroupKey == null || publishkitGroupKey.isEmpty() ? RECEIVE_NAME_PREFIX
                : RECEIVE_NAME_PREFIX + "-" + publishkitGroupKey;
    }
}
