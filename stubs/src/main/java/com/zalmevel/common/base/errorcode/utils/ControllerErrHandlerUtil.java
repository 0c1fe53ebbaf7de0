// Stand-in for the platform's common-base error-code library: records a controller's failure and fills the
// failure result with its message.
package com.zalmevel.common.base.errorcode.utils;

import com.zalmevel.common.base.entity.result.WeaResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerErrHandlerUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ControllerErrHandlerUtil.class);

    private ControllerErrHandlerUtil() {
    }

    public static void handleError(Throwable e, WeaResult<?> failResult) {
        LOG.error("controller failed", e);
        if (failResult != null) {
            failResult.setStatus(false);
            failResult.setFail(true);
            if (failResult.getMsg() == null) {
                failResult.setMsg(e.getMessage());
            }
        }
    }
}
