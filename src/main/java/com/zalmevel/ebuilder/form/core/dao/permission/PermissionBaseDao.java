/*
 * MyBatis-Plus mapper for PermissionPO. All its queries and writes come from BaseMapper's
 * inherited methods.
 */
package com.zalmevel.ebuilder.form.core.dao.permission;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PermissionBaseDao extends BaseMapper<PermissionPO> {
}
