/*
 * MyBatis-Plus mapper for TablePersonalizationEntity that adds nothing to the generic CRUD methods
 * BaseMapper provides.
 */
package com.zalmevel.ebuilder.coms.dev.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalizationEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TablePersonalizationDao extends BaseMapper<TablePersonalizationEntity> {

}
