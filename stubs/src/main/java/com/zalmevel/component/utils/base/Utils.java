// Stand-in for the component server's utility class (not in this repository); members as the parts use them.
package com.zalmevel.component.utils.base;

public class Utils {

    public static String null2String(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }
}
