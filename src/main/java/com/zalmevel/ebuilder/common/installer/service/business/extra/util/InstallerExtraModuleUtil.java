package com.zalmevel.ebuilder.common.installer.service.business.extra.util;

import com.zalmevel.ebuilder.common.installer.service.business.extra.InstallerExtraModuleDataHandle;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import org.springframework.stereotype.Component;

/**
 * Finds the handler of an extra module (data of another service imported along, e.g. i18n labels).
 */
@Component
public class InstallerExtraModuleUtil {

    public static final String BEAN_SUFFIX = "_ExtraModule";

    /** The handler bean of the service ("weaver-i18n-common-service" -> "weaver_i18n_common_service_ExtraModule"); null for none. */
    public InstallerExtraModuleDataHandle suitableByContext(String serviceName) {
        // With no service name there is no bean to look up.
        if (serviceName == null) {
            return null;
        }
        // For example, "a-b" becomes "a_b_ExtraModule". Only dashes are replaced, and the rest of
        // the name is kept as it is.
        String beanName = serviceName.replace('-', '_') + BEAN_SUFFIX;
        // Checked first so that a service without a handler bean yields null instead of a failed
        // lookup.
        if (!EbuilderSpringUtils.getApplicationContext().containsBean(beanName)) {
            return null;
        }
        return EbuilderSpringUtils.getBean(beanName, InstallerExtraModuleDataHandle.class);
    }
}
