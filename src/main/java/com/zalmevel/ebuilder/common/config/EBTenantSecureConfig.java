package com.zalmevel.ebuilder.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Where tenant data is read: the database schema of the tenant table and the strategy ("dubbo": ask the remote
 * licence service; anything else: the local tenant table). Settings under ebuilder.tenant-secure.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.tenant-secure")
public class EBTenantSecureConfig {
    private String schema = "ebuilder";

    /**
     * Only the value "dubbo" asks the remote service; the default reads the local tenant table.
     */
    private String strategy = "local";
}
