/*
 * MyBatis-Plus mapper over AssociationBaseConfigPO, table ebdf_association_base_config; only the
 * inherited BaseMapper CRUD methods, no custom statements.
 */
package com.zalmevel.ebuilder.form.core.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AssociationBaseConfigBaseDao extends BaseMapper<AssociationBaseConfigPO> {
}
