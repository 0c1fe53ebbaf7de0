package com.zalmevel.ebuilder.common.installer.service.business.extra.util;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class InstallerExtraModuleUtil {
}
