/*
 * Spring service for the add-data-limit message log rows; every operation comes from
 * EbBaseServiceImpl over AddDataLimitMsgLogBaseDao.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalimit.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.AddDataLimitMsgLogBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitMsgLogPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitMsgLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class AddDataLimitMsgLogBaseServiceImpl extends EbBaseServiceImpl<AddDataLimitMsgLogBaseDao, AddDataLimitMsgLogPO> implements AddDataLimitMsgLogBaseService {
}
