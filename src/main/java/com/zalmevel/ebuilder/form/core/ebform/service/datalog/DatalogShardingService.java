package com.zalmevel.ebuilder.form.core.ebform.service.datalog;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;

public interface DatalogShardingService extends EbBaseService<DatalogShardingPO> {
}
