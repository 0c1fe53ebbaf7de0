package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingServiceImpl extends EbBaseServiceImpl<DatalogShardingBaseDao, DatalogShardingPO> implements DatalogShardingService {
}
