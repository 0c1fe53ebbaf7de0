/*
 * Declares the service for ImpExpLogPO rows; all of its operations are inherited from
 * EbBaseService.
 */
package com.zalmevel.ebuilder.form.core.service.batch;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;

public interface ImpExpLogBaseService extends EbBaseService<ImpExpLogPO> {
}
