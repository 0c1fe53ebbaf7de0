package com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.DataApplyShareBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare.DataApplyShareService;
import org.springframework.stereotype.Service;

@Service
public class DataApplyShareServiceImpl extends EbBaseServiceImpl<DataApplyShareBaseDao, DataApplySharePO> implements DataApplyShareService {
}
