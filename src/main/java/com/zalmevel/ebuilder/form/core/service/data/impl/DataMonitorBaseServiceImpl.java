/*
 * Spring service binding DataMonitorPO rows to DataMonitorBaseDao through EbBaseServiceImpl, with
 * no behaviour of its own.
 */
package com.zalmevel.ebuilder.form.core.service.data.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.data.DataMonitorBaseDao;
import com.zalmevel.ebuilder.form.core.dao.data.po.DataMonitorPO;
import com.zalmevel.ebuilder.form.core.service.data.DataMonitorBaseService;
import org.springframework.stereotype.Service;

@Service
public class DataMonitorBaseServiceImpl extends EbBaseServiceImpl<DataMonitorBaseDao, DataMonitorPO> implements DataMonitorBaseService {
}
