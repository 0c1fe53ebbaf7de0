package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** DataFilterByFilterTreeUtil */
@Data
public class DataFilterByFilterTreeUtil {
}
