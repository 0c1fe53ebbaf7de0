/*
 * Lets code that is not itself a Spring bean run the update check.
 */
package com.zalmevel.ebuilder.form.common.base.dataextend;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Static access to the update check of the EbformDataUpdateCheckService bean.
 */
public class EbformDataUpdateUtil {

    /**
     * popBean runs on every call, and the service's StatusMsg is returned unchanged, null
     * included.
     */
    public static StatusMsg checkUpdate(Long objId, List<Long> dataIds, SimpleEmployee employee) {
        return ApplicationContextHelper.popBean(EbformDataUpdateCheckService.class).checkUpdate(objId, dataIds, employee);
    }
}
