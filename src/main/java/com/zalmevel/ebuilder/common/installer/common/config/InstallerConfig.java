package com.zalmevel.ebuilder.common.installer.common.config;

import lombok.Data;

@Data
public class InstallerConfig {
}
