package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** ServiceUtil */
@Data
public class ServiceUtil {
}
