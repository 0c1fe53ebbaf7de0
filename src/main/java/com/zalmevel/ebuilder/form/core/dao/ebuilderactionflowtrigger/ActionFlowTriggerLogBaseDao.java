/*
 * MyBatis mapper for ActionFlowTriggerLogPO rows, one per logged action-flow trigger, offering
 * only the inherited BaseMapper CRUD.
 */
package com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ActionFlowTriggerLogBaseDao extends BaseMapper<ActionFlowTriggerLogPO> {
}
