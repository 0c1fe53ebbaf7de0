package com.zalmevel.ebuilder.coms.ei.util;

import com.zalmevel.common.ei.bean.IeSpecialLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of application installation. */
public final class EbAppInstallerUtil {

    /** Table of the applications, whose id map translates application ids at installation. */
    public static final String APP_TABLE = "ebda_app";

    private EbAppInstallerUtil() {
    }

    /**
     * The special link of a value that holds an application id: on installation the id is replaced
     * through the id map of the application table.
     */
    public static List<IeSpecialLink> generateDefaultIeIeSpecialLink(String appId) {
        IeSpecialLink link = new IeSpecialLink();
        link.setTableName(new ArrayList<>(Collections.singletonList(APP_TABLE)));
        List<IeSpecialLink> links = new ArrayList<>();
        links.add(link);
        return links;
    }
}
