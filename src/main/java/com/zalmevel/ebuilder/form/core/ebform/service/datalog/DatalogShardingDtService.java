package com.zalmevel.ebuilder.form.core.ebform.service.datalog;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;

public interface DatalogShardingDtService extends EbBaseService<DatalogShardingDtPO> {
}
