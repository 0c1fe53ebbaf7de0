package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** ResultDataUtil */
@Data
public class ResultDataUtil {
}
