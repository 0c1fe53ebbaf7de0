package com.zalmevel.ebuilder.form.core.ebform.service.dataextend;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;

public interface DataExtendService extends EbBaseService<DataExtendPO> {
}
