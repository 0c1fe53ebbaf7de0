// Stand-in for ElogUtils of the platform common library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.util;

import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;

public class ElogUtils {
    public static void initRpcInfo(LoggerContext arg0) {
        
    }
    public static LoggerContext<ThirdPartyLog> currentElogContext() {
        return null;
    }
}
