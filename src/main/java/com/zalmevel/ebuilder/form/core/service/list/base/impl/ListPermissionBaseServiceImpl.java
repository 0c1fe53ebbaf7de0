package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListPermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPermissionPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListPermissionBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListPermissionBaseServiceImpl extends EbBaseServiceImpl<ListPermissionBaseDao, ListPermissionPO> implements ListPermissionBaseService {
}
