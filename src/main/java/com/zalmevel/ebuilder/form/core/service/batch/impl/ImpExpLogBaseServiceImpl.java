/*
 * Spring service binding ImpExpLogPO rows to ImpExpLogBaseDao through EbBaseServiceImpl, with no
 * behaviour of its own.
 */
package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImpExpLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImpExpLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class ImpExpLogBaseServiceImpl extends EbBaseServiceImpl<ImpExpLogBaseDao, ImpExpLogPO> implements ImpExpLogBaseService {
}
