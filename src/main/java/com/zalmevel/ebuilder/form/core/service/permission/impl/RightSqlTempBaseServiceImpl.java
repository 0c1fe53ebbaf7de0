/*
 * Spring service bean for RightSqlTempPO rows. It adds no methods, so every operation comes from
 * EbBaseServiceImpl working through RightSqlTempBaseDao.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.RightSqlTempBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightSqlTempPO;
import com.zalmevel.ebuilder.form.core.service.permission.RightSqlTempBaseService;
import org.springframework.stereotype.Service;

@Service
public class RightSqlTempBaseServiceImpl extends EbBaseServiceImpl<RightSqlTempBaseDao, RightSqlTempPO> implements RightSqlTempBaseService {
}
