/*
 * Spring bean behind SlowLogBaseService with no methods of its own. All its data access for
 * SlowLogPO rows comes from EbBaseServiceImpl, bound to SlowLogBaseDao.
 */
package com.zalmevel.ebuilder.form.core.service.system.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.system.SlowLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.system.po.SlowLogPO;
import com.zalmevel.ebuilder.form.core.service.system.SlowLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class SlowLogBaseServiceImpl extends EbBaseServiceImpl<SlowLogBaseDao, SlowLogPO> implements SlowLogBaseService {
}
