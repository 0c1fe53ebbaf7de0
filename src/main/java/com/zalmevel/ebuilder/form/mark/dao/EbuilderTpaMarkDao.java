package com.zalmevel.ebuilder.form.mark.dao;

import org.apache.ibatis.annotations.Mapper;
import com.zalmevel.ebuilder.form.mark.entity.*;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

@Mapper
public interface EbuilderTpaMarkDao extends BaseMapper<EbuilderTpaMarkSetConfig> {
}
