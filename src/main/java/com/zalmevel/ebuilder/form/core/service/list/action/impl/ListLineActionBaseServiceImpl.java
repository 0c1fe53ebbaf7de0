package com.zalmevel.ebuilder.form.core.service.list.action.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.action.ListLineActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListLineActionBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListLineActionBaseServiceImpl extends EbBaseServiceImpl<ListLineActionBaseDao, ListLineActionPO> implements ListLineActionBaseService {
}
