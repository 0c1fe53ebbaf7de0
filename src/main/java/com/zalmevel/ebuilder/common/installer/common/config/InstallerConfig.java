package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * Import switches: the tenants and modules (comma separated) it is limited to, task timing. Settings under ebuilder.installer.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer")
public class InstallerConfig {

    /**
     * This is empty rather than null by default, so callers can split it on commas without a null
     * check.
     */
    private String tenantWhiteList = "";

    /**
     * This is also empty by default, so it lists no modules.
     */
    private String moduleBlackList = "";

    /** Whether the module black list applies. */

    private Boolean function = false;

    private Boolean enableTaskWatch = false;
}
