/*
 * MyBatis-Plus mapper for DatalogShardingCfgPO; all its reads and writes come from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalog;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DatalogShardingCfgBaseDao extends BaseMapper<DatalogShardingCfgPO> {
}
