/*
 * MyBatis-Plus mapper over AssociationDataInfoPO rows, with just the CRUD methods BaseMapper
 * supplies.
 */
package com.zalmevel.ebuilder.form.core.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AssociationDataInfoBaseDao extends BaseMapper<AssociationDataInfoPO> {
}
