// Stand-in for WeaMultipathConfigUtil of the multipath config library (not in this repository); members as the parts use them.
package com.zalmevel.multipath.utils;

public class WeaMultipathConfigUtil {
    public static Object getFrontUrl() {
        return null;
    }
}
