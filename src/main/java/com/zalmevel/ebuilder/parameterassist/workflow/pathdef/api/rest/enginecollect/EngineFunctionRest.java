/*
 * Ignores the user id and always returns Util.null2String applied to one fixed long constant.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.enginecollect;

import com.zalmevel.ebuilder.form.common.utils.Util;

public class EngineFunctionRest {

    public static String getEngineFunctionInfo(long userId){
        return Util.null2String(10000000000000000L);
    }

}
