/*
 * Service type for EbdfResetLogPO rows, adding nothing to the generic EbBaseService operations.
 */
package com.zalmevel.ebuilder.form.core.service.permission;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfResetLogPO;

public interface EbdfResetLogBaseService extends EbBaseService<EbdfResetLogPO> {
}
