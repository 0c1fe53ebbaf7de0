/*
 * Spring service bean for EbdfResetLogPO rows. It adds no methods, so every operation comes from
 * EbBaseServiceImpl working through EbdfResetLogBaseDao.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.EbdfResetLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfResetLogPO;
import com.zalmevel.ebuilder.form.core.service.permission.EbdfResetLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class EbdfResetLogBaseServiceImpl extends EbBaseServiceImpl<EbdfResetLogBaseDao, EbdfResetLogPO> implements EbdfResetLogBaseService {
}
