package com.zalmevel.ebuilder.common.config;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class EBTenantSecureConfig {
    private String schema;

    private String strategy;
}
