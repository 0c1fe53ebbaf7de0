package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListBaseServiceImpl extends EbBaseServiceImpl<ListBaseDao, ListPO> implements ListBaseService {
}
