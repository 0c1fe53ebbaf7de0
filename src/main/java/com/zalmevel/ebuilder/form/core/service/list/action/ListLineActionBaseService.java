package com.zalmevel.ebuilder.form.core.service.list.action;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;

public interface ListLineActionBaseService extends EbBaseService<ListLineActionPO> {
}
