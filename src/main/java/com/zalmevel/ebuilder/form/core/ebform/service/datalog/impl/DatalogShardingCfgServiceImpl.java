package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingCfgBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingCfgServiceImpl extends EbBaseServiceImpl<DatalogShardingCfgBaseDao, DatalogShardingCfgPO> implements DatalogShardingCfgService {
}
