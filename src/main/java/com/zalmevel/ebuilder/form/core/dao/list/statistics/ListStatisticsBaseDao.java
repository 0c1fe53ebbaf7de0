/*
 * Gives ListStatisticsPO rows in ebdf_list_statistics MyBatis-Plus's generic CRUD and wrapper
 * queries, with no methods of its own.
 */
package com.zalmevel.ebuilder.form.core.dao.list.statistics;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ListStatisticsBaseDao extends BaseMapper<ListStatisticsPO> {
}
