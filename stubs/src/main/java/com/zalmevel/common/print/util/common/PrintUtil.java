// Stand-in for PrintUtil of the platform common library (common.print) (not in this repository); members as the parts use them.
package com.zalmevel.common.print.util.common;

import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import java.util.List;

public class PrintUtil {
    public static boolean isNotEmpty(List<PrintFieldInfo> arg0) {
        return false;
    }
}
