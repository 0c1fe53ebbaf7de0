package com.zalmevel.ebuilder.common.installer.utils;

import org.springframework.stereotype.Component;

/**
 * Pre-checks of the modules before an install; injected where the install pre-check runs.
 */
@Component
public class ModulePreCheckUtils {
}
