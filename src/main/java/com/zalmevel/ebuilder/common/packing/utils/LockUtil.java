package com.zalmevel.ebuilder.common.packing.utils;

import org.springframework.stereotype.Component;

/**
 * Locks of the packing (export/import) jobs; injected where physical tables are installed.
 */
@Component("packingLockUtil")
public class LockUtil {
}
