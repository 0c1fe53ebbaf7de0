package com.zalmevel.ebuilder.form.base.dao.obj;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PersonalExpBaseDao extends BaseMapper<PersonalExpPO> {
}
