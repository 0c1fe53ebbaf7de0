/*
 * MyBatis mapper for InterfaceCfgPO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.interfacecfg;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InterfaceCfgBaseDao extends BaseMapper<InterfaceCfgPO> {
}
