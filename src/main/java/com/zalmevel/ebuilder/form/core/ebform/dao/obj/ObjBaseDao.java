/*
 * MyBatis mapper for ebdf_obj rows, adding nothing to the operations BaseMapper gives.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.obj;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ObjBaseDao extends BaseMapper<ObjPO> {
}
