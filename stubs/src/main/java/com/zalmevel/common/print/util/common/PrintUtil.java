// Stand-in for PrintUtil of the platform print library (common.print) (not in this repository); members as the parts use them.
package com.zalmevel.common.print.util.common;

import java.util.Collection;

public class PrintUtil {
    public static boolean isNotEmpty(Collection<?> values) {
        return values != null && !values.isEmpty();
    }
}
