/*
 * MyBatis-Plus mapper for button ESB list rows. It inherits BaseMapper CRUD and adds one query
 * returning ButtonEsbList entities for a set of action ids in one tenant.
 */
package com.zalmevel.ebuilder.form.esb.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.esb.ButtonEsbList;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EsbListDao extends BaseMapper<ButtonEsbListPO> {

    List<ButtonEsbList> getEsbListByActionShowOrder(@Param("actionIds")List<Long> actionIds,@Param("tenantKey") String tenantKey);
}
