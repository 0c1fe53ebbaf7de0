package com.zalmevel.ebuilder.form.core.ebform.service.dataextend.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.DataExtendBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataextend.DataExtendService;
import org.springframework.stereotype.Service;

@Service
public class DataExtendServiceImpl extends EbBaseServiceImpl<DataExtendBaseDao, DataExtendPO> implements DataExtendService {
}
