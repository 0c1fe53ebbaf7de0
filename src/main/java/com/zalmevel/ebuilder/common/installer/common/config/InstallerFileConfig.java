package com.zalmevel.ebuilder.common.installer.common.config;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class InstallerFileConfig {
}
