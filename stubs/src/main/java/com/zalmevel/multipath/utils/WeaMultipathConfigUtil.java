// Stand-in for WeaMultipathConfigUtil of the multipath config library (not in this repository); members as the parts use them.
package com.zalmevel.multipath.utils;

/** The path under which the front end is served: the setting multipath.front-url (system property), else "". */
public class WeaMultipathConfigUtil {
    public static String getFrontUrl() {
        return System.getProperty("multipath.front-url", "");
    }
}
