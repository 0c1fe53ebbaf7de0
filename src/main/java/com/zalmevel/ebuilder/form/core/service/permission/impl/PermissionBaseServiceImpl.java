package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.PermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import org.springframework.stereotype.Service;

@Service
public class PermissionBaseServiceImpl extends EbBaseServiceImpl<PermissionBaseDao, PermissionPO> implements PermissionBaseService {
}
