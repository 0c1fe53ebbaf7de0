package com.zalmevel.ebuilder.form.core.service.list.base;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;

public interface ListTpaSettingBaseService extends EbBaseService<ListTpaSettingPO> {
}
