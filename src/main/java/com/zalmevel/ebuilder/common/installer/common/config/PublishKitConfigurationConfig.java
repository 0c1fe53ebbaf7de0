package com.zalmevel.ebuilder.common.installer.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Service name mapping of published kits (service name -> the service that serves it). Settings under
 * ebuilder.publishkit.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.publishkit")
public class PublishKitConfigurationConfig {
    /**
     * Keys are bound as server-mapping.<name>. The map starts empty, not null, when nothing is
     * configured.
     */
    private Map<String, String> serverMapping = new HashMap<>();
}
