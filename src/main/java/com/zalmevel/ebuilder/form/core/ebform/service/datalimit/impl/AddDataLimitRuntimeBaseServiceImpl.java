package com.zalmevel.ebuilder.form.core.ebform.service.datalimit.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.AddDataLimitRuntimeBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitRuntimePO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitRuntimeBaseService;
import org.springframework.stereotype.Service;

@Service
public class AddDataLimitRuntimeBaseServiceImpl extends EbBaseServiceImpl<AddDataLimitRuntimeBaseDao, AddDataLimitRuntimePO> implements AddDataLimitRuntimeBaseService {
}
