/*
 * MyBatis-Plus mapper whose only operations are the inherited BaseMapper CRUD methods for
 * FlowTriggerIdMappingPO rows.
 */
package com.zalmevel.ebuilder.form.workflowtrigger.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.workflowtrigger.dao.po.FlowTriggerIdMappingPO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FlowTriggerMappingDao extends BaseMapper<FlowTriggerIdMappingPO> {
}
