package com.zalmevel.ebuilder.common.installer.common.config;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class InstallerConfig {
    private Object tenantWhiteList;

    private Object moduleBlackList;

    private Boolean function;

    private Boolean enableTaskWatch;
}
