package com.zalmevel.ebuilder.common.installer.service.business.extra.util;

import lombok.Data;

@Data
public class InstallerExtraModuleUtil {
}
