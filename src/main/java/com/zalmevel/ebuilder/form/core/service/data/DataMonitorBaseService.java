/*
 * Declares the service for DataMonitorPO rows; all of its operations are inherited.
 */
package com.zalmevel.ebuilder.form.core.service.data;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.data.po.DataMonitorPO;

public interface DataMonitorBaseService extends EbBaseService<DataMonitorPO> {
}
