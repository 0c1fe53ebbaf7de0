package com.zalmevel.ebuilder.form.base.utils;

import java.io.File;

/**
 * Constants of the running program: its root folder, under which the form service keeps its
 * temporary files.
 */
public final class GCONST {

    private GCONST() {
    }

    /**
     * The root folder of the program, ending with a separator: the setting ebuilder.root.path if
     * given, else the folder the program runs in.
     */
    public static String getRootPath() {
        String root = System.getProperty("ebuilder.root.path", System.getProperty("user.dir"));
        // Read on every call, so a changed property takes effect at once; e.g. /opt/app becomes
        // /opt/app/.
        return root.endsWith(File.separator) ? root : root + File.separator;
    }
}
