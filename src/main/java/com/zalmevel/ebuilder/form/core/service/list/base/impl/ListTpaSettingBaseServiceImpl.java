package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListTpaSettingBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListTpaSettingBaseServiceImpl extends EbBaseServiceImpl<ListTpaSettingBaseDao, ListTpaSettingPO> implements ListTpaSettingBaseService {
}
