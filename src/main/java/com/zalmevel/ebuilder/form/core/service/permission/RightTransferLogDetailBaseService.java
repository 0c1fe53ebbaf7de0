/*
 * Service type for RightTransferLogDetailPO rows, adding nothing to the generic EbBaseService
 * operations.
 */
package com.zalmevel.ebuilder.form.core.service.permission;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;

public interface RightTransferLogDetailBaseService extends EbBaseService<RightTransferLogDetailPO> {
}
