package com.zalmevel.ebuilder.common.installer.utils;

import lombok.Data;

@Data
public class ModulePreCheckUtils {
}
