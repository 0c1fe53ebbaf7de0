package com.zalmevel.ebuilder.form.core.ebform.dao.datalog;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DatalogShardingDtBaseDao extends BaseMapper<DatalogShardingDtPO> {
}
