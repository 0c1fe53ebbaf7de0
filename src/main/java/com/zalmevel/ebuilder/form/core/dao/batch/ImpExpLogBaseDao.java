/*
 * MyBatis-Plus mapper that gives the inherited BaseMapper CRUD operations on ImpExpLogPO job rows.
 */
package com.zalmevel.ebuilder.form.core.dao.batch;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ImpExpLogBaseDao extends BaseMapper<ImpExpLogPO> {
}
