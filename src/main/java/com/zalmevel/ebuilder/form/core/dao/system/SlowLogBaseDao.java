/*
 * MyBatis-Plus mapper that persists SlowLogPO rows using only BaseMapper methods.
 */
package com.zalmevel.ebuilder.form.core.dao.system;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.system.po.SlowLogPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SlowLogBaseDao extends BaseMapper<SlowLogPO> {
}
