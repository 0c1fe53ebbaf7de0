package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** FilterTreeWalker */
@Data
public class FilterTreeWalker {
}
