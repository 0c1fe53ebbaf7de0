/*
 * Reads and writes RightSqlTempPO rows in ebdf_right_sql_temp only through the methods that
 * BaseMapper provides.
 */
package com.zalmevel.ebuilder.form.core.dao.permission;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightSqlTempPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface RightSqlTempBaseDao extends BaseMapper<RightSqlTempPO> {
}
