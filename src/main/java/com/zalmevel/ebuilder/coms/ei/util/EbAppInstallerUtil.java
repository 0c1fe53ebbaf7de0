package com.zalmevel.ebuilder.coms.ei.util;

import lombok.Data;

/** EbAppInstallerUtil */
@Data
public class EbAppInstallerUtil {
}
