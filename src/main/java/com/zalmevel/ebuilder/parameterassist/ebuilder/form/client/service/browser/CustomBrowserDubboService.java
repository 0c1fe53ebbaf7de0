/*
 * Returns the object id through StringUtils.toString, whatever the tenant key is.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;

public class CustomBrowserDubboService {
    public static String packageEBCustomBrowserForObjId(Long objId, String tenantKey){
        return StringUtils.toString(objId);
    }
}
