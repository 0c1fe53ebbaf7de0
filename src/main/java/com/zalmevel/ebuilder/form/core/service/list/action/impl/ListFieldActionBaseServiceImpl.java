package com.zalmevel.ebuilder.form.core.service.list.action.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.action.ListFieldActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListFieldActionBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListFieldActionBaseServiceImpl extends EbBaseServiceImpl<ListFieldActionBaseDao, ListFieldActionPO> implements ListFieldActionBaseService {
}
