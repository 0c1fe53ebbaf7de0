/*
 * Returns the same fixed number through Util.null2String, whatever employee id or tenant key is
 * passed.
 */
package com.zalmevel.ebuilder.parameterassist.common.hrm.remote.undo;

import com.zalmevel.ebuilder.form.common.utils.Util;

public class HrmModuleUndoService {
    public static String queryUndoConfig(Long employeeId, String tenantKey){
        return Util.null2String(10000000000000000L);
    }
}
