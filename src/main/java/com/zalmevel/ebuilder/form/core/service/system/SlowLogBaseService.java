/*
 * Declares the service for SlowLogPO rows, which adds nothing to the generic EbBaseService
 * operations.
 */
package com.zalmevel.ebuilder.form.core.service.system;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.system.po.SlowLogPO;

public interface SlowLogBaseService extends EbBaseService<SlowLogPO> {
}
