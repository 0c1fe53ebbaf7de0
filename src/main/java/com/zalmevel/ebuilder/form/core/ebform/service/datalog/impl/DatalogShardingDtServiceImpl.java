package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingDtBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingDtService;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingDtServiceImpl extends EbBaseServiceImpl<DatalogShardingDtBaseDao, DatalogShardingDtPO> implements DatalogShardingDtService {
}
