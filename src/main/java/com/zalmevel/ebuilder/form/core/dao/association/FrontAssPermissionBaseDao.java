/*
 * MyBatis-Plus mapper for FrontAssPermissionPO, offering only the generic BaseMapper insert,
 * select, update and delete methods.
 */
package com.zalmevel.ebuilder.form.core.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.association.po.FrontAssPermissionPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FrontAssPermissionBaseDao extends BaseMapper<FrontAssPermissionPO> {
}
