/*
 * MyBatis mapper for DataMonitorPO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.data;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.data.po.DataMonitorPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DataMonitorBaseDao extends BaseMapper<DataMonitorPO> {
}
