package com.zalmevel.ebuilder.coms.ei.util;

import lombok.Data;

/** ComsHandlerUtil */
@Data
public class ComsHandlerUtil {
}
