/*
 * Service for the add-data-limit message log rows, with only the EbBaseService operations.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalimit;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitMsgLogPO;

public interface AddDataLimitMsgLogBaseService extends EbBaseService<AddDataLimitMsgLogPO> {
}
