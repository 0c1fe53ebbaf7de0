// Stand-in for DataModelFileterUtils of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.datamodelclient.utils;

import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;

public class DataModelFileterUtils {
    public static void updateDataBef(EbPreMainInstallerServiceContext arg0) {
        
    }
}
