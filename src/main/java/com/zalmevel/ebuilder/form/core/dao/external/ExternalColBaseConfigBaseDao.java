/*
 * MyBatis mapper for ExternalColBaseConfigPO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.external;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ExternalColBaseConfigBaseDao extends BaseMapper<ExternalColBaseConfigPO> {
}
