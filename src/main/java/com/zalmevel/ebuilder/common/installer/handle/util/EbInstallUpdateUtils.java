package com.zalmevel.ebuilder.common.installer.handle.util;

import lombok.Data;

@Data
public class EbInstallUpdateUtils {
}
