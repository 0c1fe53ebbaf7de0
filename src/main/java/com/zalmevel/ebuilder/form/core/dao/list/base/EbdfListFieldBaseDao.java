/*
 * MyBatis mapper for EbdfListFieldPO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.list.base;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.EbdfListFieldPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbdfListFieldBaseDao extends BaseMapper<EbdfListFieldPO> {
}
