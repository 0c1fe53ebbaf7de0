package com.zalmevel.ebuilder.common.installer.common.config;

import java.util.Map;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class PublishKitConfigurationConfig {
    private Map<String,String> serverMapping;
}
