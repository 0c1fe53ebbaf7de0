package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.DataTransferEnum;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class InstallerMqTransferConfig {
    private DataTransferEnum modeEnum;
}
