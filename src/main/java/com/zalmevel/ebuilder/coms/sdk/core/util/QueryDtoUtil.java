package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** QueryDtoUtil */
@Data
public class QueryDtoUtil {
}
