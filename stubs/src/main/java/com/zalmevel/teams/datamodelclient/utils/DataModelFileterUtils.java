// Stand-in for DataModelFileterUtils of the teams data-model client (not in this repository); members as the parts use them.
package com.zalmevel.teams.datamodelclient.utils;

import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;

/** Filters applied to installed package data before it is written; the data-model server adds none here. */
public class DataModelFileterUtils {
    public static void updateDataBef(EbPreMainInstallerServiceContext context) {
        // the data-model server's filters run here; this program has none, so the data goes in as installed
    }
}
