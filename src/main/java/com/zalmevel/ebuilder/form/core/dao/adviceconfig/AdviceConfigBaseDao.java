/*
 * MyBatis-Plus mapper giving the standard CRUD methods over AdviceConfigPO rows; it declares no
 * queries of its own.
 */
package com.zalmevel.ebuilder.form.core.dao.adviceconfig;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AdviceConfigBaseDao extends BaseMapper<AdviceConfigPO> {
}
