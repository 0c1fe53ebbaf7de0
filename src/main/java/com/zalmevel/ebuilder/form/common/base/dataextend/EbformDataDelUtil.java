/*
 * Lets code that is not itself a Spring bean run the delete check.
 */
package com.zalmevel.ebuilder.form.common.base.dataextend;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Static access to the delete check of the EbformDataDelCheckService bean.
 */
public class EbformDataDelUtil {

    public static StatusMsg checkDataDel(Long objId, List<Long> dataIds, SimpleEmployee employee) {
        // popBean runs on every call, and the service's StatusMsg is passed back as it is, null
        // included.
        return ApplicationContextHelper.popBean(EbformDataDelCheckService.class).checkDataDel(objId, dataIds, employee);
    }
}
