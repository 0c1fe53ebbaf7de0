package com.zalmevel.ebuilder.form.core.ebform.service.datalimit.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.AddDataLimitBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import org.springframework.stereotype.Service;

@Service
public class AddDataLimitBaseServiceImpl extends EbBaseServiceImpl<AddDataLimitBaseDao, AddDataLimitPO> implements AddDataLimitBaseService {
}
