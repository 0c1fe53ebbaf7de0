/*
 * Spring service bean for SetTopRuleBasePO rows. It adds no methods, so every operation comes from
 * EbBaseServiceImpl working through SetTopRuleBaseDao.
 */
package com.zalmevel.ebuilder.form.core.service.list.toprule.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.toprule.SetTopRuleBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.toprule.po.SetTopRuleBasePO;
import com.zalmevel.ebuilder.form.core.service.list.toprule.SetTopRuleBaseService;
import org.springframework.stereotype.Service;

@Service
public class SetTopRuleBaseServiceImpl extends EbBaseServiceImpl<SetTopRuleBaseDao, SetTopRuleBasePO> implements SetTopRuleBaseService {
}
