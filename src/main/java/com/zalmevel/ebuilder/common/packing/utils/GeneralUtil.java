/*
 * Forwards packing code to the installer GeneralUtil: the static helpers call its static methods
 * directly, while the others look up its Spring bean on each call and delegate to that. Nothing is
 * computed here.
 */
package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import org.springframework.stereotype.Component;

import java.util.List;

/**
 * Packing's access to the installer's general helpers
 * ({@link com.zalmevel.ebuilder.common.installer.utils.GeneralUtil}), which do the work.
 */
@Component("packingGeneralUtil")
public class GeneralUtil {

    /**
     * Fetched from the Spring context on every call and not cached, which lets static methods use
     * it but requires the context to be running.
     */
    private static com.zalmevel.ebuilder.common.installer.utils.GeneralUtil installerUtil() {
        return EbuilderSpringUtils.getBean(com.zalmevel.ebuilder.common.installer.utils.GeneralUtil.class);
    }

    public static int getConstantValue(String constantType) {
        return com.zalmevel.ebuilder.common.installer.utils.GeneralUtil.getConstantValue(constantType);
    }

    public static Long getCurrentEmployeeId() {
        return com.zalmevel.ebuilder.common.installer.utils.GeneralUtil.getCurrentEmployeeId();
    }

    public static String getCurrentTenantKey() {
        return com.zalmevel.ebuilder.common.installer.utils.GeneralUtil.getCurrentTenantKey();
    }

    /** Sets the tenant and employee that the RPC calls of this thread act for. */
    public static void setTenantPpcUserContextStatic(String tenantKey, String employeeId) {
        // Unlike the other three static helpers, this one needs the installer bean, so it fails
        // before the Spring context is up.
        installerUtil().setTenantPpcUserContext(tenantKey, employeeId);
    }

    public String getRealServiceName(String serviceName) {
        return installerUtil().getRealServiceName(serviceName);
    }

    public String getRealServiceName(String serviceName, String publishGroupKey) {
        return installerUtil().getRealServiceName(serviceName, publishGroupKey);
    }

    /**
     * The list returned is whatever the installer bean answers; this method does not copy or
     * filter it further.
     */
    public List<ExportConfig> filterAssignedExportConfig(String tenantKey, List<ExportConfig> exportConfigs, Long taskId) {
        return installerUtil().filterAssignedExportConfig(tenantKey, exportConfigs, taskId);
    }
}
