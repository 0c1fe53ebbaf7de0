/*
 * MyBatis mapper for ButtonActionPO, with only the CRUD methods inherited from MyBatis-Plus
 * BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.button;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ButtonActionBaseDao extends BaseMapper<ButtonActionPO> {
}
